package com.android.client;

import com.android.common.SdkLog;
import com.support.google.ads.AdUnit;

/**
 * What the game hears of one ad request: extend it and override the callbacks wanted. The unit
 * forms of the load callbacks lead to the plain ones.
 */
public class AdListener implements AdUnit.AdShowListener, AdUnit.AdLoadListener {
    @Override
    public void onAdShow() {
        SdkLog.log("AdListener#show");
    }

    @Override
    public void onAdClosed() {
        SdkLog.log("AdListener#closed");
    }

    @Override
    public void onAdClicked() {
        SdkLog.log("AdListener#clicked");
    }

    @Override
    public void onAdShowFails() {
        SdkLog.log("AdListener#show fails");
    }

    @Override
    public void onAdReward(boolean successfulView) {
        SdkLog.log("AdListener#reward " + successfulView);
    }

    /**
     * The plain load callbacks belong to this class alone. Override these to hear loads.
     */
    public void onAdLoadSuccess() {
        SdkLog.log("AdListener#load success");
    }

    public void onAdLoadFails() {
        SdkLog.log("AdListener#load fails");
    }

    /**
     * These only forward, dropping the unit. An override here without super no longer reaches the
     * plain callbacks.
     */
    @Override
    public void onAdLoadSuccess(AdUnit unit) {
        onAdLoadSuccess();
    }

    @Override
    public void onAdLoadFails(AdUnit unit) {
        onAdLoadFails();
    }
}
