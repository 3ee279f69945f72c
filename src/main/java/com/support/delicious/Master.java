package com.support.delicious;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.cache.FileCache;
import com.android.cache.UnitUtil;
import com.android.client.R;
import com.android.common.EventBus;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.android.view.GifView;
import com.android.view.RoundImageView;
import com.support.google.AppConfig;
import com.support.google.ads.AdEvent;
import com.support.google.ads.MasterAdProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * House ads of the config's other apps (moreApps), from the assets ServerManager keeps in
 * FileCache under "cover"/"banner"/"icon"/"gifticon"/"video" + url. An app is shown once the
 * asset of that type is ready (AppConfig.isAssetReady), in the content of the current activity;
 * a click opens the app's store url. Each show takes the next ready app of moreApps in turn.
 */
public class Master implements MasterAdProvider, EventBus.EventListener {
    private static final int COVER = 1;
    private static final int BANNER = 2;
    private static final int ICON = 3;
    private static final int GIFT_ICON = 4;
    private static final int VIDEO = 5;

    private View iconView;
    private View bannerView;
    private View fullView;
    /**
     * Per kind of ad (its first type), the index in moreApps where the next search starts.
     */
    private final int[] next = new int[VIDEO + 1];

    public Master() {
        SdkEnv.registerEvent(this, AdEvent.MORE_GAME);
    }

