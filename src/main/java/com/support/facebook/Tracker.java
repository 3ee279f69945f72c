/*
 * Sends app events to the Facebook SDK. initWithConfig turns on automatic event logging, plus
 * debug logging when SdkLog.debug() is set, and starts the SDK. Its callback creates the
 * AppEventsLogger and, if an activity is available, starts the deferred app-link lookup through
 * init. init fetches the deferred app link, reports the link's URI to AnalyticsManager and caches
 * the part after the first '&' in FileCache, unless an earlier fetch on this instance has
 * completed or a referrer is already cached. Each log method builds a Bundle and passes it to the
 * logger: the generic ones wrap the call in try/catch, and the typed ones skip the call while
 * logger is null.
 */
package com.support.facebook;

import android.content.Context;
import android.os.Bundle;

import com.android.cache.FileCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.support.google.AppConfig;
import com.support.google.analytics.AnalyticsManager;
import com.support.google.analytics.ExtendedTracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Sends app events to the Facebook SDK. logger is assigned only inside the initialize callback, so
 * it is null until that callback has run, and events reported before then are dropped.
 */
public class Tracker implements ExtendedTracker {
    private AppEventsLogger logger;
    /**
     * Set when a deferred app-link fetch completes, also when that fetch returned no data, so that
     * init does nothing on this instance afterwards.
     */
    private boolean referrerHandled;

