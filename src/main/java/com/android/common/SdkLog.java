package com.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log. Lines go to the Android log under the tag "Sdk"; debug() tells whether the host
 * app is a debuggable build, which turns on the extra diagnostics of the trackers.
 */
public class SdkLog {
    private static final String TAG = "Sdk";
    private static boolean debug;

    /**
     * Must run before debug() is read; until then debug() answers false.
     */
    public static void setDebug(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean debug() {
        return debug;
    }

    public static void log(String message) {
        // valueOf turns a null message into "null", because Log.d would throw on null.
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Called when the app may be about to go away: pushes out what the log streams still buffer.
     */
    public static void flush() {
        System.out.flush();
        System.err.flush();
    }
}
