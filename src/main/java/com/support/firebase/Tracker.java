/*
 * Sends events to Firebase Analytics. initWithConfig gets the FirebaseAnalytics instance, turns
 * collection on and requests the instance ID. The token from that request is stored in SdkEnv
 * along with the Firebase project ID, and then ServerManager uploads it. Each log method maps its
 * arguments onto a Bundle, using Firebase's standard event and parameter names where one exists
 * and custom names otherwise. Only logEvent and logEventParams sit in try/catch, so the other log
 * methods and setUserProperty need initWithConfig to have run first.
 */
package com.support.firebase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.support.google.AppConfig;
import com.support.google.ServerManager;
import com.support.google.analytics.ExtendedTracker;

import java.util.Map;

/**
 * Sends events to Firebase Analytics. analytics is null until initWithConfig runs.
 */
public class Tracker implements ExtendedTracker {
    private FirebaseAnalytics analytics;

    @Override
    public void initWithConfig(Context context, AppConfig.TrackerConfig config) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);

        // The token arrives asynchronously, so SdkEnv has no token until this listener runs.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // getResult throws when the task failed. The catch prints the error, and
                        // then no token is stored or uploaded.
                        try {
                            SdkLog.log("mf is created " + task.getResult().getToken());
                            SdkEnv.setFireBaseToken(task.getResult().getToken(),
                                    FirebaseApp.getInstance().getOptions().getProjectId());
                            ServerManager.getInstance().uploadToken();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Nothing to do: all setup happens in initWithConfig.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void logEvent(String name, String action, String label, long value) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        // Unlike the Facebook tracker, value is only a bundle parameter here, with no separate
        // sum.
        bundle.putLong("value", value);
        try {
            analytics.logEvent(name, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String name) {
        try {
            // A null bundle logs the event with no parameters.
            analytics.logEvent(name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventParams(String event, Map<String, Object> data) {
        Bundle bundle = new Bundle();
        // Same type mapping as the Facebook tracker, but no value is pulled out as a price.
        for (java.util.Map.Entry<String, Object> entry : data.entrySet()) {
            Object object = entry.getValue();
            if (object instanceof String) {
                bundle.putString(entry.getKey(), (String) object);
            } else if (object instanceof Integer) {
                bundle.putInt(entry.getKey(), (int) object);
            } else if (object instanceof Long) {
                bundle.putLong(entry.getKey(), (long) object);
            } else if (object instanceof Double) {
                bundle.putDouble(entry.getKey(), (double) object);
            } else if (object instanceof Float) {
                bundle.putFloat(entry.getKey(), (float) object);
            } else {
                // Unsupported values are logged and left out, and the event is still sent with the
                // rest.
                SdkLog.log("Error: unsupported event: " + event + " with data " + entry.getKey() + " : " + object);
            }
        }
        try {
            analytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logSubscription(String itemId, String orderId, String currency, float price) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // The price is sent as a float parameter next to the currency code.
        params.putFloat(FirebaseAnalytics.Param.PRICE, price);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        analytics.logEvent(
                "subscribe", params);

    }

    @Override
    public void logPurchase(String itemId, float price, String currency) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putFloat(FirebaseAnalytics.Param.PRICE, price);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        analytics.logEvent(
                FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }

    @Override
    public void logAchievement(String achievementId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
        analytics.logEvent(
                FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
    }

    @Override
    public void logLevelUp(String level) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.LEVEL, level);
        analytics.logEvent(
                FirebaseAnalytics.Event.LEVEL_UP, params);
    }

    @Override
    public void logRating(float value) {
        Bundle params = new Bundle();
        // The rating is sent under the custom parameter star.
        params.putFloat("star", value);
        analytics.logEvent("rate", params);
    }

    /**
     * Same mapping as the Facebook tracker: 5 gives native, and any unlisted code such as 4 gives
     * "4".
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
    public void logAdClick(int adType, String platform, String place, String firstOpenTime) {
        Bundle bundle = new Bundle();
        bundle.putString("adType", adTypeName(adType));
        bundle.putString("tag", platform);
        bundle.putString("platform", place);
        bundle.putString("firstOpenTime", firstOpenTime);
        analytics.logEvent("click_ad", bundle);
    }

    @Override
    public void logAdImpression(int adType, String platform, String place, String firstOpenTime) {
        Bundle bundle = new Bundle();
        bundle.putString("adType", adTypeName(adType));
        bundle.putString("tag", platform);
        bundle.putString("platform", place);
        bundle.putString("firstOpenTime", firstOpenTime);
        analytics.logEvent("ad_impression", bundle);
    }

    @Override
    public void logCheckout(String currency, boolean storePrice, float price, String itemId) {
        Bundle params = new Bundle();
        // storePrice is sent as the boolean parameter valid.
        params.putBoolean("valid", storePrice);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putFloat(FirebaseAnalytics.Param.PRICE, price);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        analytics.logEvent(
                FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    @Override
    public void logTutorialComplete(String content) {
        Bundle params = new Bundle();
        params.putString("content", content);
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
    }

    @Override
    public void setUserProperty(String key, String val) {
        // The uid key sets the Analytics user ID. Every other key becomes a user property with
        // that name.
        if (key.equals("uid")) {
            analytics.setUserId(val);
        } else {
            analytics.setUserProperty(key, val);
        }
    }
}
