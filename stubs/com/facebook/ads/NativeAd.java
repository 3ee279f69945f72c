/*
 * Stand-in for Facebook Audience Network (not part of this build): a native ad, whose details the
 * game draws. There are no ad servers here: a load gets the details last given to fill(), and
 * reports "no fill" when none were given (noFill()). A load completes on the main thread; a tap on
 * the registered view (or performClick) is the ad's click, and that view on screen its impression.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class NativeAd implements Ad {
    private static String[] fillTexts;
    private static float fillRating;

    private final String placementId;
    private AdListener listener;
    private String[] texts;
    private float rating;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressionLogged;
    private View view;
    private View.OnAttachStateChangeListener attachListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * The details the loads after this call get.
     */
    public static synchronized void fill(String title, String body, String callToAction, String iconUrl, String coverUrl, float rating) {
        fillTexts = new String[]{title, body, callToAction, iconUrl, coverUrl};
        fillRating = rating;
    }

    public static synchronized void noFill() {
        fillTexts = null;
    }

    private static synchronized String[] filled() {
        return fillTexts;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(AdSettings.TAG, "native load " + placementId);
        final String[] given = filled();
        final float givenRating = fillRating;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (given == null) {
                    if (listener != null) listener.onError(NativeAd.this, new AdError(1001, "No fill"));
                    return;
                }
                texts = given;
                rating = givenRating;
                loaded = true;
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public String getTitle() {
        return texts[0];
    }

    public String getBody() {
        return texts[1];
    }

    public String getCallToAction() {
        return texts[2];
    }

    public String getIconUrl() {
        return texts[3];
    }

    public String getCoverUrl() {
        return texts[4];
    }

    public float getRating() {
        return rating;
    }

    /**
     * Replaces the view registered before.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                logImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(attachListener);
        if (view.getWindowToken() != null) logImpression();
    }

    private void logImpression() {
        if (isAdLoaded() && !impressionLogged) {
            impressionLogged = true;
            Log.i(AdSettings.TAG, "native impression " + placementId);
            if (listener != null) listener.onLoggingImpression(this);
        }
    }

    public void performClick() {
        if (!isAdLoaded()) return;
        Log.i(AdSettings.TAG, "native click " + placementId);
        if (listener != null) listener.onAdClicked(this);
    }

    private void unregisterView() {
        if (view != null) {
            view.setOnClickListener(null);
            view.removeOnAttachStateChangeListener(attachListener);
            view = null;
        }
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }
}
