/*
 * Stand-in for Firebase Analytics (no Firebase here): each event, with its name and parameters
 * sorted by key, and each user id or property goes to the Android log under the tag
 * "FirebaseAnalytics", while collection is enabled.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            FirebaseApp.initializeApp(context);
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Kept only in memory, so each new process starts with collection enabled; the real setting is
     * persisted across app sessions.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Accepts any event name and any number of parameters, whereas real Firebase Analytics rejects
     * names longer than 40 characters or not made of letters, digits and underscores.
     */
    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        log("logEvent " + name + " " + values);
    }

    public void setUserId(String id) {
        log("setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        log("setUserProperty " + name + "=" + value);
    }

    private void log(String text) {
        if (collectionEnabled) {
            Log.i(TAG, text);
        }
    }

    public static class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String LEVEL = "level";
        public static final String PRICE = "price";
        public static final String TRANSACTION_ID = "transaction_id";
    }

    public static class Event {
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
    }
}
