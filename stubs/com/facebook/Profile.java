/*
 * Stand-in for the Facebook SDK's user profile (no Facebook servers or app here): there is no
 * profile until a test's own call sets one with setCurrentProfile, and none can be fetched.
 */
package com.facebook;

import android.net.Uri;
import android.util.Log;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri pictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
        Log.i(FacebookSdk.TAG, "current profile " + (profile == null ? null : profile.id));
    }

    /**
     * Without a token there is nobody to have a profile; with one, fetching needs the graph server,
     * which is not here, so the current profile stays.
     */
    public static void fetchProfileForCurrentAccessToken() {
        if (AccessToken.getCurrentAccessToken() == null) {
            setCurrentProfile(null);
        } else {
            Log.i(FacebookSdk.TAG, "profile fetch skipped: no graph server here");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        // This stub extends the URI given at construction, unlike the SDK, which builds the
        // picture address from the user ID.
        return pictureUri.buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
