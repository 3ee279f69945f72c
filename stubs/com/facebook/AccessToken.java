/*
 * Stand-in for the Facebook SDK's access token (no Facebook servers or app here): there is no
 * current token, so nobody is signed in, until a test's own call sets one with
 * setCurrentAccessToken. Trackers hear of each change.
 */
package com.facebook;

import android.util.Log;

import java.util.Date;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;
    private final Date expires;

    public AccessToken(String userId, Date expires) {
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Unlike the Facebook SDK, which also caches the current token on the device, this stub keeps
     * it only in memory, so it is gone when the process restarts.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken;
        synchronized (AccessToken.class) {
            oldAccessToken = currentAccessToken;
            currentAccessToken = accessToken;
        }
        if (oldAccessToken != accessToken) {
            Log.i(FacebookSdk.TAG, "current access token " + accessToken);
            AccessTokenTracker.currentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    /**
     * Refreshing needs the graph server, which is not here: the current token stays as it is.
     */
    public static void refreshCurrentAccessTokenAsync() {
        Log.i(FacebookSdk.TAG, "token refresh skipped: no graph server here; current " + getCurrentAccessToken());
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken user " + userId + ", expires " + expires + "}";
    }
}
