/*
 * Robolectric tests of the native ad paths of AndroidSdk and Cocos2dxJSSDK: peeked views, banners,
 * a scroll view, an ad drawn by the script, and load and reload. A Facebook NativeAd stub is
 * filled before each start, so every load gives the "Sky Race" ad. events records the listener's
 * shows and clicks as "show|click platform place type"; type 5 is NativeAdHolder.TYPE. Several
 * checks follow NativeAdHolder's rule that a taken ad is replaced by a prefetch that lands later,
 * after settle.
 */
package com.android.client;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private ViewGroup content;

    @Before
    public void start() {
        // Filled before startGame so that every load, including the first one during start, gets
        // this ad.
        com.facebook.ads.NativeAd.fill("Sky Race", "Race the clouds", "Install", null, null, 4.5f);
        activity = SdkTestSupport.startGame(new AndroidSdk.Builder().setAdEventListener(new AdEventListener() {
            @Override
            public void onAdShow(String platform, String place, int type) {
                events.add("show " + platform + " " + place + " " + type);
            }

            @Override
            public void onAdClicked(String platform, String place, int type) {
                events.add("click " + platform + " " + place + " " + type);
            }
        }));
        content = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void peekedViewShowsTheAdAndHearsItsClick() {
        assertTrue(AndroidSdk.hasNativeAd("default"));
        final List<View> clicked = new ArrayList<>();
        // clicked collects the views handed to the click listener, which NativeAdHolder.bind calls
        // with the bound view.
        View view = AndroidSdk.peekNativeAdView("default", clicked::add);
        assertEquals("Sky Race", text(view, R.id.native_ad_title));
        assertEquals("Race the clouds", text(view, R.id.native_ad_body));
        assertEquals("Install", text(view, R.id.native_ad_action));
        assertEquals(4.5f, ((RatingBar) view.findViewById(R.id.native_ad_rating)).getRating(), 0.01f);

        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -2));
        view.performClick();
        assertEquals(Arrays.asList(view), clicked);
        assertEquals(Arrays.asList("show facebook default 5", "click facebook default 5"), events);

        // attachView destroys the view's ad, removes the view from its parent and keeps it for
        // reuse. A later tap therefore reaches no listener, and once the new ad has loaded, the
        // next peek gives back the same view object.
        AndroidSdk.destroyNativeAdView("default", view);
        assertNull(view.getParent());
        view.performClick();
        assertEquals(1, clicked.size());
        SdkTestSupport.settle();
        assertSame(view, AndroidSdk.peekNativeAdView("default", null));
    }

    @Test
    public void nativeBannersAreAddedToAndRemovedFromTheActivity() {
        int before = content.getChildCount();
        // The second argument becomes the banner's topMargin.
        assertTrue(AndroidSdk.showNativeBanner("default", 100, 0, "native_ad_common"));
        SdkTestSupport.settle();
        View banner = content.getChildAt(before);
        assertEquals("Sky Race", text(banner, R.id.native_ad_title));
        assertEquals(100, ((FrameLayout.LayoutParams) banner.getLayoutParams()).topMargin);
        AndroidSdk.hideNativeBanner("default");
        SdkTestSupport.settle();
        assertEquals(before, content.getChildCount());

        // The script's form: size, colours, and a layout number that names no layout.
        org.cocos2dx.lib.Cocos2dxJSSDK.showNativeAd("default", 0, 10, 600, 200, "{\"title\":\"#FF0000\"}");
        SdkTestSupport.settle();
        banner = content.getChildAt(before);
        assertEquals(600, banner.getLayoutParams().width);
        assertEquals(Color.RED, ((TextView) banner.findViewById(R.id.native_ad_title)).getCurrentTextColor());
        org.cocos2dx.lib.Cocos2dxJSSDK.closeNativeAd("default");
        SdkTestSupport.settle();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void scrollViewHoldsTheAdsAndIsShownAndHidden() {
        List<Integer> scrolled = new ArrayList<>();
        // Three items are asked for, and each shows the same filled ad.
        View scroller = AndroidSdk.peekNativeAdScrollView("default", 3, null, scrolled::add);
        SdkTestSupport.settle();
        ViewGroup items = (ViewGroup) scroller.findViewById(R.id.native_ad_items);
        assertEquals(3, items.getChildCount());
        assertEquals("Sky Race", text(items.getChildAt(2), R.id.native_ad_title));

        AndroidSdk.showNativeAdScrollView("default", Gravity.BOTTOM, 20);
        SdkTestSupport.settle();
        assertSame(content, scroller.getParent());
        // Scrolling by two item widths makes index 2 the item that is reported.
        scroller.scrollTo(items.getChildAt(0).getWidth() * 2, 0);
        // What the next frame does after a scroll; Robolectric draws no frames.
        ReflectionHelpers.callInstanceMethod(scroller.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(Arrays.asList(2), scrolled);

        AndroidSdk.hideNativeAdScrollView("default");
        SdkTestSupport.settle();
        assertNull(scroller.getParent());
    }

    @Test
    public void scriptDrawsTheAdFromItsJson() throws Exception {
        // The script gets the ad as JSON text and draws it itself. clickNativeAd then reports the
        // click through the ad's performClick.
        JSONObject ad = new JSONObject(AndroidSdk.showNativeAd("default"));
        assertEquals("Sky Race", ad.getString("title"));
        assertEquals("Install", ad.getString("callToAction"));
        assertEquals(4.5, ad.getDouble("rating"), 0.01);
        AndroidSdk.clickNativeAd("default");
        assertEquals(Arrays.asList("show facebook default 5", "click facebook default 5"), events);

        // Closing destroys the ad, so hasNativeAd is false at once: getNativeAd drops the
        // destroyed ad and posts a prefetch, which has loaded by the time settle is done.
        AndroidSdk.closeNativeAd("default");
        assertFalse(AndroidSdk.hasNativeAd("default"));
        SdkTestSupport.settle();
        assertTrue(AndroidSdk.hasNativeAd("default"));
    }

    @Test
    public void loadAndReloadReportToTheirListeners() {
        final List<View> loaded = new ArrayList<>();
        final int[] fails = {0};
        ClientNativeAd.NativeAdLoadListener listener = new ClientNativeAd.NativeAdLoadListener() {
            @Override
            public void onNativeAdLoadSuccess(View view) {
                loaded.add(view);
            }

            @Override
            public void onNativeAdLoadFails() {
                fails[0]++;
            }
        };
        int layout = AndroidSdk.getDefaultNativeLayoutId(false);
        AndroidSdk.loadNativeAd("default", layout, listener);
        assertEquals("Sky Race", text(loaded.get(0), R.id.native_ad_title));
        // The reload binds the next ad into the same view, so loaded holds that view twice.
        AndroidSdk.reLoadNativeAd("default", loaded.get(0), listener);
        SdkTestSupport.settle();
        assertEquals(Arrays.asList(loaded.get(0), loaded.get(0)), loaded);

        // Without fill, the ad that waits is still given, then a load fails.
        com.facebook.ads.NativeAd.noFill();
        // The first call takes the ad that the reload's prefetch stored. The second finds none,
        // loads, and fails under noFill, which leaves three views and one failure.
        AndroidSdk.loadNativeAd("default", layout, listener);
        AndroidSdk.loadNativeAd("default", layout, listener);
        SdkTestSupport.settle();
        assertEquals(3, loaded.size());
        assertEquals(1, fails[0]);
        // A place that was never made answers failure at once, without settle.
        AndroidSdk.loadNativeAd("nowhere", layout, listener);
        assertEquals(2, fails[0]);
    }
}
