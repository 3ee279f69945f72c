/*
 * Stand-in for Facebook Audience Network (not part of this build): an interstitial. A load
 * completes on the main thread; show() puts it on a full-screen dialog (AdScreen) until that is
 * dismissed.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private Dialog screen;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load here succeeds on the main thread and sends no request, unlike Audience Network,
     * which fetches the ad from its servers and can call onError, for example with no fill.
     */
    public void loadAd() {
        Log.i(AdSettings.TAG, "interstitial load " + placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!isAdLoaded()) return false;
        Dialog dialog = AdScreen.show(context, "Interstitial ad " + placementId, new AdScreen.Callback() {
            @Override
            public void onClick() {
                if (listener != null) listener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void onDismiss() {
                screen = null;
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        if (dialog == null) {
            if (listener != null) listener.onError(this, new AdError(2001, "no activity to show in"));
            return false;
        }
        screen = dialog;
        loaded = false;
        Log.i(AdSettings.TAG, "interstitial shows " + placementId);
        if (listener != null) listener.onLoggingImpression(this);
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        if (screen != null) screen.dismiss();
    }
}
