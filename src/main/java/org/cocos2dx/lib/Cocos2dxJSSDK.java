/*
 * Bridges a Cocos2d-x JavaScript game to the AndroidSdk client library. Static methods called from
 * script mostly forward straight to AndroidSdk, converting float coordinates to int and parsing
 * string arguments where needed. onCreate must run first: it stores the activity and registers the
 * payment, result, URL and user-center listeners, and until it runs jsCallback and toast do
 * nothing. Results flow back through listener callbacks, which format a call expression and hand
 * it to jsCallback; jsCallback evaluates it under the ivy.sdk object on the GL thread.
 * Notification data is kept in a static field until script asks for it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.PaymentSystemListener;
import com.android.client.SdkResultListener;
import com.android.client.UrlListener;
import com.android.client.UserCenterListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Cocos2dxJSSDK {

    /**
     * Ad type codes sent back to script as the second argument of each JsAdListener callback;
     * interstitial requests use 1 and rewarded videos use 2.
     */
    public static final int SDK_ADTYPE_INTERTITIAL = 1;
    public static final int SDK_ADTYPE_VIDEO = 2;
    public static final int SDK_ADTYPE_BANNER = 3;
    public static final int SDK_ADTYPE_ICON = 4;
    public static final int SDK_ADTYPE_NATIVE = 5;
    public static final int SDK_ADTYPE_GIFICON = 6;

    /**
     * Set by onCreate and read by jsCallback and toast; while it is null, both drop their work
     * without error.
     */
    private static Cocos2dxActivity cocos2dxActivity;
    /**
     * Holds the most recent payload from onReceiveNotificationData, overwritten by each new one;
     * getPushData returns null until one arrives.
     */
    private static String _pushData;

    public static String cacheUrl(String url) { return AndroidSdk.cacheUrl(url); }

    /**
     * Expiry days arrive as a string from script; a non-numeric value such as "7d" makes parseInt
     * throw, which is caught and logged, so no caching request is made in that case.
     */
    public static void cacheUrlWithTag(String expireDaysStr, String url) {
        try {
            AndroidSdk.cacheUrl(Integer.parseInt(expireDaysStr), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void closeBanner(String placementId) { AndroidSdk.closeBanner(placementId); }
    public static void closeDeliciousBannerAd() { AndroidSdk.closeDeliciousBannerAd(); }
    public static void closeDeliciousIconAd() { AndroidSdk.closeDeliciousIconAd(); }
    public static void closeIconAd() { }

    public static void closeNativeAd(String placementId) { AndroidSdk.hideNativeBanner(placementId); }

    public static void fetchFriends(boolean containsMe) { }
    public static void fetchScores() { }
    public static String friends() { return AndroidSdk.friends(); }

    public static String getConfig(int id) { return AndroidSdk.getConfig(id); }

    public static String getExtraData() { return AndroidSdk.getExtraData(); }

    public static String getPaymentDatas() { return "{}"; }

    public static String getPushData() {  return _pushData; }
    public static boolean getRemoteConfigBoolean(String key) { return AndroidSdk.getRemoteConfigBoolean(key); }
    public static double getRemoteConfigDouble(String key) { return AndroidSdk.getRemoteConfigDouble(key); }
    public static int getRemoteConfigInt(String key) { return AndroidSdk.getRemoteConfigInt(key); }
    public static long getRemoteConfigLong(String key) { return AndroidSdk.getRemoteConfigLong(key); }
    public static String getRemoteConfigString(String key) { return AndroidSdk.getRemoteConfigString(key); }
    public static boolean hasGdpr() { return AndroidSdk.hasGDPR(); }

    public static void hidePopupIconAds() { }

    public static void invite() { AndroidSdk.invite(); }

    public static boolean isAdsEnabled() { return true; }

    public static boolean isBannerAvailable(String placementId) { return AndroidSdk.hasBanner(placementId); }

    public static boolean isDeliciousAdAvailable() { return AndroidSdk.hasDeliciousAd(); }

    public static boolean isInterstitialAvailable(String placementId) { return AndroidSdk.hasFull(placementId); }

    public static boolean isLogin() { return AndroidSdk.isLogin(); }

    public static boolean isNativeAvailable(String placementId) { return AndroidSdk.hasNativeAd(placementId); }

    public static boolean isNetworkAvailable() { return AndroidSdk.isNetworkConnected(); }

    public static boolean isPushRegistered() { return true; }

    public static boolean isRewardVideoAvailable(String placementId) { return AndroidSdk.hasRewardAd(placementId); }

    public static void isSubscriptionActive() { }
    /**
     * Prefixes the expression with ivy.sdk., so "onPaymentSuccess(3)" becomes the script call
     * ivy.sdk.onPaymentSuccess(3). runOnGLThread queues the evaluation onto the renderer thread
     * rather than running it on the caller's thread. Any Throwable from evaluation is logged there
     * instead of escaping into that thread.
     */
    static void jsCallback(final String callback) {
        if (cocos2dxActivity != null) {
            cocos2dxActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("ivy.sdk.%s", callback));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Load outcomes reach script through a new JsAdListener tagged with this placement and type 1.
     */
    public static void loadInterstitialAd(String placementId) { AndroidSdk.loadFullAd(placementId, new JsAdListener(placementId, SDK_ADTYPE_INTERTITIAL)); }

    public static void loadNativeAd(String placementId) { }

    public static void loadRewardVideo(String placementId) { }

    public static void logEvent(String event) {
        AndroidSdk.track(event);
    }

    public static void logEvent(String event, String customData) {
        AndroidSdk.track(event, customData);
    }

    /**
     * The value is narrowed by a cast, so longs beyond int range wrap; for example 4294967297
     * becomes 1.
     */
    public static void logEvent(String event, String customData, String xData, long xValue) {
        AndroidSdk.track(event, customData, xData, (int) xValue);
    }

    /**
     * Null data tracks nothing.
     */
    public static void logEventWithData(String event, String data) {
        if (data != null) {
            String[] dataArray = data.split(",");
            Map<String, String> customData = new HashMap<>();
            // Stepping by two while i+1 is in range pairs keys with values and drops an odd
            // trailing entry: "level,3,mode" yields only level mapped to 3.
            for (int i = 0; i + 1 < dataArray.length; i += 2) {
                customData.put(dataArray[i], dataArray[i+1]);
            }

            AndroidSdk.track(event, data);
        }
    }

    public static void login() {
        AndroidSdk.login();
    }

    public static void logout() { AndroidSdk.logout(); }

    public static String me() { return AndroidSdk.me(); }
    public static String meFirstName() { return meName(); }
    /**
     * Each of the me* accessors fetches the profile JSON again and reads a single field. A missing
     * field, or text that does not parse as a JSON object, yields an empty string instead of an
     * exception.
     */
    public static String meId() {
        String me = AndroidSdk.me();
        try {
            JSONObject meObject = new JSONObject(me);
            return meObject.optString("id", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public static String meLastName() { return meName(); }
    public static String meName() {
        String me = AndroidSdk.me();
        try {
            JSONObject meObject = new JSONObject(me);
            return meObject.optString("name", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Same pattern as meId, reading the picture field.
     */
    public static String mePictureURL() {
        String me = AndroidSdk.me();
        try {
            JSONObject meObject = new JSONObject(me);
            return meObject.optString("picture", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AndroidSdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the activity before initializing the SDK, so jsCallback can reach script for any
     * listener call that follows. One JsSdkResultListener instance serves as the result, URL and
     * user-center listener, so all three event streams share its callbacks.
     */
    public static void onCreate(Cocos2dxActivity activity) {
        cocos2dxActivity = activity;
        AndroidSdk.Builder builder = new AndroidSdk.Builder();
        JsSdkResultListener sdkResultListener = new JsSdkResultListener();
        builder.setPaymentListener(new JsPaymentListener())
                .setSdkResultListener(sdkResultListener)
                .setUrlListener(sdkResultListener)
                .setUserCenterListener(sdkResultListener);

        AndroidSdk.onCreate(activity, builder);
    }

    /**
     * The SDK is shut down first, and the onDestroy() script call is only queued on the GL thread,
     * so it runs after this method has returned.
     */
    public static void onDestroy() {
        AndroidSdk.onDestroy();
        jsCallback("onDestroy()");
    }

    public static void onPause() {
        AndroidSdk.onPause();
    }

    public static void onQuit() {
        AndroidSdk.onQuit();
    }

    public static void onResume(Activity activity) {
        AndroidSdk.onResume(activity);
    }

    public static void onStart() {
        AndroidSdk.onStart();
    }

    public static void onStop() {
        AndroidSdk.onStop();
    }

    public static void pay(int productId) { AndroidSdk.pay(productId); }

    public static void query(int queryType) { AndroidSdk.query(queryType); }

    public static void rateInApp() { AndroidSdk.rateUs(); }

    public static void rateUs() { AndroidSdk.rateUs(); }

    public static void registerPush() { }

    public static void resetGdpr() { AndroidSdk.resetGDPR(); }

    public static void restorePayments() { }

    public static void setAdsEnable(boolean enabled) { }

    public static void share() { AndroidSdk.share(); }

    public static void shareContent(String title, String desc, String path) { AndroidSdk.share(); }

    public static void shareSheet(String title, String desc, String path) { AndroidSdk.share(); }

    public static void showBanner(String placementId, int align) { AndroidSdk.showBanner(placementId, align); }
    /**
     * Float position and size values from script are truncated toward zero before being passed on;
     * for example 10.9 becomes 10 and -0.5 becomes 0.
     */
    public static void showDeliciousBannerAd(float v, float v1, float v2, float v3, String placementId) { AndroidSdk.showDeliciousBannerAd((int)v,(int)v1,(int)v2,(int)v3,placementId); }
    public static void showDeliciousIconAd(float v, float v1, float v2, float v3, String placementId) { AndroidSdk.showDeliciousIconAd((int)v,(int)v1,(int)v2,(int)v3,placementId); }
    public static void showDeliciousInterstitialAd(String placementId) { AndroidSdk.showDeliciousVideoAd(placementId); }
    public static void showIconAd(float v, float v1, float v2) { }

    public static void showInterstitialAd(String placementId) { AndroidSdk.showFullAd(placementId, new JsAdListener(placementId, SDK_ADTYPE_INTERTITIAL)); }

    /**
     * Coordinates are truncated to int in the same way as in the delicious ad methods; the
     * transition string is passed through unchanged.
     */
    public static void showNativeAd(String placementId, float v, float v1, float v2, float v3, String transition) { AndroidSdk.showNativeBanner(placementId, (int)v, (int)v1, (int)v2, (int)v3, transition); }

    public static void showPopupIconAds() { }
    /**
     * Rewarded-video events carry type 2, so reward and close callbacks can be told apart from
     * interstitial ones that use the same placement.
     */
    public static void showRewardVideo(String placementId) { AndroidSdk.showRewardAd(placementId, new JsAdListener(placementId, SDK_ADTYPE_VIDEO)); }

    /**
     * A Toast has to be created on the UI thread, so the message is posted there; before onCreate
     * nothing is shown.
     */
    public static void toast(final String message) {
        if (cocos2dxActivity != null) {
            cocos2dxActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cocos2dxActivity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Maps billing events to script callbacks that carry the billing index, calling super first in
     * each override. A failure is reported to script as onPaymentFailure, and a valid payment
     * system as onPaymentReady(). System errors and price lists are passed only to super.
     */
    static class JsPaymentListener extends PaymentSystemListener {
        @Override
        public void onPaymentCanceled(int billingIndex) {
            super.onPaymentCanceled(billingIndex);
            // %d writes the index as a decimal integer; index 3 produces
            // ivy.sdk.onPaymentCanceled(3).
            jsCallback(String.format("onPaymentCanceled(%d)", billingIndex));

        }

        @Override
        public void onPaymentFail(int billingIndex) {
            super.onPaymentFail(billingIndex);
            jsCallback(String.format("onPaymentFailure(%d)", billingIndex));
        }

        @Override
        public void onPaymentSuccess(int billingIndex) {
            super.onPaymentSuccess(billingIndex);
            jsCallback(String.format("onPaymentSuccess(%d)", billingIndex));
        }

        @Override
        public void onPaymentSystemError(int code, String message) {
            super.onPaymentSystemError(code, message);
        }

        @Override
        public void onPaymentSystemValid() {
            super.onPaymentSystemValid();
            jsCallback("onPaymentReady()");
        }

        @Override
        public void onReceiveBillPrices(String salePrices) {
            super.onReceiveBillPrices(salePrices);
        }
    }

    /**
     * Login results, notification data and URL caching outcomes are forwarded or stored. A
     * successful login becomes snsLoginSuccess() and a failed one becomes snsLoginFailure().
     */
    static class JsSdkResultListener implements SdkResultListener, UrlListener, UserCenterListener {
        @Override
        public void onInitialized() {

        }

        @Override
        public void onReceiveLikeResult(boolean success) {

        }

        @Override
        public void onReceiveInviteResult(boolean success) {

        }

        @Override
        public void onReceiveLoginResult(boolean success) {
            jsCallback(success ? "snsLoginSuccess()" : "snsLoginFailure()");
        }

        @Override
        public void onReceiveChallengeResult(int code) {

        }

        @Override
        public void onReceiveNotificationData(String data) {
            // Stored rather than forwarded; script retrieves it later through getPushData, and
            // only the latest payload is kept.
            _pushData = data;
        }

        @Override
        public void onReceiveServerExtra(String extra) {

        }

        @Override
        public void onReceiveFriends(String friends) {

        }

        @Override
        public void onSuccess(int expireDays, String url) {
            // escape for embedding in a single-quoted JS string
            String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
            // For example, the url a'b with 30 days evaluates ivy.sdk.cacheUrlSuccess(30, 'a\'b').
            jsCallback(String.format("cacheUrlSuccess(%d, '%s')", expireDays, safeUrl));
        }

        @Override
        public void onFailure(int expireDays) {
            // Only the expiry days are reported on failure; script must match them against its own
            // pending request.
            jsCallback(String.format("cacheUrlFailure(%d)", expireDays));
        }
    }

    /**
     * Each load or show call creates a fresh instance, so every event carries the placement and
     * type it was created with. For example, a rewarded video at "main" closes as
     * ivy.sdk.onAdClosed('main', 2).
     */
    static class JsAdListener extends AdListener {
        private int adType;
        private String placementId;

        /**
         * The placement is later quoted into script text with single quotes exactly as given.
         */
        public JsAdListener(String placementId, int adType) {
            this.placementId = placementId;
            this.adType = adType;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            jsCallback(String.format("onAdClicked('%s', %d)", placementId, adType));
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            jsCallback(String.format("onAdClosed('%s', %d)", placementId, adType));
        }

        @Override
        public void onAdLoadFails() {
            super.onAdLoadFails();
            jsCallback(String.format("onAdLoadFails('%s', %d)", placementId, adType));
        }

        @Override
        public void onAdLoadSuccess() {
            super.onAdLoadSuccess();
            jsCallback(String.format("onAdLoadSuccess('%s', %d)", placementId, adType));
        }

        @Override
        public void onAdReward(boolean rewarded) {
            super.onAdReward(rewarded);
            // %b writes the flag as the literal true or false, so script receives a boolean, as in
            // onAdReward('main', 2, true).
            jsCallback(String.format("onAdReward('%s', %d, %b)", placementId, adType, rewarded));
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            jsCallback(String.format("onAdShow('%s', %d)", placementId, adType));
        }

        @Override
        public void onAdShowFails() {
            super.onAdShowFails();
            // Reports a failed show separately from a failed load, so script can tell
            // onAdShowFails from onAdLoadFails for the same placement.
            jsCallback(String.format("onAdShowFails('%s', %d)", placementId, adType));
        }
    }
}
