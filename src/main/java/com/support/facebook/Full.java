/*
 * Loads and shows a Facebook interstitial as an ad unit. load drops any earlier ad, builds a new
 * InterstitialAd for the placement and reports the result to the load listener. show installs a
 * listener that passes dismiss, click, impression and error on to the show listener. No loaded
 * flag is kept; readiness is read from the ad object each time.
 */
package com.support.facebook;


import com.android.common.SdkLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.support.google.ads.AdUnit;
import com.support.google.ads.BaseAd;

/**
 * Interstitial unit. loading is true from the load request until onError or onAdLoaded clears it.
 */
public class Full extends BaseAd {
    private InterstitialAd ad;
    private boolean loading;

    @Override
    public void load(final AdUnit.AdLoadListener listener, boolean all) {
        // A second load while a request is outstanding returns at once, and its listener is never
        // called; only the first listener hears the result.
        if (loading) {
            return;
        }
        // Any earlier ad is destroyed even if it is loaded, so reloading throws away a ready
        // interstitial.
        destroy();
        ad = new InterstitialAd(context, platformUnit.placementId);
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                SdkLog.log("Full#fb error " + adError.getErrorCode() + " " + adError.getErrorMessage());
                loading = false;
                listener.onAdLoadFails(Full.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SdkLog.log("Full#fb success");
                loading = false;
                // Nothing records the load here, because isReady asks the ad object itself.
                listener.onAdLoadSuccess(Full.this);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        loading = true;
        ad.loadAd();
    }

    @Override
    public void show(final AdUnit.AdShowListener listener) {
        // The load listener is replaced, so later callbacks reach only the show listener.
        if (isReady()) {
            ad.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    listener.onAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    listener.onAdShowFails();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    listener.onAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // onAdShow comes from the logged impression, not from the show() call, so a
                    // show that never logs an impression never reports onAdShow.
                    listener.onAdShow();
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
        // An ad that loaded but has since been invalidated counts as not ready, so show reports
        // onAdShowFails for it.
        return ad != null && ad.isAdLoaded() && !ad.isAdInvalidated();
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            // Cleared so isReady() reports not ready and the next load builds a fresh object.
            ad = null;
        }
    }
}