    /**
     * AdEvent.MORE_GAME, sent by AndroidSdk.moreGame from the game's thread: shows the cover of
     * the next house app on the main thread.
     */
    @Override
    public void onReceiveEvent(int command, Object... args) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                AppConfig.AppInfo app = find(true, Integer.MAX_VALUE, COVER);
                SdkLog.log("Master#more game " + (app == null ? "none ready" : app.packageName));
                if (app != null && SdkEnv.getActivity() != null) {
                    showFull(app, image(BitmapFactory.decodeFile(path("cover", app.coverUrl)), ImageView.ScaleType.FIT_CENTER));
                }
            }
        });
    }

    /**
     * The first of at most tries apps of moreApps, from the one after the last shown of this kind,
     * with an asset of one of the types ready; rotate moves the turn of the kind past it.
     */
    private AppConfig.AppInfo find(boolean rotate, int tries, int... types) {
        AppConfig config = AppConfig.getInstance();
        int size = config.moreApps.size();
        for (int i = 0; i < size && i < tries; i++) {
            int id = config.moreApps.get((next[types[0]] + i) % size);
            for (int type : types) {
                if (config.isAssetReady(type, id)) {
                    if (rotate)
                        next[types[0]] = (next[types[0]] + i + 1) % size;
                    return config.apps.get(id);
                }
            }
        }
        return null;
    }

    private static String path(String prefix, String url) {
        return FileCache.getInstance().getFilePath(prefix + url, false);
    }

    private static ImageView image(Bitmap bitmap, ImageView.ScaleType scaleType) {
        ImageView view = new ImageView(SdkEnv.getActivity());
        view.setScaleType(scaleType);
        view.setImageBitmap(bitmap);
        return view;
    }

    private static View.OnClickListener openStore(final AppConfig.AppInfo app) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkLog.log("Master#click " + app.packageName);
                SdkEnv.openBrowser(app.url);
            }
        };
    }

    /**
     * Adds the view to the content of the current activity at (dp_x, dp_y), dp_width x dp_height.
     */
    private static View addView(View view, AppConfig.AppInfo app, int dp_x, int dp_y, int dp_width, int dp_height) {
        float dp = UnitUtil.getInstance().dpSize;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (dp_width * dp), (int) (dp_height * dp), Gravity.LEFT | Gravity.TOP);
        params.leftMargin = (int) (dp_x * dp);
        params.topMargin = (int) (dp_y * dp);
        view.setOnClickListener(openStore(app));
        ((ViewGroup) SdkEnv.getActivity().findViewById(android.R.id.content)).addView(view, params);
        return view;
    }

    private static void remove(View view) {
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    @Override
    public boolean hasDeliciousAd() {
        return find(false, Integer.MAX_VALUE, COVER) != null;
    }

    @Override
    public boolean hasDeliciousIconAd() {
        return find(false, Integer.MAX_VALUE, GIFT_ICON, ICON) != null;
    }

    /**
     * The gift icon (GIF) when the app has one ready, else its icon with round corners.
     */
    @Override
    public void showDeliciousIconAd(int dp_x, int dp_y, int dp_size, int max_num_try, String wall) {
        closeDeliciousIconAd();
        AppConfig.AppInfo app = find(true, max_num_try, GIFT_ICON, ICON);
        Activity activity = SdkEnv.getActivity();
        SdkLog.log("Master#icon " + wall + " " + (app == null ? "none ready" : app.packageName));
        if (app == null || activity == null)
            return;
        View view;
        if (AppConfig.getInstance().isAssetReady(GIFT_ICON, app.id)) {
            GifView gif = new GifView(activity);
            InputStream stream = FileCache.getInstance().openInputStream("gifticon" + app.giftIconUrl, false);
            // Movie reads the stream with mark and reset.
            gif.setGifInputStream(new BufferedInputStream(stream, 16 * 1024));
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            view = gif;
        } else {
            RoundImageView icon = (RoundImageView) LayoutInflater.from(activity).inflate(R.layout.delicious_icon, null);
            icon.setImageBitmap(BitmapFactory.decodeFile(path("icon", app.iconUrl)));
            view = icon;
        }
        iconView = addView(view, app, dp_x, dp_y, dp_size, dp_size);
    }

    @Override
    public void closeDeliciousIconAd() {
        remove(iconView);
        iconView = null;
    }

    @Override
    public boolean hasDeliciousBannerAd() {
        return find(false, Integer.MAX_VALUE, BANNER) != null;
    }

    @Override
    public void showDeliciousBannerAd(int dp_x, int dp_y, int dp_width, int dp_height, String wall) {
        closeDeliciousBannerAd();
        AppConfig.AppInfo app = find(true, Integer.MAX_VALUE, BANNER);
        SdkLog.log("Master#banner " + wall + " " + (app == null ? "none ready" : app.packageName));
        if (app == null || SdkEnv.getActivity() == null)
            return;
        bannerView = addView(image(BitmapFactory.decodeFile(path("banner", app.bannerUrl)), ImageView.ScaleType.FIT_XY),
                app, dp_x, dp_y, dp_width, dp_height);
    }

    @Override
    public void closeDeliciousBannerAd() {
        remove(bannerView);
        bannerView = null;
    }

    @Override
    public boolean hasDeliciousVideoAd() {
        return find(false, Integer.MAX_VALUE, VIDEO) != null;
    }

    /**
     * Plays the video of the next app that has one, over the whole screen, until closed.
     */
    @Override
    public void showDeliciousVideoAd(String wall) {
        AppConfig.AppInfo app = find(true, Integer.MAX_VALUE, VIDEO);
        SdkLog.log("Master#video " + wall + " " + (app == null ? "none ready" : app.packageName));
        if (app == null || SdkEnv.getActivity() == null)
            return;
        VideoView video = new VideoView(SdkEnv.getActivity());
        video.setVideoPath(path("video", app.videoUrl));
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                SdkLog.log("Master#video error " + what);
                closeFull();
                return true;
            }
        });
        showFull(app, video);
        video.start();
    }

    /**
     * A full-screen layer over the game: the content, which opens the store, and a close button.
     */
    private void showFull(AppConfig.AppInfo app, View content) {
        closeFull();
        Activity activity = SdkEnv.getActivity();
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(0xCC000000);
        // Takes the touches that miss the content, so they do not reach the game beneath.
        layer.setClickable(true);
        content.setOnClickListener(openStore(app));
        layer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        int pad = (int) (12 * UnitUtil.getInstance().dpSize);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFull();
            }
        });
        layer.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullView = layer;
    }

    private void closeFull() {
        remove(fullView);
        fullView = null;
    }
}
