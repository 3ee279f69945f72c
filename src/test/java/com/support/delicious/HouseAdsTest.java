/*
 * Tests the house ads the SDK shows, namely icon, banner, video and the more-games cover, which
 * become available once the startup sync has downloaded their assets from the stub server. Each ad
 * test starts the game, asks for an ad through AndroidSdk or the Cocos2dxJSSDK bridge, settles the
 * looper, and inspects the newest child of the activity's content view. Other tests cover the
 * keep-alive service, which restarts a given service or plays silence, and GifView's sizing under
 * a Movie shadow that reads the GIF header.
 */
package com.support.delicious;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Movie;
import android.media.AudioTrack;
import android.os.IBinder;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.android.client.AndroidSdk;
import com.android.client.SdkTestSupport;
import com.android.view.GifView;
import com.android.view.RoundImageView;
import com.support.alive.AliveService;

import org.cocos2dx.lib.Cocos2dxJSSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    /**
     * The more-games test expects this prefix followed by "one".
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.house.game.";

    /**
     * Ad views are added last to the content view, so the newest one is its final child. With no
     * children, getChildAt returns null.
     */
    private static View top(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void houseAdsAreThereOnceTheSyncDownloadedTheirAssets() {
        // startGame has already settled, so the startup sync and its downloads are done before
        // these checks.
        SdkTestSupport.startGame();
        assertTrue(AndroidSdk.hasDeliciousAd());
        assertTrue(AndroidSdk.hasDeliciousIconAd());
        assertTrue(AndroidSdk.hasDeliciousBannerAd());
        assertTrue(AndroidSdk.hasDeliciousVideoAd());
        assertTrue(Cocos2dxJSSDK.isDeliciousAdAvailable());
    }

    @Test
    public void iconsTakeTurnsAsRoundIconOrGiftGifAndClose() {
        Activity game = SdkTestSupport.startGame();
        // Sizes are given in dp and checked in pixels: at density 2, 8 dp is 16 px.
        float dp = game.getResources().getDisplayMetrics().density;
        // Only the 20 (top margin) and the 48 (width) are checked below.
        AndroidSdk.showDeliciousIconAd(10, 20, 48, 2, "home");
        SdkTestSupport.settle();
        // the first house app has no gift icon: its icon, inflated with the layout's radius 8
        RoundImageView icon = (RoundImageView) top(game);
        // The radius is a private field, so it is read by reflection.
        assertEquals((int) (8 * dp), (int) ReflectionHelpers.getField(icon, "topLeftRadius"));
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) icon.getLayoutParams();
        assertEquals((int) (20 * dp), at.topMargin);
        assertEquals((int) (48 * dp), at.width);
        AndroidSdk.closeDeliciousIconAd();
        SdkTestSupport.settle();
        assertNull(icon.getParent());
        // A second show, here through the script bridge, takes the next turn and yields the gift
        // GIF.
        Cocos2dxJSSDK.showDeliciousIconAd(10, 20, 48, 2, "home");
        SdkTestSupport.settle();
        View gift = top(game);
        assertTrue(gift instanceof GifView);
        Cocos2dxJSSDK.closeDeliciousIconAd();
        SdkTestSupport.settle();
        assertNull(gift.getParent());
    }

    @Test
    public void bannerShowsWhereAskedAndCloses() {
        Activity game = SdkTestSupport.startGame();
        Cocos2dxJSSDK.showDeliciousBannerAd(0, 50, 320, 50, "shop");
        SdkTestSupport.settle();
        ImageView banner = (ImageView) top(game);
        // The 320 dp width is checked in pixels.
        assertEquals((int) (320 * game.getResources().getDisplayMetrics().density), banner.getLayoutParams().width);
        // The drawable comes from the banner asset the sync downloaded.
        assertTrue(banner.getDrawable() != null);
        AndroidSdk.closeDeliciousBannerAd();
        SdkTestSupport.settle();
        assertNull(banner.getParent());
    }

    @Test
    public void videoPlaysOverTheGameUntilClosed() {
        Activity game = SdkTestSupport.startGame();
        Cocos2dxJSSDK.showDeliciousInterstitialAd("level");
        SdkTestSupport.settle();
        ViewGroup layer = (ViewGroup) top(game);
        // The layer holds the video at index 0 and a close control at index 1.
        VideoView video = (VideoView) layer.getChildAt(0);
        // It plays a file on local storage, that is, the downloaded asset.
        assertTrue(new File(shadowOf(video).getVideoPath()).isFile());
        assertTrue(video.isPlaying());
        // The click removes the layer at once, with no settle needed.
        layer.getChildAt(1).performClick();
        assertNull(layer.getParent());
        // a video the device cannot play closes at once
        AndroidSdk.showDeliciousVideoAd("level");
        SdkTestSupport.settle();
        layer = (ViewGroup) top(game);
        // The shadow hands back the video's error listener, and a call to it stands for a playback
        // failure.
        shadowOf((VideoView) layer.getChildAt(0)).getOnErrorListener().onError(null, 1, 0);
        assertNull(layer.getParent());
    }

    @Test
    public void moreGameShowsACoverThatOpensTheStore() {
        Activity game = SdkTestSupport.startGame();
        AndroidSdk.moreGame();
        SdkTestSupport.settle();
        ViewGroup layer = (ViewGroup) top(game);
        layer.getChildAt(0).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The cover's click opens the store page as an ACTION_VIEW intent.
        assertEquals(STORE + "one", store.getDataString());
    }

    /**
     * A bare service that AliveService is asked to keep running; it cannot be bound.
     */
    public static class Kept extends Service {
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void keepAliveStartsTheServiceThatKeepsTheGivenOneRunning() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidSdk.keepAlive(app, Kept.class);
        // keepAlive only starts AliveService, and Kept is started once that service handles its
        // command.
        Intent alive = shadowOf(app).getNextStartedService();
        assertEquals(AliveService.class.getName(), alive.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built and sent its command
        // with flags 0 and start id 1.
        Robolectric.buildService(AliveService.class, alive).create().startCommand(0, 1);
        assertEquals(Kept.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void keepAliveWithMusicPlaysSilenceUntilTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidSdk.keepAliveWithMusic(app, true);
        ServiceController<AliveService> service = Robolectric.buildService(AliveService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service keeps its AudioTrack in a private field, read here by reflection.
        AudioTrack track = ReflectionHelpers.getField(service.get(), "track");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        AndroidSdk.keepAliveWithMusic(app, false);
        // The same service instance gets the second start intent, with start id 2, which stops the
        // sound and clears the field.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertNull(ReflectionHelpers.getField(service.get(), "track"));
    }

    /** Movie has no Robolectric twin: this one takes its size from the GIF header. */
    @Implements(Movie.class)
    public static class SizedMovie {
        /**
         * Per-Movie state that decodeStream fills in and width and height return.
         */
        int width, height;

        @Implementation
        protected static Movie decodeStream(InputStream in) throws Exception {
            // Only the first ten bytes are read: six signature bytes, then width and height as
            // 16-bit little-endian values.
            byte[] head = new byte[10];
            in.read(head);
            // Movie is built by reflection through its constructor that takes a long.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            // The SizedMovie shadow bound to this new Movie holds its size.
            SizedMovie shadow = Shadow.extract(movie);
            // & 255 reads each byte as unsigned: (byte) 200 is -56 as a signed byte, but 200 here,
            // and a high byte of 0 leaves the width at 200.
            shadow.width = (head[6] & 255) | (head[7] & 255) << 8;
            shadow.height = (head[8] & 255) | (head[9] & 255) << 8;
            return movie;
        }

        @Implementation
        protected int width() {
            return width;
        }

        @Implementation
        protected int height() {
            return height;
        }
    }

    @Test
    @Config(shadows = SizedMovie.class)
    public void gifFitsBothBounds() {
        GifView gif = new GifView(RuntimeEnvironment.getApplication());
        // The header says 200 by 100.
        gif.setGifInputStream(new ByteArrayInputStream(new byte[] {'G', 'I', 'F', '8', '9', 'a', (byte) 200, 0, 100, 0}));
        int bound = MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST);
        gif.measure(bound, bound);
        assertEquals(400, gif.getMeasuredWidth());
        // Scaled by min(400/200, 400/100) = 2, the 200 by 100 GIF becomes 400 by 200 and fits both
        // AT_MOST bounds.
        assertEquals(200, gif.getMeasuredHeight());
    }
}
