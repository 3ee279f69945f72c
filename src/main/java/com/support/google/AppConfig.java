/*
 * Holds the app's configuration in one process-wide instance. load fills it at start from the copy
 * kept under CACHE_KEY when there is one, else from the bundled asset; loadConfig replaces it with
 * text from the server and keeps that text only after it parses. parse rebuilds each section from
 * the JSON, so a section missing from a new config does not carry over from the old one. hasUpdate
 * and getConfigUrl share serverVersion, so hasUpdate has to run first. Only the asset-ready flags
 * are synchronized; the parsed fields are not.
 */
package com.support.google;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.cache.FileCache;
import com.android.cache.FileUtils;
import com.android.common.SdkLog;
import com.support.google.ads.AdManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration: loaded from assets/sdk_config.json on the first start, then from the
 * copy that the last sync with the server kept in the cache.
 */
public class AppConfig {
    public static final String ASSET_NAME = "sdk_config.json";
    public static final String CACHE_KEY = "_sdk_config_";

    /**
     * The ad networks this build can make units for: 1 supported, 0 not.
     */
    public static final Map<String, Integer> supportedPlatforms = new HashMap<>();

    static {
        // Only "facebook" is entered here, so a lookup for any other name returns null.
        supportedPlatforms.put("facebook", 1);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null; its fields stay at
     * their defaults until load or loadConfig parses a config.
     */
    private static final AppConfig instance = new AppConfig();

    public int version;
    public int appId;
    public int gameId;
    public String channel;
    public String supportEmail;
    public String syncUrl;
    public String configUrl;
    public String statsUrl;
    public AppInfo appInfo;
    public ConfigEndpoint pushEndpoint;
    public BillInfo billConfig = new BillInfo();
    public List<TrackerConfig> trackers = new ArrayList<>();
    public SocialConfig social;
    public JSONObject consentConfig = new JSONObject();
    public Map<String, PlatformConfig> videoConfigs = new HashMap<>();
    public Map<String, PlatformConfig> bannerConfigs = new HashMap<>();
    public Map<String, PlatformConfig> fullConfigs = new HashMap<>();
    public Map<String, AdConfig> nativeConfigs = new HashMap<>();
    public SparseArray<AppInfo> apps = new SparseArray<>();
    public ArrayList<Integer> moreApps = new ArrayList<>();
    public RemoteDefaults remoteDefaults = new RemoteDefaults();
    /**
     * Starts as "{}", so getExtraData and getConfigInfo return valid JSON object text before any
     * load and when a config has no "extra".
     */
    private String extraData = "{}";
    /**
     * Set only by hasUpdate; it stays 0 until then, so a getConfigUrl call made before hasUpdate
     * asks for version 0.
     */
    private int serverVersion;
    private String backHomeAd;
    /**
     * Keyed by app id, then by asset type; an entry is true once setAssetReady has run for that
     * pair. Guarded by this object's monitor.
     */
    private final SparseArray<SparseBooleanArray> assetStates = new SparseArray<>();

    public static AppConfig getInstance() {
        return instance;
    }

    public static class AppInfo {
        public int id;
        public String packageName;
        public String url;
        public String coverUrl;
        public String iconUrl;
        public String bannerUrl;
        public String giftIconUrl;
        public String videoUrl;
        public String downloadUrl;
    }

    public static class ConfigEndpoint {
        public String url;
    }

    public static class BillInfo {
        public String platform;
        public String publicKey;
        public Map<String, BillItem> items = new HashMap<>();

        public static class BillItem {
            public String sku;
            public boolean consumable;
            public float price;
        }
    }

    public static class TrackerConfig {
        public String name;
        public String appId;
        public boolean debugEnabled;
    }

    public static class SocialConfig {
        public String platform;
        public String appLinkUrl;
        public String previewImageUrl;
        public String pageId;
    }

    public static class PlatformConfig {
        public String name;
        public boolean enabled;
        public boolean autoLoad;
        public boolean prefetchAll;
        public List<PlatformUnit> units = new ArrayList<>();

        public static class PlatformUnit {
            public String platform;
            public String placementId;
        }
    }

    public static class AdConfig {
        public String name;
        public boolean enabled;
    }

    public static class RemoteDefaults {
        public Map<String, Object> defaults = new HashMap<>();
    }

    /**
     * The synced copy when there is one, else the asset. Called once when the SDK is attached.
     */
    public void load(Context context) {
        FileCache cache = FileCache.getInstance();
        try {
            // The synced copy wins over the asset. If it cannot be read or parsed, the exception
            // is only logged and the asset is parsed next, which rebuilds the sections.
            if (cache.hasFile(CACHE_KEY, false)) {
                parse(cache.getString(CACHE_KEY, "{}"));
                SdkLog.log("Config#loaded version " + version + " kept from the last sync");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("Config#cached copy unreadable: " + e.getMessage());
        }
        try {
            // A failure here is also only logged. On a first start with a bad asset, the fields
            // keep their defaults: version 0 and empty maps.
            parse(FileUtils.readText(context.getAssets().open(ASSET_NAME)));
            SdkLog.log("Config#loaded version " + version + " from " + ASSET_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("Config#asset unreadable: " + e.getMessage());
        }
    }

    /**
     * Loads a config the server sent and keeps it for the next start.
     */
    public void loadConfig(Context context, InputStream stream) throws IOException {
        String text = FileUtils.readText(stream);
        try {
            // Parsing comes before the cache write, so text that is not valid JSON is never kept
            // for the next start. Fields assigned before the failing key have already been
            // replaced, though.
            parse(text);
        } catch (JSONException e) {
            // The JSONException is wrapped so that callers deal with a single exception type.
            throw new IOException(e);
        }
        FileCache.getInstance().put(CACHE_KEY, text);
        SdkLog.log("Config#loaded version " + version);
    }

    /**
     * Reads the sync answer, {"version": n}: true when the server holds another version than the
     * loaded one.
     */
    public boolean hasUpdate(InputStream stream) throws IOException {
        try {
            // An answer without "version" falls back to the loaded version, so hasUpdate returns
            // false. Example: loaded 3, answer {"version":4} gives true, and getConfigUrl then
            // asks for version=4.
            serverVersion = new JSONObject(FileUtils.readText(stream)).optInt("version", version);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return serverVersion != version;
    }

    public String getSyncUrl() {
        // Example: syncUrl ".../sync", appId 7 and version 3 give ".../sync?appid=7&version=3". A
        // config without syncUrl yields "" here, because optString defaults to an empty string.
        return syncUrl + "?appid=" + appId + "&version=" + version;
    }

    public String getConfigUrl() {
        return configUrl + "?appid=" + appId + "&version=" + serverVersion;
    }

    /**
     * What the sync tells the game: the extra data of the config in force.
     */
    public String getConfigInfo() {
        return extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setBackHomeAd(String ad) {
        backHomeAd = ad;
    }

    /**
     * The game came back to the front: the full ad set with setBackHomeAd shows, if any.
     */
    public void onBackPressed() {
        if (backHomeAd != null)
            AdManager.getInstance().showFullAd(backHomeAd, null);
    }

    public synchronized void resetAssetStates() {
        assetStates.clear();
    }

    public synchronized void setAssetReady(int type, int appId) {
        // The per-app array is made on first use. Setting a flag twice changes nothing, and single
        // flags are never cleared; only resetAssetStates drops them all.
        SparseBooleanArray states = assetStates.get(appId);
        if (states == null) {
            states = new SparseBooleanArray();
            assetStates.put(appId, states);
        }
        states.put(type, true);
    }

    public synchronized boolean isAssetReady(int type, int appId) {
        SparseBooleanArray states = assetStates.get(appId);
        // An unknown app id or type gives false, because SparseBooleanArray.get defaults to false.
        return states != null && states.get(type);
    }

    private void parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        // Missing numbers become 0 and missing strings become "" through optInt and optString.
        version = json.optInt("version");
        appId = json.optInt("appId");
        gameId = json.optInt("gameId");
        channel = json.optString("channel");
        supportEmail = json.optString("supportEmail");
        syncUrl = json.optString("syncUrl");
        configUrl = json.optString("configUrl");
        statsUrl = json.optString("statsUrl");
        JSONObject extra = json.optJSONObject("extra");
        extraData = extra == null ? "{}" : extra.toString();
        // Reset first so that a config without appUrl drops the previous value; the same applies
        // to pushEndpoint and social below.
        appInfo = null;
        if (json.has("appUrl")) {
            appInfo = new AppInfo();
            appInfo.url = json.getString("appUrl");
        }
        pushEndpoint = null;
        if (json.has("pushUrl")) {
            pushEndpoint = new ConfigEndpoint();
            pushEndpoint.url = json.getString("pushUrl");
        }

        // A fresh BillInfo each time, so the items of an earlier config never mix with the new
        // ones.
        billConfig = new BillInfo();
        JSONObject billing = json.optJSONObject("billing");
        if (billing != null) {
            // The null default makes an absent platform null, unlike the other strings, which
            // default to "".
            billConfig.platform = billing.optString("platform", null);
            billConfig.publicKey = billing.optString("publicKey");
            JSONObject items = billing.optJSONObject("items");
            // With no "items" object the iterator is null and the loop is skipped. An item without
            // "sku" throws and ends the whole parse.
            for (Iterator<String> keys = items == null ? null : items.keys(); keys != null && keys.hasNext(); ) {
                String id = keys.next();
                JSONObject itemJson = items.getJSONObject(id);
                BillInfo.BillItem item = new BillInfo.BillItem();
                item.sku = itemJson.getString("sku");
                // An item is consumable unless the config says false, and its price defaults to 0.
                item.consumable = itemJson.optBoolean("consumable", true);
                item.price = (float) itemJson.optDouble("price", 0);
                billConfig.items.put(id, item);
            }
        }

        trackers = new ArrayList<>();
        JSONArray trackerArray = json.optJSONArray("trackers");
        for (int i = 0; trackerArray != null && i < trackerArray.length(); i++) {
            JSONObject trackerJson = trackerArray.getJSONObject(i);
            TrackerConfig tracker = new TrackerConfig();
            // "name" is required: a tracker without it throws and stops the parse.
            tracker.name = trackerJson.getString("name");
            tracker.appId = trackerJson.optString("appId");
            tracker.debugEnabled = trackerJson.optBoolean("debug");
            trackers.add(tracker);
        }

        social = null;
        JSONObject socialJson = json.optJSONObject("social");
        if (socialJson != null) {
            social = new SocialConfig();
            social.platform = socialJson.getString("platform");
            social.appLinkUrl = socialJson.optString("appLinkUrl");
            social.previewImageUrl = socialJson.optString("previewImageUrl");
            social.pageId = socialJson.optString("pageId");
        }

        JSONObject consent = json.optJSONObject("consent");
        // An empty object stands in for a missing "consent", so consentConfig is never null after
        // a parse.
        consentConfig = consent == null ? new JSONObject() : consent;
        // parsePlatforms returns an empty map for an absent section, so these three maps are never
        // null.
        videoConfigs = parsePlatforms(json.optJSONObject("video"));
        bannerConfigs = parsePlatforms(json.optJSONObject("banner"));
        fullConfigs = parsePlatforms(json.optJSONObject("full"));

        nativeConfigs = new HashMap<>();
        JSONObject natives = json.optJSONObject("native");
        for (Iterator<String> keys = natives == null ? null : natives.keys(); keys != null && keys.hasNext(); ) {
            AdConfig adConfig = new AdConfig();
            adConfig.name = keys.next();
            // A native place is enabled unless its object sets "enabled" to false. A value that is
            // not an object throws.
            adConfig.enabled = natives.getJSONObject(adConfig.name).optBoolean("enabled", true);
            nativeConfigs.put(adConfig.name, adConfig);
        }

        // Built in a local array and assigned only after the loop, so a throw inside the loop
        // leaves the previous apps in place. An id that appears twice keeps the later entry.
        SparseArray<AppInfo> appList = new SparseArray<>();
        JSONArray appArray = json.optJSONArray("apps");
        for (int i = 0; appArray != null && i < appArray.length(); i++) {
            JSONObject appJson = appArray.getJSONObject(i);
            AppInfo app = new AppInfo();
            app.id = appJson.getInt("id");
            // "id" and "packageName" are required; the URLs default to "".
            app.packageName = appJson.getString("packageName");
            app.url = appJson.optString("url");
            app.coverUrl = appJson.optString("coverUrl");
            app.iconUrl = appJson.optString("iconUrl");
            app.bannerUrl = appJson.optString("bannerUrl");
            app.giftIconUrl = appJson.optString("giftIconUrl");
            app.videoUrl = appJson.optString("videoUrl");
            app.downloadUrl = appJson.optString("downloadUrl");
            appList.put(app.id, app);
        }
        apps = appList;
        ArrayList<Integer> more = new ArrayList<>();
        JSONArray moreArray = json.optJSONArray("moreApps");
        for (int i = 0; moreArray != null && i < moreArray.length(); i++) {
            // A non-numeric entry throws and stops the parse; moreApps then keeps its previous
            // list.
            more.add(moreArray.getInt(i));
        }
        moreApps = more;

        remoteDefaults = new RemoteDefaults();
        JSONObject defaults = json.optJSONObject("remoteDefaults");
        for (Iterator<String> keys = defaults == null ? null : defaults.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            // Values keep their JSON types, such as Integer, Double, Boolean, String, JSONObject
            // or JSONArray, and are not converted.
            remoteDefaults.defaults.put(key, defaults.get(key));
        }
    }

    private static Map<String, PlatformConfig> parsePlatforms(JSONObject json) throws JSONException {
        Map<String, PlatformConfig> configs = new HashMap<>();
        // A null section yields a null iterator, so the loop never runs and an empty map is
        // returned.
        for (Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext(); ) {
            PlatformConfig config = new PlatformConfig();
            config.name = keys.next();
            JSONObject configJson = json.getJSONObject(config.name);
            // enabled and autoLoad default to true, and prefetchAll defaults to false.
            config.enabled = configJson.optBoolean("enabled", true);
            config.autoLoad = configJson.optBoolean("autoLoad", true);
            config.prefetchAll = configJson.optBoolean("prefetchAll");
            JSONArray units = configJson.optJSONArray("units");
            for (int i = 0; units != null && i < units.length(); i++) {
                PlatformConfig.PlatformUnit unit = new PlatformConfig.PlatformUnit();
                // Each unit needs both "platform" and "placementId"; either missing throws and
                // aborts the whole parse. Units stay in their array order, the order in which they
                // are tried.
                unit.platform = units.getJSONObject(i).getString("platform");
                unit.placementId = units.getJSONObject(i).getString("placementId");
                config.units.add(unit);
            }
            configs.put(config.name, config);
        }
        return configs;
    }
}
