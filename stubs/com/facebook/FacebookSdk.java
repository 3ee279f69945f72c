/*
 * Stand-in for the Facebook SDK core (no Facebook servers or app here): it keeps its switches,
 * logs them under the tag "FacebookSdk" and runs each init callback on the main thread, at once
 * when it is called there.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    static final String TAG = "FacebookSdk";

    private static boolean debugEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        Log.i(TAG, "debug " + enabled);
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
        Log.i(TAG, "logging " + behavior);
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
        Log.i(TAG, "auto log app events " + enabled);
    }

    public static synchronized void sdkInitialize(Context context, final InitializeCallback callback) {
        // Unlike the SDK, which throws when no Facebook app ID is set in the manifest, this stub
        // reads and requires none.
        Log.i(TAG, "initialized for " + context.getPackageName() + " (debug " + debugEnabled
                + ", auto log " + autoLogAppEventsEnabled + ", logging " + loggingBehaviors + ")");
        if (callback != null && Looper.myLooper() == Looper.getMainLooper()) {
            callback.onInitialized();
        } else if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitialized();
                }
            });
        }
    }
}
