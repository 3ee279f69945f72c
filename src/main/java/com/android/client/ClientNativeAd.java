package com.android.client;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.android.cache.UnitUtil;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.ads.AdManager;
import com.support.google.ads.NativeAd;
import com.support.google.ads.view.style;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The native ads of AndroidSdk beyond a single view: the scroll views and the native banners shown
 * over the game's activity, and the ad whose details a game draws itself, each by place.
 */
public class ClientNativeAd {
    /**
     * Hears a click on the ad view, with that view.
     */
    public interface NativeAdClickListener extends View.OnClickListener {
    }

    public interface NativeAdLoadListener extends NativeAd.NativeAdLoadListener {
    }

    public interface NativeAdScrollListener {
        /**
         * index is the ad now in front, from 0.
         */
        void onNativeAdScrolled(int index);
    }

    /**
     * One entry per place; a new entry replaces the old one.
     */
    private static final HashMap<String, View> scrollViews = new HashMap<>();
    private static final HashMap<String, View> banners = new HashMap<>();
    /**
     * The ads whose details went out, so click and close reach the ad the game drew.
     */
    private static final HashMap<String, NativeAd> drawnAds = new HashMap<>();

    /**
     * count ads side by side in a view of layout scrollView (its items go into native_ad_items),
     * each one screen wide: the waiting ad at once and the others as they load. Null when no ad
     * waits.
     */
    static View peekScrollView(String spaceLabel, int count, int layout, int scrollView, NativeAdClickListener listener, final NativeAdScrollListener scrollListener) {
        NativeAd.NativeAdOptions options = new NativeAd.NativeAdOptions(layout, listener);
        View first = AdManager.getInstance().getNativeView(spaceLabel, 1, options);
        if (first == null)
            return null;
        // Inflated without a parent; the root's layout params apply only once it is placed.
        final View scroller = LayoutInflater.from(first.getContext()).inflate(scrollView, null);
        final ViewGroup items = scroller.findViewById(R.id.native_ad_items);
        // Each item is one screen wide, so each page shows exactly one ad.
        final int width = first.getResources().getDisplayMetrics().widthPixels;
        items.addView(first, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A count of 1 or less loads nothing more. Later ads are appended in load order. Failures
        // only log, so the scroller can hold fewer than count.
        for (int i = 1; i < count; i++) {
            AdManager.getInstance().loadNativeAd(spaceLabel, 1, new NativeAd.NativeAdLoadListener() {
                @Override
                public void onNativeAdLoadSuccess(View view) {
                    items.addView(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                @Override
                public void onNativeAdLoadFails() {
                    SdkLog.log("Native#scroll item load fails");
                }
            }, options);
        }
        if (scrollListener != null) {
            scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                // Starts at 0, the first ad, so nothing is heard until scrolling passes half an
                // item.
                int index;

                @Override
                public void onScrollChanged() {
                    // The page changes halfway across: width 1080 and scrollX 600 give
                    // (600+540)/1080 = 1, while scrollX 500 gives 0.
                    int now = (scroller.getScrollX() + width / 2) / width;
                    if (now != index) {
                        index = now;
                        scrollListener.onNativeAdScrolled(now);
                    }
                }
            });
        }
        // A new peek replaces the place's earlier scroller and takes that one off screen.
        detach(scrollViews.put(spaceLabel, scroller));
        return scroller;
    }

    /**
     * Shows the scroll view last peeked for the place; position is its Gravity in the activity (0:
     * bottom), offset its distance from that edge in pixels.
     */
    static void showScrollView(final String spaceLabel, final int position, final int offset) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the post runs, so the latest peek is the one shown.
                View scroller = scrollViews.get(spaceLabel);
                if (scroller == null) {
                    SdkLog.log("Native#no scroll view peeked for " + spaceLabel);
                    return;
                }
                // 0 means bottom; any other value is used as a Gravity as is.
                place(scroller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        position == 0 ? Gravity.BOTTOM : position, offset);
            }
        });
    }

    /**
     * The scroll view leaves the activity; it may be shown again.
     */
    static void hideScrollView(final String spaceLabel) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                // The view stays in the map, so showScrollView can show it again.
                detach(scrollViews.get(spaceLabel));
            }
        });
    }

    /**
     * A native banner from the layout of that name (the small default when there is none), offsetTop
     * pixels from the top; position is its Gravity (0: top, centred). False when no ad waits.
     */
    static boolean showBanner(final String spaceLabel, String layout, final int offsetTop, final int position) {
        // Checked on the caller's thread. If the ad is gone by the time the post runs, the view is
        // null and nothing shows, though true was returned.
        if (!AdManager.getInstance().isNativeReady(spaceLabel))
            return false;
        // The layout is looked up by name in the app's package. An unknown name gives 0, which
        // means the default.
        final int layoutId = layoutOrDefault(layout == null ? 0
                : SdkEnv.context().getResources().getIdentifier(layout, "layout", SdkEnv.context().getPackageName()));
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                showBanner(spaceLabel, AdManager.getInstance().getNativeView(spaceLabel, 1, new NativeAd.NativeAdOptions(layoutId, null)),
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        position == 0 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : position, offsetTop);
            }
        });
        return true;
    }

    /**
     * A native banner of w by h pixels (0: as the layout needs) from layout (the small default when
     * it is none), offsetTop pixels from the top and centred; the cover takes at most half its
     * height. em holds the colours as JSON, e.g.
     * {"background":"#000000","title":"#FFFFFF","body":"#CCCCCC","action":"#FF8800"}. False when
     * no ad waits.
     */
    static boolean showBanner(final String spaceLabel, final int layout, final int offsetTop, final int w, final int h, String em) {
        if (!AdManager.getInstance().isNativeReady(spaceLabel))
            return false;
        final style.NativeViewOptions viewOptions = parseStyle(em);
        final int layoutId = layoutOrDefault(layout);
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                // The cover's limit is half of h in dp: h 300 at density 3 gives 150 / 3 = 50.
                View view = AdManager.getInstance().getStyledNativeView(spaceLabel, layoutId,
                        (int) (h / 2 / UnitUtil.getInstance().dpSize), 5, new NativeAd.NativeAdOptions(layoutId, null), viewOptions);
                // A w or h of 0 or less fills the width or wraps the height.
                showBanner(spaceLabel, view, w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT,
                        h > 0 ? h : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, offsetTop);
            }
        });
        return true;
    }

    private static void showBanner(String spaceLabel, View view, int width, int height, int gravity, int offset) {
        if (view == null)
            return;
        // Any banner of this place goes back to it before the new one goes up.
        hide(spaceLabel);
        // With no activity, the view goes back to the place instead of being dropped.
        if (place(view, width, height, gravity, offset))
            banners.put(spaceLabel, view);
        else
            AdManager.getInstance().attachNativeView(spaceLabel, view);
    }

    /**
     * The banner leaves the activity and its view goes back to the place.
     */
    static void hideBanner(final String spaceLabel) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                hide(spaceLabel);
            }
        });
    }

    private static void hide(String spaceLabel) {
        // Hiding a place that has no banner does nothing.
        View view = banners.remove(spaceLabel);
        if (view != null)
            AdManager.getInstance().attachNativeView(spaceLabel, view);
    }

    /**
     * The small default layout for an id that names no layout (0, or a number the script passed).
     */
    private static int layoutOrDefault(int id) {
        try {
            // Only an id naming a layout resource passes. An id of another type also falls back to
            // the default, and an unknown id is logged.
            if (id != 0 && "layout".equals(SdkEnv.context().getResources().getResourceTypeName(id)))
                return id;
        } catch (Resources.NotFoundException e) {
            SdkLog.log("Native#no layout " + id);
        }
        return R.layout.native_ad_common;
    }

    private static style.NativeViewOptions parseStyle(String em) {
        style.NativeViewOptions options = new style.NativeViewOptions();
        try {
            // Bad JSON leaves every colour at NativeViewOptions' start value. A bad colour stops
            // the parse there, keeping the colours already set.
            JSONObject json = new JSONObject(em);
            options.backgroundColor = color(json, "background");
            options.titleColor = color(json, "title");
            options.bodyColor = color(json, "body");
            options.actionColor = color(json, "action");
        } catch (Exception e) {
            SdkLog.log("Native#no style in " + em);
        }
        return options;
    }

    private static int color(JSONObject json, String key) {
        String value = json.optString(key);
        // A missing or empty key gives 0.
        return value.length() == 0 ? 0 : Color.parseColor(value);
    }

    /**
     * The details of the waiting ad, for a game that draws it itself, which counts as its
     * impression: {"title","body","callToAction","iconUrl","coverUrl","rating"}; "{}" when no ad
     * waits.
     */
    static String showNativeAd(String spaceLabel) {
        NativeAd ad = AdManager.getInstance().getNativeAdInfo(spaceLabel);
        if (ad == null)
            return "{}";
        JSONObject json = new JSONObject();
        try {
            json.put("title", ad.title);
            json.put("body", ad.body);
            json.put("callToAction", ad.callToAction);
            json.put("iconUrl", ad.iconUrl);
            json.put("coverUrl", ad.coverUrl);
            json.put("rating", ad.rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept by place so click and close reach this ad; an earlier entry for the place is
        // replaced.
        drawnAds.put(spaceLabel, ad);
        ad.logImpression();
        return json.toString();
    }

    static void clickNativeAd(String spaceLabel) {
        NativeAd ad = drawnAds.get(spaceLabel);
        // Clicks reach only a drawn ad that is still ready; nothing happens after closeNativeAd.
        if (ad != null && ad.isReady()) {
            ad.performClick();
            ad.logClick();
        }
    }

    /**
     * The drawn ad is destroyed; the place loads the next one when it is next asked for an ad.
     */
    static void closeNativeAd(String spaceLabel) {
        NativeAd ad = drawnAds.remove(spaceLabel);
        if (ad != null)
            ad.destroy();
    }

    private static boolean place(View view, int width, int height, int gravity, int offset) {
        Activity activity = SdkEnv.getActivity();
        if (activity == null) {
            SdkLog.log("Native#no activity to show in");
            return false;
        }
        // A view that still has a parent cannot be added again; Android throws
        // IllegalStateException.
        detach(view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // Bottom gravity takes the offset as a bottom margin. Any other gravity, centre included,
        // takes it as a top margin.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
            params.bottomMargin = offset;
        else
            params.topMargin = offset;
        activity.addContentView(view, params);
        return true;
    }

    private static void detach(View view) {
        // A null view or a view without a ViewGroup parent is left as is.
        if (view != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
