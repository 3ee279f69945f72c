// Stand-in for the SDK's server: a small HTTP server on 127.0.0.1 that serves a config folder
// (the sync answer, the config, asset files) and records what the stats, action and push requests
// bring, for the example and the tests.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SdkServer {
    /**
     * One request as received: query is the raw query of the URL, body the raw POST form text.
     */
    public static class Request {
        public String method;
        public String path;
        public String query;
        public String body;

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " [" + body + "]");
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private volatile File folder;

    private SdkServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /**
     * Binds 127.0.0.1:port (the address may be reused at once after an earlier server on it ended) and serves folder.
     */
    public static SdkServer start(int port, File folder) {
        try {
            // The JDK binds its server socket with SO_REUSEADDR on.
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final SdkServer sdkServer = new SdkServer(http, folder);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    sdkServer.answer(exchange);
                }
            });
            http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "sdk-server");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            // The dispatcher thread takes the daemon state of the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    sdkServer.server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.out.println("SdkServer: serving " + folder + " on http://127.0.0.1:" + port);
            return sdkServer;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("SdkServer: cannot start on port " + port, e);
        }
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    /**
     * The requests received on path so far, oldest first.
     */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path))
                    found.add(request);
            }
        }
        return found;
    }

    public void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getRawQuery();
        request.body = readBody(exchange.getRequestBody());
        synchronized (requests) {
            requests.add(request);
        }

        String path = request.path;
        File file = null;
        if (path.equals("/sync")) {
            file = new File(folder, "sync.json");
        } else if (path.equals("/config")) {
            file = new File(folder, "config.json");
        } else if (!path.contains("..")) {
            file = new File(folder, path);
        }
        int status;
        byte[] content;
        String type = "text/plain; charset=utf-8";
        if (path.equals("/stats") || path.equals("/action") || path.equals("/push")) {
            status = 200;
            content = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (file != null && file.isFile()) {
            status = 200;
            content = Files.readAllBytes(file.toPath());
            type = file.getName().endsWith(".json") ? "application/json"
                    : URLConnection.guessContentTypeFromName(file.getName());
        } else {
            status = 404;
            content = "not found".getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("SdkServer: " + request + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
