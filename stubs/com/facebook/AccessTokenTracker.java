/*
 * Stand-in for the Facebook SDK's access token tracker (no Facebook servers or app here): a tracker
 * tracks from its creation until stopTracking, and hears each change of the current token on the
 * main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> trackers = new ArrayList<>();

    public AccessTokenTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken);

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    static void currentAccessTokenChanged(final AccessToken oldAccessToken, final AccessToken newAccessToken) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AccessTokenTracker> current;
                synchronized (trackers) {
                    current = new ArrayList<>(trackers);
                }
                for (AccessTokenTracker tracker : current) {
                    tracker.onCurrentAccessTokenChanged(oldAccessToken, newAccessToken);
                }
            }
        });
    }
}
