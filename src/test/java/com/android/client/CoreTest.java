package com.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJSSDK;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreTest {
    /**
     * Listener calls as text, in the order they arrive. JUnit makes a new instance for each test,
     * so the list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Each listener call is written as one line of text. For example,
     * onReceiveNotificationData("{}") adds "data {}" and onSuccess(3, path) adds "url 3 " followed
     * by the path.
     */
    private AndroidSdk.Builder recordingBuilder() {
        return new AndroidSdk.Builder()
                .setSdkResultListener(new SdkResultListener() {
                    public void onInitialized() { results.add("init"); }
                    public void onReceiveNotificationData(String data) { results.add("data " + data); }
                    public void onReceiveServerExtra(String extra) { results.add("extra " + extra); }
                })
                .setUrlListener(new UrlListener() {
                    public void onSuccess(int id, String url) { results.add("url " + id + " " + url); }
                    public void onFailure(int id) { results.add("url fails " + id); }
                });
    }

    /**
     * Removes and returns the next intent the application started, or null when there is none.
     */
    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The messages logged under tag Cocos2dxJS, in order; d_ reads the script calls of the URL
     * cache from them.
     */
    private static List<String> script() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJS")) lines.add(item.msg);
        return lines;
    }

    @Test
    public void a_withoutActivityTheRemoteConfigAnswersItsOwnDefaults() {
        // No activity is started here, so the remote config getters give their defaults. Every
        // numeric getter gives Integer.MIN_VALUE, whether it returns int, long or double, and the
        // others give false and empty text.
        AndroidSdk.onCreate(RuntimeEnvironment.getApplication());
        AndroidSdk.makeValid(RuntimeEnvironment.getApplication());
        assertEquals("2001", AndroidSdk.getConfig(1));
        assertEquals(Integer.MIN_VALUE, AndroidSdk.getRemoteConfigInt("level_cap"));
        assertEquals(Integer.MIN_VALUE, AndroidSdk.getRemoteConfigLong("level_cap"));
        assertEquals(Integer.MIN_VALUE, AndroidSdk.getRemoteConfigDouble("coin_rate"), 0);
        assertFalse(AndroidSdk.getRemoteConfigBoolean("show_tips"));
        assertEquals("", AndroidSdk.getRemoteConfigString("welcome"));
    }

    @Test
    public void b_startWithActivityInitializesAndReportsOnce() {
        // The data callback comes before onInitialized: get(0) holds the data and get(1) holds
        // init.
        SdkTestSupport.startGame(recordingBuilder());
        assertEquals("init", results.get(1));
        assertEquals("data {}", results.get(0));
        assertTrue(results.contains("extra {}"));
        assertEquals(30, AndroidSdk.getRemoteConfigInt("level_cap"));
        assertEquals(30L, AndroidSdk.getRemoteConfigLong("level_cap"));
        assertEquals(1.5, AndroidSdk.getRemoteConfigDouble("coin_rate"), 0);
        assertTrue(AndroidSdk.getRemoteConfigBoolean("show_tips"));
        assertEquals("hello", AndroidSdk.getRemoteConfigString("welcome"));
        // A second start in the same test must not count again. The loop counts the app-open and
        // first-open lines under the AppEventsLogger tag, and each must appear exactly once.
        SdkTestSupport.startGame(recordingBuilder());
        int opens = 0, firstOpens = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            if (item.msg.contains("sdk_app_open")) opens++;
            if (item.msg.contains("sdk_first_open")) firstOpens++;
        }
        assertEquals(1, opens);
        assertEquals(1, firstOpens);
    }

    @Test
    public void c_lifecycleAndNewIntentDeliverNotificationData() {
        // The lifecycle calls run in their natural order. An intent with an extra gives that extra
        // as a JSON object, and the null intent after it ends the list with "data {}".
        Activity activity = SdkTestSupport.startGame(recordingBuilder());
        AndroidSdk.onStart();
        AndroidSdk.onPause();
        AndroidSdk.onStop();
        AndroidSdk.onResumeWithoutTransition(activity);
        AndroidSdk.onActivityResult(1, Activity.RESULT_OK, null);
        AndroidSdk.onNewIntent(new Intent().putExtra("push", "gift"));
        AndroidSdk.onNewIntent(null);
        AndroidSdk.onKill(activity);
        assertTrue(results.contains("data {\"push\":\"gift\"}"));
        assertEquals("data {}", results.get(results.size() - 1));
    }

    @Test
    public void d_scriptGameGetsPushDataAndUrlCallbacks() throws Exception {
        // On the script side, the results of the URL cache come back as script lines, not through
        // a UrlListener.
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        SdkTestSupport.server();
        Cocos2dxJSSDK.onCreate(game);
        Cocos2dxJSSDK.onResume(game);
        assertEquals("{}", Cocos2dxJSSDK.getPushData());
        Cocos2dxJSSDK.cacheUrlWithTag("7", "http://127.0.0.1:18765/sync");
        Cocos2dxJSSDK.cacheUrlWithTag("8", "http://127.0.0.1:18765/missing");
        // Tag "x" is not a number, so it makes no line; that is why the final count is 2, one
        // success for 7 and one failure for 8.
        Cocos2dxJSSDK.cacheUrlWithTag("x", "http://127.0.0.1:18765/sync");
        SdkTestSupport.settle();
        List<String> lines = new ArrayList<>();
        for (String line : script()) if (line.startsWith("ivy.sdk.cacheUrl")) lines.add(line);
        assertTrue(lines.toString(), lines.contains("ivy.sdk.cacheUrlFailure(8)"));
        String success = null;
        for (String line : lines) if (line.startsWith("ivy.sdk.cacheUrlSuccess(7, '")) success = line;
        assertNotNull(lines.toString(), success);
        // Cuts off the prefix and the last two characters, the quote and the closing parenthesis,
        // which leaves the path of the cached file.
        String path = success.substring("ivy.sdk.cacheUrlSuccess(7, '".length(), success.length() - 2);
        assertTrue(new File(path).exists());
        assertEquals(2, lines.size());
    }

    @Test
    public void e_urlCacheFetchesOnceAndReportsToListeners() {
        SdkTestSupport.startGame(recordingBuilder());
        String url = "http://127.0.0.1:18765/config";
        // The path comes back at once while the fetch is still running; isCachingUrl is true until
        // the fetch settles.
        String path = AndroidSdk.cacheUrl(url);
        assertTrue(AndroidSdk.isCachingUrl(url));
        SdkTestSupport.settle();
        assertTrue(new File(path).exists());
        assertFalse(AndroidSdk.isCachingUrl("http://127.0.0.1:18765/other"));
        // Asking again for a URL that is already cached gives the same path.
        assertEquals(path, AndroidSdk.cacheUrl(url, true));
        // The id form reports to the builder's UrlListener with that id. The form with its own
        // listener reports only to that listener, with id -1, as the failure line shows.
        AndroidSdk.cacheUrl(3, url);
        AndroidSdk.cacheUrl("http://127.0.0.1:18765/missing", false, new UrlListener() {
            public void onSuccess(int id, String url) { results.add("own " + url); }
            public void onFailure(int id) { results.add("own fails " + id); }
        });
        SdkTestSupport.settle();
        assertTrue(results.contains("url 3 " + path));
        assertTrue(results.contains("own fails -1"));
    }

    @Test
    public void f_deviceInfo() {
        SdkTestSupport.startGame();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals("google", AndroidSdk.getConfig(3));
        assertEquals("https://play.google.com/store/apps/details?id=com.android.client", AndroidSdk.getConfig(2));
        assertTrue(Integer.parseInt(AndroidSdk.getConfig(4)) > 0);
        assertTrue(Integer.parseInt(AndroidSdk.getConfig(5)) > 0);
        assertEquals("en", AndroidSdk.getConfig(6));
        assertEquals("US", AndroidSdk.getConfig(7));
        assertEquals(pkg, AndroidSdk.getConfig(10));
        // Key 11 gives the same 36-character value on every read.
        assertEquals(AndroidSdk.getConfig(11), AndroidSdk.getConfig(11));
        assertEquals(36, AndroidSdk.getConfig(11).length());
        assertEquals("", AndroidSdk.getConfig(12));
        // With a package name, getConfig asks about that package; one that isn't installed gives
        // zeros instead of failing.
        assertEquals("0", AndroidSdk.getConfig("not.installed", 8));
        assertEquals("0.0", AndroidSdk.getConfig("not.installed", 9));
        assertEquals("1.0", AndroidSdk.getConfig(9));
        assertEquals("1.0", AndroidSdk.getConfig(pkg, 9));
        assertEquals("1", AndroidSdk.getConfig(pkg, 8));
        assertEquals("", AndroidSdk.getConfig(pkg, 1));
        assertFalse(AndroidSdk.hasNotch());
        assertFalse(AndroidSdk.isOtherMusicOn());
        assertTrue(AndroidSdk.isNetworkConnected());
    }

    @Test
    public void g_uiHelpers() {
        // The toast and the dialog are checked only after settle.
        SdkTestSupport.startGame();
        AndroidSdk.toast("saved");
        AndroidSdk.alert("Title", "Body");
        SdkTestSupport.settle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Body", shadowOf(dialog).getMessage().toString());
        // Drains any intent started earlier, so the next read belongs to clickUrl.
        nextStarted();
        AndroidSdk.clickUrl("https://game.example/news");
        assertEquals("https://game.example/news", nextStarted().getDataString());
        AndroidSdk.support("Help", "It crashed");
        Intent mail = nextStarted();
        assertEquals("mailto:support@game.example", mail.getDataString());
        // The mail text begins with the given message; more may follow it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("It crashed"));
        AndroidSdk.rateUs();
        assertEquals("market://details?id=com.android.client", nextStarted().getDataString());
    }
}
