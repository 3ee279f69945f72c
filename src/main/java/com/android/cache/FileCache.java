/*
 * Maps string keys to files in the app's internal or external storage, reading and writing cached
 * text and bytes and downloading missing files in the background. init must run before any
 * path-based call, because it sets the base directories that getFilePath builds on. fetch and
 * requestFile run DownloadTask jobs on a thread pool shared by every instance. Each download's
 * progress is tracked in loadingKeys and fetchTimes so that isLoading can report it. Downloads are
 * written to a temporary file and then renamed into place.
 */
package com.android.cache;

import android.content.Context;
import android.os.Environment;

import com.android.concurrent.TaskExecutor;
import com.android.common.SdkLog;
import com.android.http.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache {


    /**
     * The default instance has an empty name, so its pathPrefix is "" and its files sit directly
     * under the base directories.
     */
    private static final FileCache defaultCache = new FileCache("");
    private final static HashMap<String, FileCache> caches = new HashMap<>();
    /**
     * One pool shared by all instances; download handlers and fetch callbacks run on its threads,
     * not on the caller's.
     */
    private static final TaskExecutor executor = new TaskExecutor(5);

    private final String cacheName;
    private final String pathPrefix;
    private Context context;
    /**
     * Set by init; externalDir falls back to the same value as internalDir when external storage
     * is not mounted.
     */
    private String internalDir;
    private String externalDir;

    /**
     * Keys that are currently being loaded.
     */
    private ConcurrentHashMap<String, Boolean> loadingKeys =
            new ConcurrentHashMap<>();
    /*
        Time in seconds at which the download of a key started.
     */
    private ConcurrentHashMap<String, Integer> fetchTimes =
            new ConcurrentHashMap<>();

    /**
     * A name such as "img" gives the prefix "img/", which init appends to each base directory.
     */
    private FileCache(String name) {
        cacheName = name;
        if (cacheName.length() > 0) {
            pathPrefix = cacheName + "/";
        } else {
            pathPrefix = "";
        }
    }

    public static FileCache getInstance() {
        return defaultCache;
    }

    /**
     * Ensure that the directory exists
     *
     * @param path The dir that needs to check
     */
    private void ensureDirectory(String path) {
        // If the path exists but is a plain file, it is deleted and recreated as a directory.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * Open a file for writing.
     * The file then will be created if not exists.
     * Make sure the necessary parents has created.
     *
     * @param path  The fileName
     * @return An FileOutputStream for writing
     */
    private FileOutputStream openOutputStream(String path)
            throws FileNotFoundException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Creating missing parents lets the external layout write into its two-character
        // subdirectory without a separate setup step.
        if (!parent.exists()) parent.mkdirs();
        return (new FileOutputStream(file));
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
    
    /**
     * defaultValue is the fallback returned when the file is missing or cannot be read.
     */
    public String getString(String key, String defaultValue) {
        // Only the internal cache is checked and read, so values stored with useExternalCache true
        // are not seen here.
        if (!hasFile(key, false))
            return defaultValue;
        String result = readString(key, false, false);
        if (result == null)
            return defaultValue;
        return result;
    }

    /**
     * Requires init to have run; the key is passed through FileUtils.hashKey before it is placed
     * under the chosen directory.
     */
    public String getFilePath(String key, boolean useExternalCache) {
        key = FileUtils.hashKey(key);
        String ret;
        if (useExternalCache) {
            // External files are split into subdirectories: a hashed key "ab12cd" becomes
            // externalDir + "ab/12cd", while internally it is internalDir + "ab12cd".
            ret = externalDir + key.substring(0, 2) + "/" + key.substring(2);
        } else {
            ret = internalDir + key;
        }
        return ret;
    }

    /**
     * Read file into a string
     *
     * @param key  The key of file content
     * @return  The string of the file
     */
    public String readString(String key, boolean fromAsset,
                                             boolean useExternalCache) {
        try {
            InputStream stream;
            if (fromAsset)
                stream = openAsset(key);
            else
                stream = openInputStream(key, useExternalCache);
            try {
                int size = stream.available();
                byte[] buffer = new byte[size];
                stream.read(buffer);
                return new String(buffer);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delivers the file path to callback, either at once from a pool thread when the file exists,
     * or after a download. Failure is reported with only the thread tag.
     */
    public void fetch(final int threadTag, final String key,
                      final boolean external, final Callback callback) {
        final String path = getFilePath(key, external);
        // Marked before the task is queued so isLoading reports true during the wait; prepare or the
        // cached-file task clears it.
        loadingKeys.put(key, true);
        // Even for a cached file the callback goes through the executor, so callers always receive
        // it asynchronously.
        if (fileExists(path)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadingKeys.remove(key);
                    callback.onSuccess(threadTag, path);
                }
            });
            return;
        }
        // The key itself is handed to DownloadTask as the URL, and the overrides read it back as url,
        // so both maps stay keyed by the same string.
        executor.execute(new DownloadTask(key) {
            @Override
            public void prepare() {
                loadingKeys.remove(url);
                // The start time is kept in whole seconds, the unit isLoading compares against.
                fetchTimes.put(url, (int)(System.currentTimeMillis() / 1000));
            }

            @Override
            public void onResponse(HttpURLConnection conn) throws IOException {
                if (writeStream(url, conn.getInputStream(), external)) {
                    callback.onSuccess(threadTag, path);
                } else {
                    callback.onFailure(threadTag);
                }
                // Removed after the callback, so isLoading still holds while the callback runs.
                fetchTimes.remove(url);
            }

            @Override
            public void onFailure(int response, String message) {
                // On failure the timestamp is cleared before the callbacks, so isLoading is
                // already false when callback.onFailure runs.
                fetchTimes.remove(url);
                super.onFailure(response, message);
                callback.onFailure(threadTag);
            }
        });
    }

    public void init(Context context) {
        this.context = context;
        // The internal base is the app files directory plus the cache's prefix; its directory is
        // created or repaired right away.
        internalDir = context.getFilesDir() + FileUtils.SEPARATOR + pathPrefix;
        ensureDirectory(internalDir);
        if (Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED)) {
            externalDir = Environment.getExternalStorageDirectory() +
                    FileUtils.SEPARATOR + pathPrefix;
            ensureDirectory(externalDir);
        } else {
            // With no mounted external storage, "external" requests resolve under the internal
            // directory, although they still use the two-character subdirectory layout.
            externalDir = internalDir;
        }
        SdkLog.log("Cache#make valid: i: " + internalDir + " e: " + externalDir);
    }

    /**
     * Stores String.valueOf(object) in the internal cache; a null object removes the entry instead
     * of writing "null".
     */
    public void put(String key, Object object) {
        if (object == null) {
            remove(key);
            return;
        }
        byte[] content = String.valueOf(object).getBytes();
        writeBytes(key, content, false);
    }

    public void remove(String key) {
        deleteFile(key, false);
    }

    public boolean isLoading(String key) {
        // Read once: a pool thread may remove the key between a check and a second read.
        Integer fetchTime = fetchTimes.get(key);
        // A key counts as loading while it is queued, or for up to 180 seconds after its download
        // starts. For example, with a start at 1000 s, isLoading is true at 1179 s and false at
        // 1180 s.
        return loadingKeys.containsKey(key) ||
                (fetchTime != null &&
                System.currentTimeMillis() / 1000 - fetchTime < 3 * 60);
    }

    public boolean writeStream(String key, InputStream stream,
                               boolean useExternalCache) {
        try {
            String path = getFilePath(key, useExternalCache);
            // Data goes to path + ".td" first, so the final path only appears once the whole
            // stream has been written.
            String tempPath = path + ".td";
            FileOutputStream os = openOutputStream(tempPath);
            try {
                final int DEFAULT_BUFFER_SIZE = 1024 * 8;
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int n;
                while (-1 != (n = stream.read(buffer))) {
                    os.write(buffer, 0, n);
                }
                // Syncing before the rename makes sure the bytes are on disk before the file
                // becomes visible under its real name.
                os.getFD().sync();
            } finally {
                os.close();
            }
            // The result is whatever renameTo reports, so a failed rename returns false even
            // though the data was written.
            return new File(tempPath).renameTo(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean writeBytes(String key, byte[] content,
                              boolean useExternalCache) {
        try {
            String path = getFilePath(key, useExternalCache);
            // Unlike writeStream, this writes straight to the final path without a temporary file.
            FileOutputStream os = openOutputStream(path);
            try {
                os.write(content);
                os.getFD().sync();
            } finally {
                os.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public InputStream openAsset(String key) {
        try {
            // Asset keys are used as raw asset paths, not hashed; a missing asset yields null
            // after the stack trace is printed.
            return context.getAssets().open(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the path immediately, before any download finishes, and gives no notice of the
     * outcome. Callers can poll hasFile or isLoading.
     */
    public String requestFile(final String key, final boolean external) {
        final String path = getFilePath(key, external);
        if (!fileExists(path)) {
            loadingKeys.put(key, true);
            executor.execute(new DownloadTask(key) {
                @Override
                public void prepare() {
                    loadingKeys.remove(url);
                    fetchTimes.put(url, (int)(System.currentTimeMillis() / 1000));
                }

                @Override
                public void onFailure(int response, String message) {
                    super.onFailure(response, message);
                    fetchTimes.remove(url);
                }

                @Override
                public void onResponse(HttpURLConnection conn) throws IOException {
                    // The success flag from writeStream is not checked here, so the timestamp is
                    // cleared whether or not the file landed.
                    writeStream(url, conn.getInputStream(), external);
                    fetchTimes.remove(url);
                }
            });
        }
        return path;
    }

    public boolean hasFile(String key, boolean useExternalCache) {
        String path = getFilePath(key, useExternalCache);
        File file = new File(path);
        return file.exists();
    }

    public FileInputStream openInputStream(String key, boolean useExternalCache) {
        try {
            String path = getFilePath(key, useExternalCache);
            return new FileInputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean deleteFile(String key, boolean useExternalCache) {
        String path = getFilePath(key, useExternalCache);
        File file = new File(path);
        // Returns false when there was no file to delete.
        return file.delete();
    }

    /**
     * Both methods receive the threadTag passed to fetch, so callers can match a result to their
     * request.
     */
    public interface Callback {
        void onSuccess(int threadTag, String filePath);
        void onFailure(int threadTag);
    }

}
