package com.android.client;

import com.android.common.SdkLog;

/**
 * Hears every ad shown and clicked, whoever asked for it: set one on the Builder. type is the ad
 * type: 1 interstitial, 2 rewarded video, 3 banner, 5 native.
 */
public class AdEventListener {
    /**
     * These defaults only write to the SDK log. A subclass overrides the ones it needs.
     */
    public void onAdShow(String platform, String place, int type) {
        SdkLog.log("AdEvent#show " + platform + " " + place + " " + type);
    }

    public void onAdClicked(String platform, String place, int type) {
        SdkLog.log("AdEvent#click " + platform + " " + place + " " + type);
    }
}
