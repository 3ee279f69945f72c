/*
 * Stand-in for Facebook Audience Network (not part of this build): a rewarded video. A load
 * completes on the main thread; the video plays for VIDEO_MILLIS on a full-screen dialog
 * (AdScreen) and completes unless the dialog is dismissed first.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedVideoAd implements Ad {
    public static final long VIDEO_MILLIS = 3000;

    private final Context context;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private Dialog screen;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load here succeeds on the main thread and sends no request, unlike Audience Network,
     * which fetches the ad from its servers and can report onError.
     */
    public void loadAd() {
        Log.i(AdSettings.TAG, "video load " + placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public boolean show() {
        if (!isAdLoaded()) return false;
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                Log.i(AdSettings.TAG, "video completed " + placementId);
                if (listener != null) listener.onRewardedVideoCompleted();
            }
        };
        Dialog dialog = AdScreen.show(context, "Video ad " + placementId, new AdScreen.Callback() {
            @Override
            public void onClick() {
                if (listener != null) listener.onAdClicked(RewardedVideoAd.this);
            }

            @Override
            public void onDismiss() {
                handler.removeCallbacks(completion);
                screen = null;
                if (listener != null) listener.onRewardedVideoClosed();
            }
        });
        if (dialog == null) {
            if (listener != null) listener.onError(this, new AdError(2001, "no activity to show in"));
            return false;
        }
        screen = dialog;
        loaded = false;
        Log.i(AdSettings.TAG, "video shows " + placementId);
        if (listener != null) listener.onLoggingImpression(this);
        // No video plays here, only a VIDEO_MILLIS timer; if the dialog is dismissed before the
        // timer fires, the completion is cancelled.
        handler.postDelayed(completion, VIDEO_MILLIS);
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        if (screen != null) screen.dismiss();
    }
}
