/*
 * Stand-in for Facebook app events (no Facebook servers here): each event with its name, value and
 * parameters (sorted by key), each purchase, the user id and app activations go to the Android log
 * under the tag "AppEventsLogger". User properties are a graph request, which fails here.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public enum FlushBehavior {
        AUTO
    }

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /**
     * Only logged. The real SDK uses this to decide when queued events are sent to Facebook, and
     * nothing is ever sent here.
     */
    public static void setFlushBehavior(FlushBehavior behavior) {
        Log.i(TAG, "flush " + behavior);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    /**
     * A logger whose events go to the given app id.
     */
    public static AppEventsLogger newLogger(Context context, String appId) {
        Log.i(TAG, "logger for " + appId + " in " + context.getPackageName());
        return new AppEventsLogger(appId);
    }

    public static void setUserID(String userId) {
        Log.i(TAG, "setUserID " + userId);
    }

    /**
     * Updates the user's properties through a graph request; the callback gets its response.
     */
    public static void updateUserProperties(Bundle properties, GraphRequest.Callback callback) {
        Log.i(TAG, "updateUserProperties " + sorted(properties));
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/user_properties");
        request.setParameters(properties);
        request.setCallback(callback);
        request.executeAsync();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName + " app=" + appId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + sorted(parameters) + " app=" + appId);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " value=" + valueToSum + " " + sorted(parameters) + " app=" + appId);
    }

    /**
     * Logs a purchase of the amount in the currency.
     */
    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase " + amount + " " + currency.getCurrencyCode() + " " + sorted(parameters) + " app=" + appId);
    }

    private static Map<String, Object> sorted(Bundle bundle) {
        Map<String, Object> values = new TreeMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                values.put(key, bundle.get(key));
            }
        }
        return values;
    }
}
