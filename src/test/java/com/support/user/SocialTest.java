/*
 * Tests the social paths of AndroidSdk and the Cocos2dx script bridge: sign-in state, profile,
 * friends, invites, challenges, likes and sharing. Recorder turns each UserCenterListener callback
 * into text, and tests match that text. signOut runs before and after every test to reset the
 * static token, profile and global listener, so no test sees another's sign-in. Every action is
 * followed by SdkTestSupport.settle before its answers are checked. The sign-in test also reads
 * the token upload from the test server's /push requests, unpacking the payload with decode.
 */
package com.support.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.android.client.AndroidSdk;
import com.android.client.SdkTestSupport;
import com.android.client.Unity3dPlayerActivity;
import com.android.client.UserCenterListener;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.support.google.AppConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJSSDK;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** Writes down every user-center result, in the order it comes. */
    static class Recorder implements UserCenterListener {
        /**
         * Entries are "name value;", for example "login false;" or "friends [];", so a check can
         * match one answer with contains.
         */
        final StringBuilder seen = new StringBuilder();

        public void onReceiveLoginResult(boolean success) { seen.append("login ").append(success).append(';'); }
        public void onReceiveFriends(String friends) { seen.append("friends ").append(friends).append(';'); }
        public void onReceiveInviteResult(boolean success) { seen.append("invite ").append(success).append(';'); }
        public void onReceiveChallengeResult(int count) { seen.append("challenge ").append(count).append(';'); }
        public void onReceiveLikeResult(boolean success) { seen.append("like ").append(success).append(';'); }
    }

    @Before
    @After
    public void signOut() {
        // AccessToken, Profile and the listener are static, so they would otherwise carry over
        // into the next test.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        AndroidSdk.userCenterListener = null;
    }

    /**
     * Counts the messages under the tag that contain the text, so a check can require an exact
     * number of matches.
     */
    private static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) count++;
        }
        return count;
    }

    @Test
    public void notSignedInAnswersReachBothListenersAndTheScript() {
        SdkTestSupport.server();
        Recorder global = new Recorder();
        // The global listener is set on AndroidSdk directly; the script bridge keeps its own
        // listener from its builder.
        AndroidSdk.userCenterListener = global;
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        Cocos2dxJSSDK.onCreate(activity);
        Cocos2dxJSSDK.onResume(activity);
        SdkTestSupport.settle();

        // With no one signed in, each call answers a failure: login false, invite false, challenge
        // 0 and like false.
        Cocos2dxJSSDK.login();
        Cocos2dxJSSDK.invite();
        AndroidSdk.challenge("Beat 42", "all");
        AndroidSdk.like();
        SdkTestSupport.settle();

        for (String answer : new String[]{"login false;", "invite false;", "challenge 0;", "like false;"})
            assertTrue(global.seen.toString(), global.seen.toString().contains(answer));
        // The builder's listener of Cocos2dxJSSDK is the one that talks to the script.
        assertEquals(1, logged("Cocos2dxJS", "ivy.sdk.snsLoginFailure()"));
        assertFalse(Cocos2dxJSSDK.isLogin());
        assertEquals("{}", Cocos2dxJSSDK.me());
        assertEquals("", Cocos2dxJSSDK.meId());
        // Graph requests fail here: the list is empty now and the fetch answers an empty list.
        assertEquals("[]", Cocos2dxJSSDK.friends());
        SdkTestSupport.settle();
        assertTrue(global.seen.toString().contains("friends [];"));
    }

    @Test
    public void tokenAndProfileSetByTheTestSignIn() throws Exception {
        Recorder listener = new Recorder();
        SdkTestSupport.startGame(new AndroidSdk.Builder().setUserCenterListener(listener));
        // Uploads made during start are counted first, so the check below needs only one newer
        // /push request.
        int uploads = SdkTestSupport.server().requests("/push").size();

        // The token expires an hour after now (3600000 ms), so it is still valid while the test
        // runs.
        AccessToken.setCurrentAccessToken(new AccessToken("1001", new Date(System.currentTimeMillis() + 3600000)));
        Profile.setCurrentProfile(new Profile("1001", "Ann Lee", Uri.parse("https://pics.example/1001")));
        SdkTestSupport.settle();

        assertTrue(AndroidSdk.isLogin());
        String picture = "https://pics.example/1001?width=128&height=128";
        assertEquals("{\"id\":\"1001\", \"name\":\"Ann Lee\", \"picture\":\"" + picture + "\"}", AndroidSdk.me());
        assertEquals("1001", Cocos2dxJSSDK.meId());
        assertEquals("Ann Lee", Cocos2dxJSSDK.meName());
        assertEquals(picture, Cocos2dxJSSDK.mePictureURL());
        // The token change made the profile update, which uploads the token with the Facebook id.
        List<SdkServer.Request> pushes = SdkTestSupport.server().requests("/push");
        assertTrue(pushes.size() > uploads);
        // Only the latest upload is decoded, since it follows the token change.
        String payload = decode(pushes.get(pushes.size() - 1));
        assertTrue(payload, payload.contains("\"method\":\"saveToken\"") && payload.contains("\"facebookId\":\"1001\""));
        assertTrue(listener.seen.toString().contains("friends [];"));

        // Already signed in, login answers true.
        AndroidSdk.login();
        SdkTestSupport.settle();
        assertTrue(listener.seen.toString(), listener.seen.toString().contains("login true;"));

        // After logout the profile is gone, so me() falls back to "{}".
        AndroidSdk.logout();
        SdkTestSupport.settle();
        assertFalse(AndroidSdk.isLogin());
        assertEquals("{}", AndroidSdk.me());
    }

    /** Undoes ServerManager's payload coding: base64 of a key, the size and the bytes shifted by the key. */
    private static String decode(SdkServer.Request request) throws Exception {
        // Takes everything after "data=" as the payload, then undoes URL escaping until no "%" is
        // left.
        String data = request.query.substring(request.query.indexOf("data=") + 5);
        while (data.contains("%")) data = URLDecoder.decode(data, "UTF-8");
        byte[] coded = Base64.decode(data, Base64.NO_WRAP);
        // Byte 0 is the key and bytes 1 to 4 hold the size; the size is not read, since the array
        // length already gives it.
        byte[] plain = new byte[coded.length - 5];
        // Each byte is shifted back by the key, wrapping within a byte: with key 5, a coded 0x66
        // gives 0x61.
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (coded[i + 5] - coded[0]);
        return new String(plain, "UTF-8");
    }

    @Test
    public void eachShareFormStartsItsShare() throws Exception {
        Activity activity = SdkTestSupport.startGame();
        // Cleared so the next started activity is the one the share starts.
        shadowOf(activity).clearNextStartedActivities();

        AndroidSdk.share();
        // The started intent carries the ACTION_SEND intent in its EXTRA_INTENT, as a chooser
        // does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(AppConfig.getInstance().appInfo.url, send.getStringExtra(Intent.EXTRA_TEXT));

        AndroidSdk.share("I scored 42");
        // Sharing text first starts Unity3dPlayerActivity; only creating that activity with the
        // launch intent starts the send.
        Intent launch = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(Unity3dPlayerActivity.class, launch).create();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I scored 42", send.getStringExtra(Intent.EXTRA_TEXT));

        // The Facebook share dialog cannot show here; the stand-in logs each share it is given.
        AndroidSdk.shareVideo("/sdcard/clip.mp4");
        Robolectric.buildActivity(Unity3dPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        assertEquals(1, logged("FacebookSdk", "share {share {video /sdcard/clip.mp4}}"));

        // A 4x3 bitmap is shared as a single photo, and the call reports true.
        assertTrue(AndroidSdk.shareBitmap(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        assertEquals(1, logged("FacebookSdk", "share {photos [{photo 4x3}]}"));

        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A PNG saved in the cache is shared by its path; with the video and the bitmap this makes
        // three logged shares.
        assertTrue(AndroidSdk.shareBitmap(file.getPath()));
        assertEquals(3, logged("FacebookSdk", "share {"));
    }
}
