package com.support.facebook;

import android.view.View;

import com.android.common.SdkLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.support.google.ads.AdUnit;
import com.support.google.ads.BannerAd;
import com.support.google.ads.BaseAd;

/**
 * Banner unit. BannerAd places its view; a loaded banner stays ready and can be shown again.
 */
public class Banner extends BaseAd implements BannerAd.BannerUnit {
    private AdView view;
    private boolean loading;
    private boolean loaded;
    private AdUnit.AdShowListener showListener;

    @Override
    public void load(final AdUnit.AdLoadListener listener, boolean all) {
        // While a request is outstanding, the call returns without notifying the listener.
        if (loading) {
            return;
        }
        destroy();
        view = new AdView(context, platformUnit.placementId);
        view.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                SdkLog.log("Banner#fb error " + adError.getErrorCode() + " " + adError.getErrorMessage());
                loading = false;
                listener.onAdLoadFails(Banner.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                SdkLog.log("Banner#fb success");
                loading = false;
                loaded = true;
                listener.onAdLoadSuccess(Banner.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (showListener != null)
                    showListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        loading = true;
        view.loadAd();
    }

    /**
     * The show itself is BannerAd placing the view: this tells it whether there is one to place,
     * and keeps the listener for the clicks.
     */
    @Override
    public void show(AdUnit.AdShowListener listener) {
        if (isReady()) {
            showListener = listener;
            listener.onAdShow();
        } else {
            listener.onAdShowFails();
        }
    }

    @Override
    public boolean isReady() {
        return view != null && loaded;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void destroy() {
        if (view != null) {
            view.destroy();
            // Cleared so isReady() reports not ready and the next load builds a fresh view.
            view = null;
            loaded = false;
            showListener = null;
        }
    }
}
