/*
 * Links the app with its configuration server through one shared singleton. startSync starts a
 * lookup of the Play install referrer and then, on a new thread, checks for a newer config, loads
 * it, and fetches cover, icon, banner and other assets for listed apps that are not installed.
 * Stats and event reports add the cached referrer to their URL as a raw query string. Token and
 * push requests send a JSON body wrapped by encodePayload. All network calls go through one shared
 * TaskExecutor, and the referrer field is empty until the referrer callback or loadReferrer's
 * delayed task sets it.
 */
package com.support.google;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.SparseArray;

import com.android.cache.FileCache;
import com.android.cache.FileUtils;
import com.android.concurrent.TaskExecutor;
import com.android.concurrent.service.ServiceClient;
import com.android.concurrent.service.ServiceListener;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.android.http.DownloadTask;
import com.support.google.ads.AdEvent;
import com.support.google.analytics.AnalyticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {
    /**
     * Callbacks from syncWithServer and fetchConfig, each given getConfigInfo: onSuccess after a
     * new config is loaded, onUntouched when the server reports no update, onFailure when either
     * request fails.
     */
    public interface SyncListener {
        void onSuccess(String info);

        void onFailure(String info);

        void onUntouched(String info);
    }

    /**
     * Shared by every request in this class: token, push, reports, config and asset downloads.
     */
    private TaskExecutor executor = new TaskExecutor(5);
    private static final ServerManager instance = new ServerManager();
    private boolean syncStarted = false;
    /**
     * Appended after "?" to the stats and action URLs, so it must already be a query string such
     * as "utm_source=google&utm_campaign=123".
     */
    private String referrer = "";
    /**
     * Makes loadReferrer schedule its work at most once per instance.
     */
    private boolean referrerReady = false;

    public static ServerManager getInstance() {
        return instance;
    }

    /**
     * Runs at most once per instance. A second call does nothing even if the first sync failed.
     * The referrer lookup is asynchronous, so the sync thread does not wait for it.
     */
    public void startSync(final SyncListener listener) {
        if (!syncStarted) {
            fetchInstallReferrer();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    syncWithServer(listener);
                }
            });
            thread.start();
            syncStarted = true;
        }
    }

    public void fetchInstallReferrer() {
        // Skipped once the referrer cache entry exists. Because the failure path stores "", the
        // Play referrer is asked for at most once until that entry is removed.
        if (!FileCache.getInstance().hasFile("com.android.vending.INSTALL_REFERRER", false)) {
            final ServiceClient client = ServiceClient.create(SdkEnv.context())
                    .build();
            try {
                client.registerListener(new ServiceListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int resultCode) {
                        try {
                            String ref = client.getRemote()
                                    .getInstallReferrer();
                            SdkLog.log("Ref " + ref);
                            // Example: "utm_source=x&campaignid=123&gclid=y" is cut after the "&"
                            // to "campaignid=123&gclid=y", then at the next "&" to
                            // "campaignid=123", and becomes "utm_source=google&utm_campaign=123".
                            if (ref.contains("campaignid")) {
                                int campaign = ref.indexOf("&campaignid");
                                ref = ref.substring(campaign + 1);
                                if (ref.contains("&")) {
                                    ref = ref.substring(0, ref.indexOf("&"));
                                }
                                ref = "utm_source=google&" + ref.replace("campaignid", "utm_campaign");
                            }
                            // The cached copy is what loadReferrer reads later. The field is also
                            // set at once, so reports sent after this point carry the referrer.
                            FileCache.getInstance().put("com.android.vending.INSTALL_REFERRER", ref);
                            ServerManager.this.referrer = ref;
                            AnalyticsManager.getInstance().logEventWithLabel("gp_referrer", ref);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                            SdkLog.log("Ref Exception: " + e.getLocalizedMessage());
                            AnalyticsManager.getInstance().logEventWithLabel("gp_referrer", e.getLocalizedMessage());
                            // An empty entry still counts as present for the hasFile check, which
                            // stops later retries.
                            FileCache.getInstance().put("com.android.vending.INSTALL_REFERRER", "");
                        } finally {
                            try {
                                // Runs on both the success path and the failure path, so the
                                // referrer service connection is closed either way.
                                client.endConnection();
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        SdkLog.log("Ref discon");
                    }
                });
                // The setup callback above fires only after connect. Any exception from creating
                // or connecting the client is swallowed, so startSync still goes on to sync.
                client.connect();
            } catch (Exception | Error ignored) {
            }
        }
    }

    /**
     * Does nothing when no push endpoint is configured. Otherwise it posts the encoded token
     * payload under the field "data" and only logs the reply.
     */
    public void uploadToken() {
        AppConfig.ConfigEndpoint endpoint = AppConfig.getInstance().pushEndpoint;
        if (endpoint != null) {
            String server = endpoint.url;
            executor.execute(new DownloadTask(server, "data", buildTokenPayload()) {
                @Override
                public void onResponse(HttpURLConnection connection) throws IOException {
                    // Log
                    SdkLog.log("result " + FileUtils.readText(connection.getInputStream()));
                }
            });
        }
    }

    /**
     * Returns "" if any JSON put throws. uploadToken still sends that empty value.
     */
    private static String buildTokenPayload() {
        // JSON
        JSONObject root = new JSONObject();
        try {
            root.put("method", "saveToken");
            AppConfig config = AppConfig.getInstance();

            root.put("uuid", SdkEnv.getUUID());
            root.put("appid", String.valueOf(config.appId));
            root.put("pkg", SdkEnv.env().packageName);
            root.put("token", SdkEnv.env().firebaseToken);
            root.put("facebookId", SdkEnv.env().facebookId);
            root.put("fcmProjectId", SdkEnv.env().fcmProjectId);

            root.put("languageCode", SdkEnv.env().language);
            root.put("countryCode", SdkEnv.env().country);
            return encodePayload(root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a "push" request whose "message" object holds receivers, app, topic, data, iOS sound
     * and badge, title, content and send time. Null receiver, topic and data become "". The other
     * strings are passed as given.
     */
    public void sendPush(String pushTitle, String pushContent,
                         long pushTimeSend, boolean useLocalTimeZone, String pushToFacebook,
                         String pushToUUID, String toTopic, int pushIOSBadge,
                         boolean sound, String soundFile, String data) {
        AppConfig.ConfigEndpoint endpoint = AppConfig.getInstance().pushEndpoint;
        if (endpoint != null) {
            String server = endpoint.url;
            {
                JSONObject root = new JSONObject();
                try {
                    JSONObject input = new JSONObject();
                    {
                        AppConfig config = AppConfig.getInstance();

                        // To receiver
                        input.put("facebookIds", pushToFacebook == null ? "" : pushToFacebook);
                        input.put("uuids", pushToUUID == null ? "" : pushToUUID);

                        // App
                        input.put("receive_appid", String.valueOf(config.appId));
                        input.put("receive_pkg", SdkEnv.env().packageName);

                        // Topic, empty when none
                        input.put("receive_topic", toTopic == null ? "" : toTopic);

                        // Data
                        input.put("data", data == null ? "" : data);

                        // iOS
                        input.put("iosBadge", pushIOSBadge);
                        input.put("sound", sound);
                        input.put("soundName", soundFile);

                        // FCM project
                        input.put("project", SdkEnv.env().fcmProjectId);

                        // Content
                        input.put("title", pushTitle);
                        input.put("content", pushContent);

                        // Time zone
                        input.put("pushTime", pushTimeSend);
                        input.put("useLocalTimeZone", useLocalTimeZone);
                        // Whole hours from the raw offset, which ignores daylight saving,
                        // truncated toward zero. +5:30 (19800000 ms) gives "+5", -3:30 gives "-3",
                        // and UTC gives "0" with no sign.
                        int time = TimeZone.getDefault().getRawOffset() / 3600000;
                        if (time > 0) {
                            input.put("sendTimeZone", "+" + time);
                        } else {
                            input.put("sendTimeZone", String.valueOf(time));
                        }

                        // Locale
                        input.put("languageCode", SdkEnv.env().language);
                        input.put("countryCode", SdkEnv.env().country);
                    }

                    root.put("method", "push");
                    root.put("message", input);

                    // Same wrapping as the token payload, sent here through a params map under the
                    // same "data" key.
                    String formatted = encodePayload(root.toString());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("data", formatted);
                    executor.execute(new DownloadTask(server, params) {
                        @Override
                        public void onResponse(HttpURLConnection connection) throws IOException {
                            // Log
                            SdkLog.log("ss " + FileUtils.readText(connection.getInputStream()));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Layout is byte 0 for the key, bytes 1 to 4 for the big-endian length of the string's bytes
     * in the platform charset, then each byte shifted by the key. Example: size 300 gives header
     * bytes 0, 0, 1, 44.
     */
    private static String encodePayload(String payload) {
        SdkLog.log("base " + payload);
        byte[] raw = payload.getBytes();
        int size = raw.length;
        byte[] encoded = new byte[size + 5];

        // Math.random() * 63 + 1 lies in [1, 64), so the cast gives a key from 1 to 63.
        int key = (int) (Math.random() * 63 + 1);
        encoded[0] = (byte) key;

        // Size
        encoded[1] = (byte) ((size >> 24) & 0xFF);
        encoded[2] = (byte) ((size >> 16) & 0xFF);
        encoded[3] = (byte) ((size >> 8) & 0xFF);
        encoded[4] = (byte) (size & 0xFF);

        // Shift every byte by the key
        int byt;
        for (int i = 0; i < size; i++) {
            byt = raw[i];
            // The signed byte value plus the key, of which only the low 8 bits are stored.
            // Example: 'a' (97) with key 10 becomes 107.
            int replace = byt + key;
            if (replace < 256) {
                byt = replace;
            }
            encoded[i + 5] = (byte) byt;
        }
        // NO_WRAP keeps the Base64 output on a single line with no embedded newlines.
        return Base64.encodeToString(encoded, Base64.NO_WRAP).trim();
    }

    /**
     * Runs once. After 2000 ms it picks the cached Facebook referrer, then the Play one, else "",
     * and sends the install report with it.
     */
    public void loadReferrer(Activity activity) {
        if (!referrerReady) {
            referrerReady = true;
            // After 2s
            SdkEnv.postDelay(new Runnable() {
                @Override
                public void run() {
                    if (FileCache.getInstance().hasFile("com.facebook.vending.INSTALL_REFERRER", false)) {
                        referrer = FileCache.getInstance().getString("com.facebook.vending.INSTALL_REFERRER", "");
                    } else if (FileCache.getInstance().hasFile("com.android.vending.INSTALL_REFERRER", false)) {
                        referrer = FileCache.getInstance().getString("com.android.vending.INSTALL_REFERRER", "");
                    } else {
                        referrer = "";
                    }
                    reportInstall();
                    // The "referrer" entry is logged once and then removed, so it is reported at
                    // most one time.
                    if (FileCache.getInstance().hasFile("referrer", false)) {
                        AnalyticsManager.getInstance().logEventWithLabel("gp_referrer_receiver", FileCache.getInstance().getString("referrer", "unknown"));
                        FileCache.getInstance().remove("referrer");
                    }
                }
            }, 2000);
        }
    }

    public void reportInstall() {
        // Device fields travel as a flat key/value array. With an empty referrer the URL ends in a
        // bare "?". The reply body is read and discarded.
        executor.execute(new DownloadTask(AppConfig.getInstance().statsUrl + "?" + referrer, buildDeviceParams()) {
            @Override
            public void onResponse(HttpURLConnection connection) throws IOException {
                connection.getContent();
            }
        });
    }

    public void reportEvent(String eventName, String platform, String isFirstOpen) {
        // String.replace swaps every "stats" in the URL, e.g. ".../stats.php" becomes
        // ".../action.php".
        final String server = AppConfig.getInstance().statsUrl.replace("stats", "action") + "?" + referrer;
        executor.execute(new DownloadTask(server, buildEventParams(eventName, platform, isFirstOpen)) {
            @Override
            public void onResponse(HttpURLConnection connection) throws IOException {
                connection.getContent();
            }
        });
    }

    /**
     * Announces already-cached assets first without downloading anything, then asks the sync URL
     * with a 10 s timeout. With no update it downloads only the missing assets; otherwise it goes
     * on to fetchConfig.
     */
    public void syncWithServer(final SyncListener listener) {
        SdkLog.log("Server#sync now...");
        refreshAssets(false, false);
        String server = AppConfig.getInstance().getSyncUrl();
        executor.execute(new DownloadTask(server) {
            @Override
            public void onResponse(HttpURLConnection connection) throws IOException {
                SdkLog.log("Server#success:" + url);
                // hasUpdate consumes the response stream to decide whether a newer config exists.
                boolean newConfig = AppConfig.getInstance()
                        .hasUpdate(connection.getInputStream());
                if (!newConfig) {
                    listener.onUntouched(AppConfig.getInstance()
                            .getConfigInfo());
                    // sendEvents is true here because the first pass already reset the asset
                    // states and announced the cached ones.
                    refreshAssets(true, true);
                    return;
                }
                String endPoint = AppConfig.getInstance()
                        .getConfigUrl();
                fetchConfig(endPoint, listener);
            }

            @Override
            public void onFailure(int responseCode, String message) {
                // Keeps DownloadTask's own failure handling before notifying the listener and
                // downloading missing assets for the current config.
                super.onFailure(responseCode, message);
                listener.onFailure(AppConfig.getInstance()
                        .getConfigInfo());
                refreshAssets(true, true);
            }
        }.setTimeOut(10 * 1000));
    }

    /**
     * Loads the new config from the response, then resets and re-announces its assets and
     * downloads the missing ones before reporting success. A failure here only notifies the
     * listener.
     */
    private void fetchConfig(String server, final SyncListener listener) {
        executor.execute(new DownloadTask(server) {
            @Override
            public void onResponse(HttpURLConnection connection) throws IOException {
                SdkLog.log("Server#success:" + url);
                InputStream is = connection.getInputStream();
                AppConfig.getInstance()
                        .loadConfig(SdkEnv.env().context, is);
                refreshAssets(true, false);
                listener.onSuccess(AppConfig.getInstance()
                        .getConfigInfo());
            }

            @Override
            public void onFailure(int responseCode, String message) {
                super.onFailure(responseCode, message);
                listener.onFailure(AppConfig.getInstance()
                        .getConfigInfo());
            }
        }.setTimeOut(10 * 1000));
    }

    /**
     * download controls whether missing assets are fetched. sendEvents false resets the asset
     * states and marks cached assets ready. Type codes used: cover 1, banner 2, icon 3, gift icon
     * 4, video 5, download 6. Cache keys are prefix plus URL.
     */
    private void refreshAssets(boolean download, boolean sendEvents) {
        AppConfig config = AppConfig.getInstance();

        FileCache cache = FileCache.getInstance();
        SparseArray<AppConfig.AppInfo> apps = config.apps;
        ArrayList<Integer> more = config.moreApps;
        if (!sendEvents) {
            config.resetAssetStates();
        }
        {
            SdkLog.log("more size " + more.size());
            SdkLog.log("apps size " + apps.size());
            {
                PackageManager pm = SdkEnv.context().getPackageManager();
                for (int i = 0; i < more.size(); i++) {
                    // moreApps holds ids that are looked up in the apps SparseArray.
                    AppConfig.AppInfo app = apps.get(more.get(i));
                    try {
                        // Throws for a package that is not installed. Only then does the catch
                        // block handle that app's assets, so installed apps are skipped.
                        pm.getPackageInfo(app.packageName, 0);
                    } catch (Exception | Error e) {
                        // Only apps that are not installed get their assets
                        if (!cache.hasFile("cover" + app.coverUrl, false)) {
                            if (download) {
                                downloadAsset("cover", app.coverUrl, 1, app.id);
                            }
                        } else if (!sendEvents) {
                            config.setAssetReady(1, app.id);
                            // Only cover, icon and banner post an AdEvent when found cached. Types
                            // 4 to 6 are only marked ready.
                            SdkEnv.sendEvent(AdEvent.EVENT, new AdEvent(1, app.id));
                        }
                        if (!cache.hasFile("icon" + app.iconUrl, false)) {
                            if (download) {
                                downloadAsset("icon", app.iconUrl, 3, app.id);
                            }
                        } else if (!sendEvents) {
                            config.setAssetReady(3, app.id);
                            SdkEnv.sendEvent(AdEvent.EVENT, new AdEvent(3, app.id));
                        }
                        if (!cache.hasFile("banner" + app.bannerUrl, false)) {
                            if (download) {
                                downloadAsset("banner", app.bannerUrl, 2, app.id);
                            }
                        } else if (!sendEvents) {
                            config.setAssetReady(2, app.id);
                            SdkEnv.sendEvent(AdEvent.EVENT, new AdEvent(2, app.id));
                        }
                        // Gift icon, video and download are optional: an empty URL means there is
                        // no asset to check or fetch.
                        if (!app.giftIconUrl.isEmpty()) {
                            if (!cache.hasFile("gifticon" + app.giftIconUrl, false)) {
                                if (download) {
                                    downloadAsset("gifticon", app.giftIconUrl, 4, app.id);
                                }
                            } else if (!sendEvents) {
                                config.setAssetReady(4, app.id);
                            }
                        }
                        if (!app.videoUrl.isEmpty()) {
                            if (!cache.hasFile("video" + app.videoUrl, false)) {
                                if (download) {
                                    downloadAsset("video", app.videoUrl, 5, app.id);
                                }
                            } else if (!sendEvents) {
                                config.setAssetReady(5, app.id);
                            }
                        }
                        if (!app.downloadUrl.isEmpty()) {
                            if (!cache.hasFile("down" + app.downloadUrl, false)) {
                                if (download) {
                                    downloadAsset("down", app.downloadUrl, 6, app.id);
                                }
                            } else if (!sendEvents) {
                                config.setAssetReady(6, app.id);
                            }
                        }
                        // Lets other threads run between apps while the loop walks a long list.
                        Thread.yield();
                    }
                }
            }
        }
    }

    /**
     * Stores the body under prefix plus URL, the same key refreshAssets checks, so later passes
     * find it cached. It marks the asset ready and posts an event only if the write succeeded.
     */
    private void downloadAsset(final String prefix, final String url, final int type, final int appId) {
        SdkLog.log("Server#start download " + url);
        executor.execute(new DownloadTask(url) {
            @Override
            public void onResponse(HttpURLConnection connection) throws IOException {
                SdkLog.log("Server#success: " + url);
                boolean cached = FileCache.getInstance()
                        .writeStream(prefix + url, connection.getInputStream(), false);
                if (cached) {
                    AppConfig.getInstance().setAssetReady(type, appId);
                    SdkEnv.sendEvent(AdEvent.EVENT, new AdEvent(type, appId));
                } else {
                    SdkLog.log("Server#fails: cache fails " + url);
                }
            }
        });
    }

    /**
     * Returns whatever fields were added before any exception. The user tag falls back to
     * "Unknown" when none was set.
     */
    public static String[] buildDeviceParams() {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("aos", String.valueOf(Build.VERSION.RELEASE));
            params.put("model", String.valueOf(Build.MODEL));

            // App
            SdkEnv env = SdkEnv.env();
            params.put("version", env.versionName);
            params.put("package", env.packageName);
            params.put("lang", env.language);
            params.put("country", env.country);

            AppConfig config = AppConfig.getInstance();

            // Tag
            params.put("uuid", SdkEnv.getUUID());
            params.put("appid", String.valueOf(config.appId));
            params.put("user", FileCache.getInstance()
                    .getString("-user-tag-", "Unknown"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapToArray(params);
    }

    /**
     * Stored under the key that buildDeviceParams and buildEventParams read for the "user" field.
     */
    public static void setUserTag(String userTag) {
        FileCache.getInstance()
                .put("-user-tag-", userTag);
    }

    /**
     * Event fields for reportEvent. The name, platform and first-open flag are passed through
     * unchanged, including null.
     */
    public static String[] buildEventParams(String eventName, String eventPlatform,
                                            String eventFirstOpen) {
        Map<String, String> params = new HashMap<>();
        params.put("name", eventName);
        AppConfig config = AppConfig.getInstance();

        params.put("uuid", SdkEnv.getUUID());
        params.put("appid", String.valueOf(config.appId));
        params.put("package", SdkEnv.env().packageName);
        params.put("platform", eventPlatform);
        params.put("first_open", eventFirstOpen);
        params.put("user", FileCache.getInstance()
                .getString("-user-tag-", "Unknown"));

        // Array
        return ServerManager.mapToArray(params);
    }

    /**
     * Flattens to [k1, v1, k2, v2, ...] in the map's iteration order, which for a HashMap is
     * unspecified. For example, {name=open} gives ["name", "open"], and an empty map gives an
     * empty array.
     */
    public static String[] mapToArray(Map<String, String> originMap) {
        List<String> output = new ArrayList<>();
        {
            // Iterate over map
            for (Map.Entry<String, String> entry : originMap.entrySet()) {
                output.add(entry.getKey());
                output.add(entry.getValue());
            }
        }
        // Create an array of given size and copy all elements of list to it
        return output.toArray(new String[output.size()]);
    }
}
