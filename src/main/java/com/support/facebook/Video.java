/*
 * Loads and shows an Audience Network rewarded video for the BaseAd framework. load destroys any
 * previous ad, builds a RewardedVideoAd for the configured placement and reports the result to the
 * AdLoadListener. The loading flag blocks a second load until the error or loaded callback clears
 * it. show swaps in a listener that forwards click, impression, close, reward and error events to
 * the AdShowListener, then shows the ad. destroy releases the ad and resets both fields, so the
 * next load starts fresh.
 */
package com.support.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.common.SdkLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.support.google.AppConfig;
import com.support.google.ads.AdUnit;
import com.support.google.ads.BaseAd;

public class Video extends BaseAd {
    /**
     * Null before the first load and after destroy. Each load replaces it with a new object.
     */
    private RewardedVideoAd ad;
    /**
     * True from the start of a load until the load's error or success callback runs.
     */
    private boolean loading;

    @Override
    public void load(final AdUnit.AdLoadListener listener, boolean all) {
        // A call during an outstanding load returns without notifying its listener. That listener
        // gets no result from this call.
        if (this.loading) {
            return;
        }
        // The previous ad object is destroyed before it is replaced. Throwables there, Errors
        // included, are only printed so the new load still starts.
        if (ad != null) {
            try {
                ad.destroy();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        // context and platformUnit come from setup in init(Context, PlatformUnit), which must run
        // first.
        ad = new RewardedVideoAd(context, platformUnit.placementId);
        ad.setAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoClosed() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SdkLog.log("Video#fb error " + adError.getErrorCode() + " " + adError.getErrorMessage());
                listener.onAdLoadFails(Video.this);
                Video.this.loading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SdkLog.log("Video#fb success");
                listener.onAdLoadSuccess(Video.this);
                Video.this.loading = false;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        ad.loadAd();
        this.loading = true;
    }

    @Override
    public void show(final AdUnit.AdShowListener listener) {
        // ad must be non-null here, so show is valid only after load has created it. isReady also
        // guards against a null or invalidated ad.
        if (ad.isAdLoaded()) {
            // This replaces the load listener, so later load callbacks no longer reach the
            // AdLoadListener or clear loading.
            ad.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    listener.onAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    listener.onAdShow();
                }

                @Override
                public void onRewardedVideoClosed() {
                    listener.onAdClosed();
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // Completing the video is the only reward signal, and it is always reported as
                    // earned.
                    listener.onAdReward(true);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    listener.onAdShowFails();
                }
            });
            try {
                ad.show();
            } catch (Exception | Error e) {
                // A throwable from show() is reported as a show failure.
                e.printStackTrace();
                listener.onAdShowFails();
            }
        } else {
            listener.onAdShowFails();
        }
    }

    @Override
    public boolean isReady() {
        // Ready needs an ad object that has loaded and has not since been invalidated.
        return ad != null && ad.isAdLoaded() && !ad.isAdInvalidated();
    }

    @Override
    public void init(Context context, AppConfig.PlatformConfig.PlatformUnit unit) {
        super.init(context, unit);
        AdSettings.addTestDevice("0eee6121d9801baac6c4db69a9783dc9");
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            // Cleared so isReady() reports not ready and the next load builds a fresh object; a
            // load still outstanding will not call back, so it no longer blocks the next one.
            ad = null;
            loading = false;
        }
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }
}
