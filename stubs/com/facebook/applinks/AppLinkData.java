/*
 * Stand-in for Facebook app links (no Facebook servers here): the lookup of an install's deferred
 * app link finds none, so the handler gets null, on the main thread. The lookup goes to the Android
 * log under the tag "AppLinkData".
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    /**
     * Looks up the deferred app link of this install.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        Log.i("AppLinkData", "deferred app link for " + context.getPackageName() + ": none");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(null);
            }
        });
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
