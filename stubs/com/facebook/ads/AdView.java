/*
 * Stand-in for Facebook Audience Network (not part of this build): a banner, a plain view that
 * shows a line of text. A load completes on the main thread; a tap is the ad's click and being
 * put on screen while loaded its impression.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * This stub takes no AdSize, unlike the Audience Network AdView, whose constructor also takes
     * one.
     */
    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setText("Banner ad " + placementId);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) listener.onAdClicked(AdView.this);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(AdSettings.TAG, "banner load " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) listener.onLoggingImpression(this);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
