/*
 * Stand-in for Facebook Audience Network (not part of this build): addTestDevice marks a device as
 * a test device; the stand-in keeps the hashes and logs them.
 */
package com.facebook.ads;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    static final String TAG = "FBAudienceNetwork";
    private static final Set<String> testDevices = new HashSet<>();

    public static synchronized void addTestDevice(String deviceHash) {
        if (testDevices.add(deviceHash))
            Log.i(TAG, "test device " + deviceHash);
    }
}
