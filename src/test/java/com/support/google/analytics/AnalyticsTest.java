/*
 * Checks that the SDK's analytics calls, made through AndroidSdk and through the Cocos2dx script
 * bridge, turn into the expected calls on each tracker. It reads those calls back from
 * Robolectric's captured log under each tracker's tag. Each test starts the game and then clears
 * the log, so its assertions see only the calls that test made. Most checks look for substrings in
 * the joined log, so extra lines and their order don't matter. The Umeng checks compare whole
 * lists, so there the order and the count of lines are fixed.
 */
package com.support.google.analytics;

import android.app.Activity;

import com.android.client.AndroidSdk;
import com.android.client.SdkTestSupport;

import org.cocos2dx.lib.Cocos2dxJSSDK;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game's analytics calls reach the stand-ins of the trackers the config names: firebase,
 * facebook and umeng.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The log tags the trackers write under; logs() and assertLogged() read messages back by
     * these.
     */
    private static final String FIREBASE = "FirebaseAnalytics";
    private static final String FACEBOOK = "AppEventsLogger";
    private static final String UMENG = "Umeng";

    /**
     * Kept for the pause and resume test, where this activity's class name appears in each Umeng
     * line.
     */
    private Activity activity;

    @Before
    public void start() {
        activity = SdkTestSupport.startGame();
        // Clearing after startGame drops whatever startup logged, so an empty-log check such as
        // the one for Umeng sees only the test's own calls.
        ShadowLog.clear();
    }

    /**
     * Gives the message text of each item logged under the tag, in logged order; an empty list if
     * nothing was logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Each expected text only has to occur somewhere in the newline-joined log, so a prefix such
     * as "logEvent lobby app=" matches any app id that follows; the failure message shows the
     * whole log.
     */
    private static void assertLogged(String tag, String... expected) {
        String all = String.join("\n", logs(tag));
        for (String text : expected) {
            assertTrue(tag + " lacks \"" + text + "\" in:\n" + all, all.contains(text));
        }
    }

    @Test
    public void trackFormsReachFirebaseAndFacebook() {
        // The one-argument form sends an empty map; the two-argument form repeats its text as
        // action and label, with value 1.
        AndroidSdk.track("menu");
        AndroidSdk.track("shop", "sword");
        AndroidSdk.track("shop", "gem", "pack", 3);
        Map<String, Object> data = new HashMap<>();
        data.put("kind", "daily");
        data.put("value", 2.5);
        AndroidSdk.track("bonus", data);

        // Traced: track("shop", "gem", "pack", 3) gives action=gem, label=pack, value=3, while
        // track("shop", "sword") falls back to label=sword and value=1.
        assertLogged(FIREBASE, "logEvent menu {}",
                "logEvent shop {action=sword, label=sword, value=1}",
                "logEvent shop {action=gem, label=pack, value=3}",
                "logEvent bonus {kind=daily, value=2.5}");
        // Facebook also gets the value as a double sum (3 becomes value=3.0, 2.5 stays 2.5); the
        // bare event instead carries the app id.
        assertLogged(FACEBOOK, "logEvent menu app=100000000000001",
                "logEvent shop value=1.0 {action=sword, label=sword, value=1}",
                "logEvent shop value=3.0 {action=gem, label=pack, value=3}",
                "logEvent bonus value=2.5 {kind=daily, value=2.5}");
        // None of the track forms reaches Umeng.
        assertTrue(logs(UMENG).isEmpty());
    }

    @Test
    public void userPropertyAndUserId() {
        // The key "uid" becomes the user id on both trackers rather than a user property; "vip"
        // stays a property.
        AndroidSdk.setUserProperty("uid", "u-7");
        AndroidSdk.setUserProperty("vip", "gold");

        assertLogged(FIREBASE, "setUserId u-7", "setUserProperty vip=gold");
        assertLogged(FACEBOOK, "setUserID u-7", "updateUserProperties {vip=gold}");
    }

    @Test
    public void finishedLevelAchievementTutorialAndRating() {
        AndroidSdk.logFinishLevel("7");
        AndroidSdk.logFinishAchievement("first_win");
        AndroidSdk.logFinishTutorial("intro");
        // The float rating shows as star=4.0 on Firebase; Facebook gets it as the sum, with a
        // fixed maximum of 5.
        AndroidSdk.rateUs(4f);

        assertLogged(FIREBASE, "logEvent level_up {level=7}",
                "logEvent unlock_achievement {achievement_id=first_win}",
                "logEvent tutorial_complete {content=intro}",
                "logEvent rate {star=4.0}");
        assertLogged(FACEBOOK, "logEvent fb_mobile_level_achieved {fb_level=7}",
                "logEvent fb_mobile_achievement_unlocked {fb_description=first_win}",
                "logEvent fb_mobile_tutorial_completion {fb_content=[], fb_content_id=intro, fb_success=1}",
                "logEvent fb_mobile_rate value=4.0 {fb_content=[], fb_content_id=Rate, "
                        + "fb_content_type=product, fb_max_rating_value=5}");
    }

    @Test
    public void scriptLogEventForms() {
        Cocos2dxJSSDK.logEvent("lobby");
        Cocos2dxJSSDK.logEvent("boss", "dragon");
        // The long value is narrowed to int: 2^31 wraps to -2^31.
        Cocos2dxJSSDK.logEvent("boss", "dragon", "hp", 1L << 31);
        // The raw text goes as the label; a null text tracks nothing.
        Cocos2dxJSSDK.logEventWithData("buy", "item,sword,count");
        // Checked below: no Firebase line contains "nothing".
        Cocos2dxJSSDK.logEventWithData("nothing", null);

        assertLogged(FIREBASE, "logEvent lobby {}",
                "logEvent boss {action=dragon, label=dragon, value=1}",
                "logEvent boss {action=dragon, label=hp, value=-2147483648}",
                "logEvent buy {action=item,sword,count, label=item,sword,count, value=1}");
        // Only the prefix is checked here, so the app id after "app=" may be anything.
        assertLogged(FACEBOOK, "logEvent lobby app=",
                "logEvent buy value=1.0 {action=item,sword,count, label=item,sword,count, value=1}");
        assertFalse(String.join("\n", logs(FIREBASE)).contains("nothing"));
    }

    @Test
    public void umengCalls() {
        // A TreeMap keeps the printed params in key order.
        Map<String, String> params = new TreeMap<>();
        params.put("stage", "3");
        AndroidSdk.UM_setPlayerLevel(12);
        AndroidSdk.UM_onEvent("open_box");
        AndroidSdk.UM_onEvent("open_box", "gold");
        AndroidSdk.UM_onEvent("clear", params);
        AndroidSdk.UM_onEventValue("clear", params, 40);
        AndroidSdk.UM_onPageStart("shop");
        AndroidSdk.UM_onPageEnd("shop");
        AndroidSdk.UM_startLevel("L3");
        AndroidSdk.UM_failLevel("L3");
        AndroidSdk.UM_finishLevel("L3");
        // pay keeps its doubles as given; the int prices of buy, use and bonus print as doubles,
        // so 50 shows as price=50.0.
        AndroidSdk.UM_pay(0.99, "coins", 100, 0.01);
        AndroidSdk.UM_buy("sword", 1, 50);
        AndroidSdk.UM_use("potion", 2, 5);
        AndroidSdk.UM_bonus("gem", 3, 10, 1);

        // An exact list: each call must log one line, in call order, and nothing else.
        assertEquals(Arrays.asList(
                "setPlayerLevel 12",
                "onEvent open_box",
                "onEvent open_box label=gold",
                "onEvent clear {stage=3}",
                "onEventValue clear {stage=3} value=40",
                "onPageStart shop",
                "onPageEnd shop",
                "startLevel L3",
                "failLevel L3",
                "finishLevel L3",
                "pay money=0.99 item=coins number=100 price=0.01",
                "buy item=sword number=1 price=50.0",
                "use item=potion number=2 price=5.0",
                "bonus item=gem number=3 price=10.0 trigger=1"), logs(UMENG));
    }

    @Test
    public void umengPauseOnPauseAndOnKillResumeOnResume() {
        // onPause takes no activity, yet its line still names the game activity; onKill logs a
        // second onPause.
        AndroidSdk.onPause();
        AndroidSdk.onResume(activity);
        AndroidSdk.onKill(activity);

        String name = activity.getClass().getName();
        assertEquals(Arrays.asList("onPause " + name, "onResume " + name, "onPause " + name), logs(UMENG));
    }

    @Test
    public void facebookReportsBeforeItsInitCallbackAreDropped() {
        // A fresh Tracker has not had its init callback, so each report below is dropped and
        // nothing is logged under the Facebook tag.
        com.support.facebook.Tracker tracker = new com.support.facebook.Tracker();
        tracker.logPurchase("gems", 0.99f, "USD");
        tracker.logSubscription("vip", "order-1", "USD", 4.99f);
        tracker.logAdClick(1, "default", "facebook", "0");
        tracker.logAdImpression(1, "default", "facebook", "0");
        tracker.logCheckout("USD", true, 0.99f, "gems");

        assertTrue(logs(FACEBOOK).isEmpty());
    }
}
