/*
 * Stand-in for Facebook Audience Network (not part of this build): the callbacks of an
 * interstitial.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    /**
     * This stub lacks onInterstitialDisplayed, which the Audience Network listener also has and
     * calls when the ad shows.
     */
    void onInterstitialDismissed(Ad ad);
}
