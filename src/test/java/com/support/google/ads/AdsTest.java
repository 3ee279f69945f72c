/*
 * Tests ad placements. Banners are attached to and removed from the content view. Full and reward
 * ads show as dialogs, where a tap on the ad view clicks and a dismissal closes. Their events
 * reach the AdListener, the builder's AdEventListener, script lines under Cocos2dxJS, log lines
 * under Sdk, and server action reports. The tests also cover the back-home ad, the back-press
 * rules, and consent. FullAd's loading is driven with a stub AdUnit whose load callbacks the test
 * fires by hand, either one unit after another or all at once.
 */
package com.support.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.android.client.AdEventListener;
import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.SdkTestSupport;
import com.support.google.AppConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJSSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Every listener and the event listener write here, and tests compare the whole list as a
     * string.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each call makes a new listener, but all of them share heard, so their entries interleave in
     * call order.
     */
    private AdListener recorder() {
        return new AdListener() {
            public void onAdShow() { heard.add("show"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdClicked() { heard.add("clicked"); }
            public void onAdShowFails() { heard.add("show fails"); }
            public void onAdReward(boolean b) { heard.add("reward " + b); }
            public void onAdLoadSuccess() { heard.add("loaded"); }
            public void onAdLoadFails() { heard.add("load fails"); }
        };
    }

    /** The ad on screen: its tap clicks, its dismissal closes. */
    private static Dialog screen() {
        // A dismissed dialog still comes back from getLatestDialog, so it is ignored unless it is
        // showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static void click(Dialog d) {
        ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    /**
     * Reads the ShadowLog messages logged under the given tag.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    @Test
    public void bannerShowsClosesAndIsHandedBack() {
        Activity game = SdkTestSupport.startGame();
        assertTrue(AndroidSdk.hasBanner("default"));
        AndroidSdk.showBanner("default", Gravity.TOP);
        SdkTestSupport.settle();
        // The same view is handed back across shows, as the assertSame after the second show
        // proves.
        View banner = AndroidSdk.getBannerView("default");
        assertSame(game.findViewById(android.R.id.content), banner.getParent());
        AndroidSdk.closeBanner("default");
        SdkTestSupport.settle();
        assertNull(banner.getParent());
        AndroidSdk.showBanner("default", Gravity.BOTTOM, 300);
        SdkTestSupport.settle();
        assertSame(game.findViewById(android.R.id.content), banner.getParent());
        // Removal happens at once, with no settle.
        AndroidSdk.destroyBannerView("default", AndroidSdk.getBannerView("default"));
        assertNull(banner.getParent());
        assertFalse(AndroidSdk.hasBanner("nope"));
    }

    @Test
    public void fullShowsAndItsEventsReachTheBuildersListenerAnalyticsAndServer() {
        SdkTestSupport.startGame(new AndroidSdk.Builder().setAdEventListener(new AdEventListener() {
            public void onAdShow(String platform, String place, int type) { heard.add("event show " + platform + " " + place + " " + type); }
            public void onAdClicked(String platform, String place, int type) { heard.add("event click " + platform + " " + place + " " + type); }
        }));
        assertTrue(AndroidSdk.hasFull("default"));
        AndroidSdk.showFullAdAsActivity("default");
        SdkTestSupport.settle();
        // Shown as an activity, the ad opens no dialog.
        assertNull(screen());
        AndroidSdk.showFullAd("default", recorder());
        SdkTestSupport.settle();
        // Cleared after the show, so the action checked below comes from the click.
        SdkTestSupport.server().clear();
        click(screen());
        screen().dismiss();
        SdkTestSupport.settle();
        // The event listener hears show and click before the AdListener does; closed has no event,
        // and type 1 is the full ad.
        assertEquals("[event show facebook default 1, show, event click facebook default 1, clicked, closed]", heard.toString());
        assertTrue(SdkTestSupport.server().requests("/action").toString().contains("clickInterstitial"));
        heard.clear();
        AndroidSdk.loadFullAd("default", recorder());
        AndroidSdk.loadFullAd("nope", recorder());
        AndroidSdk.showFullAd("nope", recorder());
        SdkTestSupport.settle();
        // The unknown place fails to load and fails to show, with no dialog opened.
        assertEquals("[loaded, load fails, show fails]", heard.toString());
    }

    @Test
    public void rewardVideoAndScriptCallbacksWithTheDefaultEventListener() {
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        SdkTestSupport.server();
        Cocos2dxJSSDK.onCreate(game);
        Cocos2dxJSSDK.onResume(game);
        SdkTestSupport.settle();
        assertTrue(Cocos2dxJSSDK.isRewardVideoAvailable("default"));
        Cocos2dxJSSDK.showRewardVideo("default");
        SdkTestSupport.settle();
        // Dismissing the reward video rewards with true and then closes, as the script lines show
        // with type 2.
        screen().dismiss();
        Cocos2dxJSSDK.loadInterstitialAd("default");
        Cocos2dxJSSDK.loadInterstitialAd("nope");
        Cocos2dxJSSDK.showInterstitialAd("nope");
        SdkTestSupport.settle();
        Cocos2dxJSSDK.showInterstitialAd("default");
        SdkTestSupport.settle();
        // Clicked but never dismissed, so no close line follows.
        click(screen());
        SdkTestSupport.settle();
        assertEquals("[ivy.sdk.onAdShow('default', 2), ivy.sdk.onAdReward('default', 2, true), ivy.sdk.onAdClosed('default', 2),"
                + " ivy.sdk.onAdLoadSuccess('default', 1), ivy.sdk.onAdLoadFails('nope', 1), ivy.sdk.onAdShowFails('nope', 1),"
                + " ivy.sdk.onAdShow('default', 1), ivy.sdk.onAdClicked('default', 1)]", logs("Cocos2dxJS").toString());
        // With no event listener given, events are logged under the Sdk tag.
        assertTrue(logs("Sdk").contains("AdEvent#show facebook default 2"));
        assertTrue(logs("Sdk").contains("AdEvent#click facebook default 1"));
    }

    @Test
    public void backHomeAdShowsOnReturnButNotOnReturnFromAnAd() {
        Activity game = SdkTestSupport.startGame();
        AndroidSdk.setBackHomeAd("default");
        AndroidSdk.showFullAd("default");
        SdkTestSupport.settle();
        // The pause and resume that follow are a return from this ad, so no back-home ad appears.
        screen().dismiss();
        AndroidSdk.onPause();
        AndroidSdk.onResume(game);
        SdkTestSupport.settle();
        assertNull(screen());
        AndroidSdk.onPause();
        AndroidSdk.onResume(game);
        SdkTestSupport.settle();
        // The next plain return shows the back-home ad.
        assertNotNull(screen());
    }

    @Test
    public void consentIsGivenOnResumeAndResetUntilTheNext() {
        Activity game = SdkTestSupport.startGame();
        assertTrue(AndroidSdk.hasGDPR());
        // Cleared until the next onResume.
        AndroidSdk.resetGDPR();
        SdkTestSupport.settle();
        assertFalse(AndroidSdk.hasGDPR());
        AndroidSdk.onResume(game);
        // onResume gives consent at once, with no settle.
        assertTrue(AndroidSdk.hasGDPR());
    }

    /** A unit whose loads the test answers. */
    static class Unit implements AdUnit {
        /**
         * The listener of the latest load, which the test fires to end that load.
         */
        AdLoadListener pending;
        int loads;
        /**
         * Never ready, so only the fired callbacks decide a load.
         */
        public boolean isReady() { return false; }
        public void load(AdLoadListener l, boolean all) { loads++; pending = l; }
        public void show(AdShowListener l) { }
        public void destroy() { }
        public void setConsent(ConsentManager c) { }
        public void logImpression() { }
        public void logClick() { }
    }

    private FullAd place(boolean all, Unit... units) {
        FullAd ad = FullAd.create("rules");
        // false loads the units one after another, and true loads them all at once.
        ad.prefetchAll = all;
        // Units are tried in the order they are added.
        for (Unit u : units) ad.platforms.add(u);
        return ad;
    }

    @Test
    public void sequentialLoadingTriesOneUnitAfterAnotherAndRefusesASecondPass() {
        Unit a = new Unit(), b = new Unit();
        FullAd ad = place(false, a, b);
        ad.load(recorder());
        // A load while one is still running is refused at once with load fails.
        ad.load(recorder());
        assertEquals("[load fails]", heard.toString());
        // Only the first unit is asked until it fails.
        assertEquals(0, b.loads);
        a.pending.onAdLoadFails(a);
        b.pending.onAdLoadFails(b);
        // The pass reports failure only after its last unit fails.
        assertEquals("[load fails, load fails]", heard.toString());
        ad.load(recorder());
        a.pending.onAdLoadSuccess(a);
        // A new pass starts again from the first unit, and its success ends the pass before b is
        // asked.
        assertEquals(2, a.loads);
        assertEquals(1, b.loads);
        assertEquals("[load fails, load fails, loaded]", heard.toString());
    }

    @Test
    public void allAtOnceLoadingReportsTheFirstSuccessOrTheLastFailure() {
        Unit a = new Unit(), b = new Unit();
        FullAd ad = place(true, a, b);
        ad.load(recorder());
        // Both units are asked at once.
        assertEquals(1, b.loads);
        b.pending.onAdLoadSuccess(b);
        // The first success reports loaded, and the later success adds nothing.
        a.pending.onAdLoadSuccess(a);
        ad.load(recorder());
        a.pending.onAdLoadFails(a);
        // One failure is not reported while another unit is still loading.
        assertEquals("[loaded]", heard.toString());
        b.pending.onAdLoadFails(b);
        // The last failure reports load fails.
        assertEquals("[loaded, load fails]", heard.toString());
    }

    @Test
    public void aVideoDestroyedWhileLoadingLoadsAgain() {
        AppConfig.PlatformConfig.PlatformUnit config = new AppConfig.PlatformConfig.PlatformUnit();
        config.platform = "facebook";
        config.placementId = "video-2";
        // A reward-video unit (type 2) built straight from a platform config.
        AdUnit video = BaseAd.create("Video", "default", 2, RuntimeEnvironment.getApplication(), config);
        AdUnit.AdLoadListener listener = new AdUnit.AdLoadListener() {
            public void onAdLoadSuccess(AdUnit unit) { heard.add("loaded"); }
            public void onAdLoadFails(AdUnit unit) { heard.add("load fails"); }
        };
        video.load(listener, false);
        video.destroy();
        video.load(listener, false);
        SdkTestSupport.settle();
        // Only one loaded reaches the listener: the load cut short by destroy reports nothing, and
        // the second load succeeds.
        assertEquals("[loaded]", heard.toString());
    }

    @Test
    public void exitOnBackFinishesOnceAndABackWithoutLeavingDoesNothing() {
        Activity game = SdkTestSupport.startGame();
        AndroidSdk.setBackHomeAd("default");
        AdManager.getInstance().setAutoShow(true);
        // With auto show and a back-home ad set, this back press shows no ad.
        AdManager.getInstance().onBackPressed(game);
        SdkTestSupport.settle();
        assertNull(screen());
        AdManager.getInstance().setExitOnBack(true);
        AdManager.getInstance().onBackPressed(game);
        // With exit on back set, a back press finishes the game.
        assertTrue(game.isFinishing());
        AdManager.getInstance().markBackPending();
        AdManager.getInstance().onBackPressed(game);
        SdkTestSupport.settle();
        // After markBackPending, the next back press shows the back-home ad.
        assertNotNull(screen());
    }
}
