/*
 * Adds rating, ad, purchase, subscription, checkout and game progress events to BaseTracker. The
 * manager casts the firebase, facebook and appsflyer trackers to this type and forwards each of
 * these calls to a subset of them.
 */
package com.support.google.analytics;

public interface ExtendedTracker extends BaseTracker {
    public void logRating(float stars);

    public void logAdClick(int adType, String platform, String place, String firstOpenTime);

    public void logPurchase(String itemId, float price, String currency);
    public void logSubscription(String itemId, String orderId, String currency, float price);

    public void logCheckout(String currency, boolean storePrice, float price, String itemId);
    public void logAdImpression(int adType, String platform, String place, String firstOpenTime);
    public void logAchievement(String achievementId);
    public void logLevelUp(String level);

    public void logTutorialComplete(String tutorial);
}
