package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.support.google.ads.AdManager;
import com.support.google.ads.NativeAd;

/**
 * Ad part of AndroidSdk: the activity lifecycle drives AdManager from here.
 */
public class ModuleAds {

    /**
     * The first call starts the ads once a process; each activity (re)created then rebuilds every
     * unit against it, video included.
     */
    public static void onCreate(Context context) {
        AdManager.getInstance().initOnce(context);
        // Only an Activity rebuilds the units. An Application context just starts the ads.
        if (context instanceof Activity) {
            AdManager.getInstance().loadAds(context, true);
        }
    }

    public static void onStart() {
        AdManager.getInstance().onStart();
    }

    public static void onStop() {
        AdManager.getInstance().onStop();
    }

    /**
     * The game leaves the front: when it comes back, onResume shows the back-home ad, unless an ad
     * shown in between is what the game came back from.
     */
    public static void onPause() {
        AdManager.getInstance().markBackPending();
    }

    public static void onResume(Activity activity) {
        // The units resume before the back check on every resume. The mark set in onPause is what
        // lets the back-home ad show.
        AdManager.getInstance().onResumeAds(activity);
        AdManager.getInstance().onBackPressed(activity);
    }

    /**
     * Every request code goes to AdManager, whoever made the request.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AdManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The waiting native ad in a new view of layout, null when none waits.
     */
    public static View peekNativeAdViewWithLayout(String spaceLabel, int layout, ClientNativeAd.NativeAdClickListener listener) {
        // Each call builds a new view of the waiting ad.
        return AdManager.getInstance().getNativeView(spaceLabel, 1, new NativeAd.NativeAdOptions(layout, listener));
    }

    /**
     * These forward to ClientNativeAd. Show and hide happen later on the main thread, so a show's
     * return only tells whether an ad waited.
     */
    public static View peekNativeAdScrollViewWithLayout(String spaceLabel, int count, int layout, int scrollView, ClientNativeAd.NativeAdClickListener listener, ClientNativeAd.NativeAdScrollListener scrollListener) {
        return ClientNativeAd.peekScrollView(spaceLabel, count, layout, scrollView, listener, scrollListener);
    }

    public static void showNativeAdScrollView(String spaceLabel, int position, int offset) {
        ClientNativeAd.showScrollView(spaceLabel, position, offset);
    }

    public static void hideNativeAdScrollView(String spaceLabel) {
        ClientNativeAd.hideScrollView(spaceLabel);
    }

    public static String showNativeAd(String spaceLabel) {
        return ClientNativeAd.showNativeAd(spaceLabel);
    }

    public static void closeNativeAd(String spaceLabel) {
        ClientNativeAd.closeNativeAd(spaceLabel);
    }

    public static void clickNativeAd(String spaceLabel) {
        ClientNativeAd.clickNativeAd(spaceLabel);
    }

    public static boolean showNativeBanner(String spaceLabel, String layout, int offsetTop, int position) {
        return ClientNativeAd.showBanner(spaceLabel, layout, offsetTop, position);
    }

    public static boolean showNativeBanner(String spaceLabel, int layout, int offsetTop, int w, int h, String em) {
        return ClientNativeAd.showBanner(spaceLabel, layout, offsetTop, w, h, em);
    }

    public static void hideNativeBanner(String spaceLabel) {
        ClientNativeAd.hideBanner(spaceLabel);
    }

    /**
     * The listener hears a view of layout with the waiting ad, else with the ad of a new load.
     */
    public static void loadNativeAd(String spaceLabel, int layout, ClientNativeAd.NativeAdLoadListener listener, ClientNativeAd.NativeAdClickListener click) {
        AdManager.getInstance().loadNativeAd(spaceLabel, 1, listener, new NativeAd.NativeAdOptions(layout, click));
    }

    /**
     * Like loadNativeAd, with the next ad bound into view.
     */
    public static void reLoadNativeAd(String spaceLabel, View view, ClientNativeAd.NativeAdLoadListener listener, ClientNativeAd.NativeAdClickListener click) {
        // Layout is 0 because the ad goes into the given view.
        AdManager.getInstance().loadNativeAdWithView(spaceLabel, view, listener, new NativeAd.NativeAdOptions(0, click));
    }
}
