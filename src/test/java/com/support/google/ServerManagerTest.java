/*
 * Tests what the SDK sends to the stub server and what it takes from it: the startup sync and
 * install report, stats and action reports carrying the user tag and store referrer, push and
 * token uploads in an encoded form, and a refresh that fetches the config only when the synced
 * version changes. Before each test, a fake install-referrer service is bound, and the shared
 * server is reset to the stub folder with an empty request log. Assertions read the requests the
 * server recorded for each path.
 */
package com.support.google;

import android.content.ComponentName;
import android.content.Intent;

import com.android.cache.FileUtils;
import com.android.client.AndroidSdk;
import com.android.client.SdkResultListener;
import com.android.client.SdkTestSupport;
import com.android.client.UrlListener;
import com.android.common.SdkEnv;
import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync, the start and the report after resume run once a process (one JVM per test class), so
 * the test that checks them is named to run first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerManagerTest {
    /**
     * Gives each test new empty folders for the server to serve from, so a sync or config file can
     * be missing or replaced.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkServer server;

    @Before
    public void handInTheStoreReferrer() {
        // The referrer's campaignid of 42 is the value assertReport expects to see as
        // utm_campaign.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", GetInstallReferrerService.class.getName()),
                new GetInstallReferrerService("gclid=abc&campaignid=42&adgroup=7"));
        // One server for the whole process on a fixed port, so its folder and log must be reset
        // here.
        server = SdkTestSupport.server();
        // Tests switch the folder, so every test starts again from the stub data.
        server.setFolder(new File("stubs/server-data"));
        server.clear();
    }

    @Test
    public void a_failedSyncAtStartStillTellsTheGame_andResumeReportsTheInstall() throws Exception {
        // Must happen before the start, since the sync runs only once per process.
        server.setFolder(tmp.newFolder()); // no sync.json: the sync answers 404
        AndroidSdk.makeValid(RuntimeEnvironment.getApplication());
        // The tag is set before the start so that the report sent after resume carries it.
        AndroidSdk.setUserTag("whale");
        // Synchronized because the SDK may call back from a background thread.
        final List<String> extras = Collections.synchronizedList(new ArrayList<String>());
        SdkTestSupport.startGame(new AndroidSdk.Builder().setSdkResultListener(new SdkResultListener() {
            public void onInitialized() {
            }

            public void onReceiveNotificationData(String data) {
            }

            public void onReceiveServerExtra(String extra) {
                extras.add(extra);
            }
        }));
        // The failed sync still tells the game once, with an empty extra.
        assertEquals(Collections.singletonList("{}"), extras);
        assertEquals(1, server.requests("/sync").size());
        // No config is fetched when the sync fails.
        assertTrue(server.requests("/config").isEmpty());
        assertEquals(1, server.requests("/stats").size());
        assertReport(server.requests("/stats").get(0), "whale");
    }

    @Test
    public void installAndClickReportsCarryTagAndReferrer() throws Exception {
        SdkTestSupport.startGame();
        AndroidSdk.setUserTag("dolphin");
        // Clearing after the start leaves only the requests that the calls below make.
        server.clear();
        AndroidSdk.stats();
        SdkEnv.sendEvent(2, "main menu", "facebook", 1); // an interstitial click
        SdkTestSupport.settle();
        assertEquals(1, server.requests("/stats").size());
        assertReport(server.requests("/stats").get(0), "dolphin");
        assertReport(server.requests("/action").get(0), "dolphin");
        assertTrue(server.requests("/action").get(0).query.contains("name=clickInterstitial"));
        // The place "main menu" is sent as platform, form-encoded with + for the space.
        assertTrue(server.requests("/action").get(0).query.contains("platform=main+menu"));
    }

    @Test
    public void pushAndTokenReachThePushEndpoint() throws Exception {
        SdkTestSupport.startGame();
        server.clear();
        AndroidSdk.pushMessage("Come back", "Your farm misses you", 3600, true, null, null, "all", 0, true, null, "{}");
        SdkEnv.setFireBaseToken("token-1", "project-1");
        // The token set just above is the one this call uploads.
        ServerManager.getInstance().uploadToken();
        SdkTestSupport.settle();
        List<SdkServer.Request> push = server.requests("/push");
        // One POST for the push and one other request for the token; the loop tells them apart
        // only by method.
        assertEquals(2, push.size());
        for (SdkServer.Request request : push) {
            if (request.method.equals("POST")) {
                // The push payload comes in the POST body, and the token in the query string.
                JSONObject sent = new JSONObject(decode(request.body));
                assertEquals("push", sent.getString("method"));
                assertEquals("Come back", sent.getJSONObject("message").getString("title"));
            } else {
                JSONObject sent = new JSONObject(decode(request.query));
                assertEquals("saveToken", sent.getString("method"));
                assertEquals("token-1", sent.getString("token"));
            }
        }
    }

    @Test
    public void syncFetchesOnlyAChangedConfig_loadsAndKeepsIt() throws Exception {
        SdkTestSupport.startGame();
        AppConfig config = AppConfig.getInstance();
        int version = config.version;
        File folder = tmp.newFolder();
        // A sync reporting the version already loaded.
        write(folder, "sync.json", "{\"version\": " + version + "}");
        server.setFolder(folder);
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        UrlListener listener = new UrlListener() {
            public void onSuccess(int id, String content) {
                answers.add(content);
            }

            public void onFailure(int id) {
                answers.add("failed");
            }
        };
        AndroidSdk.refreshExtraData(listener);
        SdkTestSupport.settle();
        assertEquals(1, server.requests("/sync").size());
        // An unchanged version means the config is not fetched.
        assertTrue(server.requests("/config").isEmpty());

        // A newer config on the server, with a house app whose cover it serves.
        JSONObject changed = new JSONObject(FileUtils.readText(new FileInputStream("stubs/server-data/config.json")))
                .put("version", version + 1).put("extra", new JSONObject().put("gift", 7)).put("moreApps", new JSONArray().put(9))
                .put("apps", new JSONArray().put(new JSONObject().put("id", 9).put("packageName", "com.other.game")
                        .put("coverUrl", "http://127.0.0.1:18765/cover.png")));
        write(folder, "sync.json", "{\"version\": " + (version + 1) + "}");
        write(folder, "config.json", changed.toString());
        write(folder, "cover.png", "png");
        AndroidSdk.refreshExtraData(listener);
        SdkTestSupport.settle();
        assertEquals(1, server.requests("/config").size());
        // The first refresh returns the extra already held, and the second returns the newly
        // fetched one.
        assertEquals(Arrays.asList("{}", "{\"gift\":7}"), answers);
        // The cover was downloaded during the refresh.
        assertTrue(config.isAssetReady(1, 9));

        // Loading again shows that the new version and extra were saved.
        config.load(RuntimeEnvironment.getApplication()); // as at the next start
        assertEquals(version + 1, config.version);
        assertEquals("{\"gift\":7}", config.getExtraData());
    }

    private static void assertReport(SdkServer.Request report, String tag) {
        // The store's campaign id is rewritten as a utm campaign.
        assertTrue(report.query, report.query.startsWith("utm_source=google&utm_campaign=42&"));
        assertTrue(report.query, report.query.contains("&user=" + tag));
    }

    /**
     * data=URL-encoded base64 of: the key byte, four size bytes, then each byte shifted up by key.
     */
    private static String decode(String form) throws Exception {
        // Everything after "data=" is taken up to the end, so data has to be the last parameter.
        String data = URLDecoder.decode(form.substring(form.indexOf("data=") + 5), "UTF-8");
        byte[] raw = Base64.getDecoder().decode(data);
        // The key byte and the four size bytes are skipped; the size itself is not checked.
        byte[] text = new byte[raw.length - 5];
        for (int i = 0; i < text.length; i++)
            text[i] = (byte) (raw[i + 5] - raw[0]);
        return new String(text, "UTF-8");
    }

    private static void write(File folder, String name, String text) throws Exception {
        // Files.write replaces any file of the same name, which lets the refresh test swap
        // sync.json.
        Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
    }
}