    @Override
    public void initWithConfig(final Context context, final AppConfig.TrackerConfig config) {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        if (SdkLog.debug()) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        FacebookSdk.sdkInitialize(context, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                SdkLog.log("Tracker#fb inited");
                // logger becomes non-null only here, when the SDK reports it is initialized, not
                // when initWithConfig returns. config.appId selects the app the events are logged
                // under.
                logger = AppEventsLogger.newLogger(context, config.appId);
                // The referrer lookup starts only if it has not been handled yet and an activity
                // exists. With no activity, nothing starts it here and it waits for an outside
                // call to init.
                if (!referrerHandled && SdkEnv.getActivity() != null) {
                    Tracker.this.init(SdkEnv.getActivity());
                }
            }
        });
    }

    @Override
    public void logEvent(String name, String action, String label, long value) {
        // value is stored in the bundle and also passed as the event's valueToSum, so value 5 also
        // sends a sum of 5.0.
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        // The catch also covers a null logger before initialization: the NullPointerException is
        // printed and the event is not sent.
        try {
            logger.logEvent(name, value, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String name) {
        try {
            logger.logEvent(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(final Context context) {
        // The key checked here is the same key the callback passes to FileCache.put, so once a
        // referrer has been cached the fetch is skipped.
        if (referrerHandled
                || FileCache.getInstance().hasFile("com.facebook.vending.INSTALL_REFERRER", false)) {
            return;
        }
        // The fetch is asynchronous. Until its handler runs, referrerHandled stays false and
        // another init call would start a second fetch.
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // Set before the null check, so a result with no deferred link still ends all
                // further lookups on this instance.
                referrerHandled = true;
                if (appLinkData != null) {
                    String referrer = appLinkData.getTargetUri().toString();
                    // The full URI is reported under fb-referrer before it is trimmed for the
                    // cache.
                    AnalyticsManager.getInstance().logEventWithLabel("fb-referrer", referrer);
                    // keep only the part after the first '&'
                    referrer = referrer.substring(referrer.indexOf("&") + 1);
                    // With no '&' in the URI, indexOf returns -1, so the substring starts at 0 and
                    // the whole URI is stored. For ...?a=1&b=2 the stored value is b=2.
                    FileCache.getInstance().put("com.facebook.vending.INSTALL_REFERRER", referrer);
                }
            }
        });
    }

    @Override
    public void logEventParams(String event, Map<String, Object> data) {
        Bundle bundle = new Bundle();
        // Only a numeric entry under the key value sets the event's valueToSum. With no such
        // entry, or when it is a String, the sum stays 0.
        double price = 0;
        // Each supported entry is copied with its own type. For example, {value: 3L, sku: "a"}
        // gives a Long value, a String sku and a price of 3.0.
        for (java.util.Map.Entry<String, Object> entry : data.entrySet()) {
            Object object = entry.getValue();
            if (object instanceof String) {
                bundle.putString(entry.getKey(), (String) object);
            } else if (object instanceof Integer) {
                bundle.putInt(entry.getKey(), (int) object);
                if (entry.getKey().equals("value")) {
                    price = ((Integer) object).intValue();
                }
            } else if (object instanceof Long) {
                bundle.putLong(entry.getKey(), (long) object);
                if (entry.getKey().equals("value")) {
                    price = ((Long) object).longValue();
                }
            } else if (object instanceof Double) {
                bundle.putDouble(entry.getKey(), (double) object);
                if (entry.getKey().equals("value")) {
                    price = ((Double) object).doubleValue();
                }
            } else if (object instanceof Float) {
                bundle.putFloat(entry.getKey(), (float) object);
                if (entry.getKey().equals("value")) {
                    price = ((Float) object).floatValue();
                }
            } else {
                // Other value types, such as Boolean or null, are logged and left out of the
                // bundle, and the event is still sent.
                SdkLog.log("Error: unsupported event: " + event + " with data " + entry.getKey() + " : " + object);
            }
        }
        try {
            logger.logEvent(event, price, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserProperty(String key, String val) {
        if (key.equals("uid")) {
            // The uid key is routed to the SDK's user ID. Every other key becomes a user property.
            AppEventsLogger.setUserID(val);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(key, val);
            // The callback is empty, so the result of the property update is ignored.
            AppEventsLogger.updateUserProperties(bundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                }
            });
        }
    }

    @Override
    public void logPurchase(String itemId, float price, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", itemId);
        // Currency.getInstance throws for a null or unknown ISO 4217 code, and nothing here
        // catches it. The float's own decimal text is kept: 0.99f stays 0.99.
        if (logger != null) {
            // Purchases made while logger is null are dropped without any notice.
            logger.logPurchase(new BigDecimal(Float.toString(price)), Currency.getInstance(currency), bundle);
        }
    }

    @Override
    public void logAchievement(String achievementId) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_description", achievementId);
        if (logger != null) {
            logger.logEvent("fb_mobile_achievement_unlocked", parameters);
        }
    }

    @Override
    public void logSubscription(String itemId, String orderId, String currency, float price) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", itemId);
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency", currency);
        if (logger != null) {
            // The float price is widened to a double and sent as valueToSum. The currency travels
            // only as a string parameter.
            logger.logEvent("Subscribe", price, params);
        }
    }

    @Override
    public void logLevelUp(String level) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_level", level);
        if (logger != null) {
            logger.logEvent("fb_mobile_level_achieved", parameters);
        }
    }

    @Override
    public void logRating(float value) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", "product");
        params.putString("fb_content", "[]");
        params.putString("fb_content_id", "Rate");
        params.putInt("fb_max_rating_value", 5);
        if (logger != null) {
            // The rating is sent as valueToSum, on a fixed maximum scale of 5.
            logger.logEvent("fb_mobile_rate", value, params);
        }
    }

    @Override
    public void logAdClick(int adType, String platform, String place, String firstOpenTime) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", platform);
        bundle.putString("platform", place);
        bundle.putString("firstOpenTime", firstOpenTime);
        // The numeric ad type is turned into a name through adTypeName.
        bundle.putString("ad_type", adTypeName(adType));
        if (logger != null) {
            logger.logEvent("AdClick", bundle);
        }
    }

    @Override
    public void logAdImpression(int adType, String platform, String place, String firstOpenTime) {
        Bundle bundle = new Bundle();
        bundle.putString("tag", platform);
        bundle.putString("platform", place);
        bundle.putString("firstOpenTime", firstOpenTime);
        bundle.putString("ad_type", adTypeName(adType));
        if (logger != null) {
            logger.logEvent("AdImpression", bundle);
        }
    }

    /**
     * Maps the known codes to names and otherwise returns the code as text: 2 gives
     * rewarded_video, and 4 gives "4".
     */
    private String adTypeName(int type) {
        switch (type) {
            case 1:
                return "interstitial";
            case 2:
                return "rewarded_video";
            case 3:
                return "banner";
            case 6:
                return "gif_icon";
            case 5:
                return "native";
        }
        return String.valueOf(type);
    }

    @Override
    public void logTutorialComplete(String content) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", content);
        params.putString("fb_content", "[]");
        params.putString("fb_success", "1");
        if (logger != null) {
            logger.logEvent("fb_mobile_tutorial_completion", params);
        }
    }

    @Override
    public void logCheckout(String currency, boolean storePrice, float price, String itemId) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", itemId);
        params.putString("fb_content_type", "product");
        params.putString("fb_content", "[]");
        params.putInt("fb_num_items", 1);
        // The boolean is sent as an int: true becomes 1 and false becomes 0.
        params.putInt("fb_payment_info_available", storePrice ? 1 : 0);
        params.putString("fb_currency", currency);
        if (logger != null) {
            logger.logEvent("fb_mobile_initiated_checkout", price, params);
        }
    }
}
