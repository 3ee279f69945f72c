/*
 * Exposes one static entry point that a game calls for ads, payments, the user center, analytics,
 * URL caching, configuration lookups and lifecycle forwarding. Almost every public method only
 * passes its arguments on to a singleton manager or module. The full onCreate(Activity, Builder)
 * stores the Builder and a weak reference to the activity in static fields, registers the ad event
 * listener, starts the ad, payment and user center modules, delivers the launch intent, and
 * records open events. pay(int), query(int) and cacheUrl(int, String) read the static builder, so
 * that onCreate must run before them. Activity lifecycle callbacks are forwarded through onStart,
 * onResume, onPause and onStop.
 */
package com.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.android.client.ClientNativeAd.NativeAdClickListener;
import com.android.client.ClientNativeAd.NativeAdLoadListener;
import com.android.client.ClientNativeAd.NativeAdScrollListener;
import com.android.cache.FileCache;
import com.android.common.EventBus;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AppConfig;
import com.support.google.KeepAlive;
import com.support.google.SdkCore;
import com.support.google.ServerManager;
import com.support.google.ads.AdEvent;
import com.support.google.a.PaymentProvider;
import com.support.google.ads.AdManager;
import com.support.google.ads.FullAd;
import com.support.google.ads.VideoAd;
import com.support.google.analytics.AnalyticsManager;
import com.support.google.usercenter.UserCallback;
import com.support.google.usercenter.UserCenterManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK客户端访问类
 *
 */
public class AndroidSdk {
    /**
     * Created on the first full onCreate and reused by later calls. Each call points it at the
     * newest Builder before SdkCore.init receives it.
     */
    private static BuilderListener builderListener;

    /**
     * Uses an empty Builder, so every listener is null and onCreate falls back to a default
     * AdEventListener.
     */
    public static void onCreate(Activity activity) {
        onCreate(activity, new Builder());
    }

    /**
     * Order matters: the builder and activity reference are stored before SdkCore.init and the
     * module starts, and onNewIntent runs only after the builder is set. Otherwise notification
     * data could not reach sdkResultListener.
     */
    public static void onCreate(final Activity activity, final Builder builder) {
        SdkLog.setDebug(activity);
        SdkLog.log("Debug:create");
        // Lazily created, so repeated onCreate calls share one listener object instead of handing
        // SdkCore a new one each time.
        if (builderListener == null)
            builderListener = new BuilderListener();

        // Stored before any module starts, because the callbacks below and the static pay, query
        // and cacheUrl helpers read listeners from this field.
        AndroidSdk.builder = builder;
        builderListener.setBuilder(builder);

        // Held weakly so this static field does not keep a destroyed activity alive. Readers must
        // handle get() returning null.
        AndroidSdk.activityRef = new WeakReference<>(activity);
        SdkCore.init(activity, builderListener);

        // Exactly one ad event listener is active afterwards, because registerAdEventListener
        // replaces any earlier registration.
        if (builder.adEventListener != null)
            registerAdEventListener(builder.adEventListener);
        else
            registerAdEventListener(new AdEventListener());

        ModuleAds.onCreate(activity);
        // Wraps the Builder's payment listener so a Builder without one still gets a working
        // callback. The error path also runs the base class handler first.
        ModulePay.onCreate(activity, new PaymentSystemListener() {
            @Override
            public void onPaymentSystemValid() {
                if (builder.paymentListener != null) {
                    builder.paymentListener.onPaymentSystemValid();
                }
            }

            @Override
            public void onPaymentSystemError(int errCode, String errMsg) {
                // Runs the base PaymentSystemListener handling before the Builder's listener sees
                // the error.
                super.onPaymentSystemError(errCode, errMsg);
                if (builder.paymentListener != null) {
                    builder.paymentListener.onPaymentSystemError(errCode, errMsg);
                }
            }
        });

        // Fans each user center result out to two receivers: the public static userCenterListener,
        // which can be swapped at any time, and the listener fixed in the Builder. Either may be
        // null and is then skipped.
        UserCallback userCallback = new UserCallback() {
            @Override
            public void onReceiveLoginResult(boolean result) {
                if (userCenterListener != null)
                    userCenterListener.onReceiveLoginResult(result);

                if (builder.userCenterListener != null)
                    builder.userCenterListener.onReceiveLoginResult(result);
            }

            @Override
            public void onReceiveFriends(String data) {
                if (userCenterListener != null)
                    userCenterListener.onReceiveFriends(data);

                if (builder.userCenterListener != null)
                    builder.userCenterListener.onReceiveFriends(data);
            }

            @Override
            public void onReceiveInviteResult(boolean result) {
                if (userCenterListener != null)
                    userCenterListener.onReceiveInviteResult(result);

                if (builder.userCenterListener != null)
                    builder.userCenterListener.onReceiveInviteResult(result);
            }

            @Override
            public void onReceiveChallengeResult(int result) {
                if (userCenterListener != null)
                    userCenterListener.onReceiveChallengeResult(result);

                if (builder.userCenterListener != null)
                    builder.userCenterListener.onReceiveChallengeResult(result);
            }

            @Override
            public void onReceiveLikeResult(boolean result) {
                if (userCenterListener != null)
                    userCenterListener.onReceiveLikeResult(result);

                if (builder.userCenterListener != null)
                    builder.userCenterListener.onReceiveLikeResult(result);
            }
        };

        // The user center is started with the fan-out callback, so results reach whichever
        // receivers exist when they arrive.
        UserCenterManager.getInstance().initUserCenter(activity, userCallback);

        // Hands the launch intent's extras to sdkResultListener, as if the activity had received a
        // new intent.
        onNewIntent(activity.getIntent());

        // Signals initialization only after the modules and the user center have been set up.
        builderListener.onInitialized();

        // A static flag, so "sdk_app_open" is tracked once per process even if onCreate runs for
        // several activities.
        if (!appOpenTracked) {
            appOpenTracked = true;
            track("sdk_app_open");
        }

        // Runs on every full onCreate; the persistent cache marker keeps the first-open event to
        // one per installation.
        firstTimeLaunch();
    }

    /**
     * Sends "sdk_first_open" only while the "_FIRST_START_" cache entry is absent, then writes it.
     * Because the marker lives in FileCache and not in memory, it survives process restarts.
     */
    private static void firstTimeLaunch() {
        boolean started = FileCache.getInstance().hasFile("_FIRST_START_", false);

        if (!started) {
            FileCache.getInstance().put("_FIRST_START_", true);
            track("sdk_first_open");
        }
    }

    /**
     * Process-wide guard read and set only by onCreate(Activity, Builder).
     */
    private static boolean appOpenTracked;

    /**
     * Turns the intent's extras into a JSON string for sdkResultListener. Nothing is delivered
     * unless onCreate has stored a Builder with that listener. A null intent or null extras both
     * produce "{}".
     */
    public static void onNewIntent(Intent intent) {
        if (builder != null && builder.sdkResultListener != null) {
            if (intent != null) {
                SdkLog.log("Debug:intent " + intent);
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    SdkLog.log("Debug:extra " + bundle);
                    JSONObject jsonObject = new JSONObject();
                    // Copies every extra key into the JSON object. A key whose value JSONObject
                    // rejects is logged and left out, and the rest are still sent. For example,
                    // extras {id=7, from="push"} become {"id":7,"from":"push"}.
                    for (String key : bundle.keySet()) {
                        try {
                            jsonObject.put(key, bundle.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Called once per intent, after all keys have been copied.
                    builder.sdkResultListener.onReceiveNotificationData(jsonObject.toString());
                } else {
                    SdkLog.log("Debug:extra null");
                    // Sends an empty JSON object rather than skipping the callback, so the
                    // listener always hears about the intent.
                    builder.sdkResultListener.onReceiveNotificationData("{}");
                }
            } else {
                SdkLog.log("Debug:intent null");
                builder.sdkResultListener.onReceiveNotificationData("{}");
            }
        }
    }

    /**
     * 初始化广告模块
     *
     * @param context 有效的Context
     */
    public static void onCreate(Context context) {
        // Light start-up for code that has only a Context, such as a service. It attaches SdkCore
        // and starts ads, but it does not store a Builder, register listeners or start payments
        // and the user center.
        SdkLog.setDebug(context);

        SdkCore.attach(context);

        ModuleAds.onCreate(context);
    }

    /**
     * The EventBus listener currently registered by registerAdEventListener. It is kept so the
     * next registration can unregister it first.
     */
    private static EventBus.EventListener adEventListener;

    /**
     * Replaces any earlier ad listener with one that forwards ad shows and clicks to the given
     * listener and logs them to analytics. Passing the same listener twice still leaves only one
     * registration.
     */
    public static void registerAdEventListener(final AdEventListener listener) {
        // Unregistering first keeps events from reaching two listeners, which would double every
        // analytics log.
        if (adEventListener != null)
            SdkEnv.unregisterEvents(adEventListener);

        // Stores the current time in milliseconds under "_sF_sO_" only when the entry is missing.
        // Later registrations reuse the first value.
        if (!FileCache.getInstance().hasFile("_sF_sO_", false)) {
            FileCache.getInstance().put("_sF_sO_", String.valueOf(System.currentTimeMillis()));
        }

        // Anonymous listener. Its startTime is read once, when the listener is built, from the
        // cache entry written just above.
        adEventListener = new EventBus.EventListener() {
            // "0" is the fallback if the entry cannot be read back. Every impression and click
            // this listener logs carries this same value.
            final String startTime = FileCache.getInstance().getString("_sF_sO_", "0");

            @Override
            public void onReceiveEvent(int command, Object... args) {
                // The two commands put their arguments in different orders. Command 1 gives
                // (platform, place, type); command 2 gives (place, platform, type). The casts
                // below follow each order.
                switch (command) {
                    // Ad shown: notify the listener, then log an impression.
                    case 1:
                        int type = (Integer) args[2];
                        String platform = (String) args[0];
                        String place = (String) args[1];

                        listener.onAdShow(platform, place, type);
                        // Shows and clicks are both tagged with the same first-registration time.
                        AnalyticsManager.getInstance().logAdImpression(type, platform, place, startTime);
                        break;

                    // Ad clicked: args[0] is the place and args[1] the platform, the reverse of
                    // command 1.
                    case 2:
                        type = (Integer) args[2];
                        platform = (String) args[1];
                        place = (String) args[0];

                        listener.onAdClicked(platform, place, type);
                        AnalyticsManager.getInstance().logAdClick(type, platform, place, startTime);

                        // Interstitial and video clicks also get a named event in analytics and a
                        // server report. Clicks of any other ad type only go through logAdClick.
                        if (type == FullAd.TYPE) {
                            AnalyticsManager.getInstance().logEventWithCount("clickInterstitial", place, startTime, 0);
                            ServerManager.getInstance().reportEvent("clickInterstitial", place, startTime);
                        } else if (type == VideoAd.TYPE) {
                            AnalyticsManager.getInstance().logEventWithCount("clickVideo", place, startTime, 0);
                            ServerManager.getInstance().reportEvent("clickVideo", place, startTime);
                        }

                        break;
                }
            }
        };

        // Subscribes the listener to the two command ids that the switch above handles, 2 and 1.
        SdkEnv.registerEvent(
                adEventListener,
                2,
                1
        );
    }

    /**
     * Minimal hook for an Application: it turns on debug logging and attaches SdkCore, and starts
     * no modules.
     */
    public static void makeValid(Application app) {
        SdkLog.setDebug(app);
        SdkCore.attach(app);
    }

    /**
     * Passes every argument unchanged to ServerManager.sendPush. No checks are done here.
     */
    public static void pushMessage(String title, String text, long delay, boolean offline, String delicate, String action, String id, int icon, boolean expand, String column, String packageName) {
        ServerManager.getInstance().sendPush(title, text, delay, offline, delicate, action, id, icon, expand, column, packageName);
    }

    /**
     * Forwards start to the ad module first, then to the payment module.
     */
    public static void onStart() {
        SdkLog.log("Debug:start");

        ModuleAds.onStart();
        ModulePay.onStart();
    }

    public static void onStop() {
        SdkLog.log("Debug:stop");

        ModuleAds.onStop();
        ModulePay.onStop();
    }

    /**
     * Pauses SdkCore with the activity that SdkEnv tracks, not a parameter, so SdkEnv must already
     * know an activity. SdkLog is flushed last so that log lines written by the pause steps above
     * are included.
     */
    public static void onPause() {
        SdkLog.log("Debug:pause");

        SdkCore.pause(SdkEnv.getActivity());

        ModuleAds.onPause();
        ModulePay.onPause();
        // UserCenterManager.onAppStart is what this pause path calls on the user center.
        UserCenterManager.getInstance().onAppStart();
        AnalyticsManager.getInstance().onActivityPaused(SdkEnv.getActivity());
        SdkLog.flush();

    }

    /**
     * Replaced on every full onCreate and every onResume variant. Read by alert and by the ad
     * reload in refreshExtraData.
     */
    static WeakReference<Activity> activityRef;
    /**
     * Set only by the full onCreate. It stays null after onCreate(Context) or makeValid, so
     * methods that dereference it need the full onCreate first.
     */
    static Builder builder;

    /**
     * Makes the resumed activity the current one, then resumes SdkCore, ads, payments, SdkEnv, the
     * user center, analytics and the referrer load.
     */
    public static void onResume(Activity activity) {
        SdkLog.log("Debug:resume");
        activityRef = new WeakReference<>(activity);

        SdkCore.resume(activity);

        ModuleAds.onResume(activity);
        ModulePay.onResume(activity);
        SdkEnv.onResume(activity);

        UserCenterManager.getInstance().onActivityResumed(activity);

        // Analytics is initialized with the activity on every resume, before the resumed call that
        // follows.
        AnalyticsManager.getInstance().init(activity);
        AnalyticsManager.getInstance().onActivityResumed(activity);

        ServerManager.getInstance().loadReferrer(activity);

        // Replaces the activity's transition with a system fade. This is the only difference from
        // onResumeWithoutTransition, apart from when the user center is resumed.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same steps as onResume but without the fade override. Here the user center is resumed last,
     * after the referrer load.
     */
    static public void onResumeWithoutTransition(Activity activity) {
        SdkLog.log("Debug:resume without transition");
        activityRef = new WeakReference<>(activity);

        SdkCore.resume(activity);

        ModuleAds.onResume(activity);
        ModulePay.onResume(activity);

        SdkEnv.onResume(activity);

        AnalyticsManager.getInstance().init(activity);
        AnalyticsManager.getInstance().onActivityResumed(activity);

        ServerManager.getInstance().loadReferrer(activity);

        UserCenterManager.getInstance().onActivityResumed(activity);
    }

    /**
     * Empty body; destroying the activity triggers no SDK work.
     */
    static public void onDestroy() {
    }

    /**
     * Forwards the result to the user center, ads and payment in turn, so each module can check
     * whether the request code is one of its own.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserCenterManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ModuleAds.onActivityResult(requestCode, resultCode, data);
        ModulePay.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置用户标签
     *
     * @param tag 标签
     */
    static public void setUserTag(String tag) {
        ServerManager.setUserTag(tag);
    }

    static public int getRemoteConfigInt(String key) {
        // Returns Integer.MIN_VALUE when no remote config is loaded yet. A key whose stored value
        // equals that sentinel cannot be told apart from "not loaded".
        if (SdkCore.config == null) return Integer.MIN_VALUE;
        return SdkCore.config.getInt(key);
    }

    static public long getRemoteConfigLong(String key) {
        // Uses the int sentinel widened to long (-2147483648), not Long.MIN_VALUE, when the config
        // is missing.
        if (SdkCore.config == null) return Integer.MIN_VALUE;
        return SdkCore.config.getLong(key);
    }

    static public double getRemoteConfigDouble(String key) {
        // The same int sentinel, as a double (-2147483648.0), marks a missing config.
        if (SdkCore.config == null) return Integer.MIN_VALUE;
        return SdkCore.config.getDouble(key);
    }

    static public boolean getRemoteConfigBoolean(String key) {
        // With no config loaded, false is returned, the same as a key whose value is false.
        if (SdkCore.config == null) return false;
        return SdkCore.config.getBoolean(key);
    }

    static public String getRemoteConfigString(String key) {
        // An empty string marks a missing config.
        if (SdkCore.config == null) return "";
        return SdkCore.config.getString(key);
    }

    /**
     * 加载保活模块并启动
     */
    public static void keepAlive(Context context, Class<?> cls) {
        // Loads the keep-alive class by name through reflection, so it only works when that class
        // is packaged with the app. Any failure, including a missing class, is printed and
        // ignored, and the method just returns.
        try {
            SdkLog.log("Alive#create: " + "com.support.alive.Alive");
            // asSubclass makes the load fail at once with ClassCastException if the class does not
            // extend KeepAlive, before any instance is created.
            Class<KeepAlive> clz = (Class<KeepAlive>) Class.forName("com.support.alive.Alive").asSubclass(KeepAlive.class);
            KeepAlive alive = clz.newInstance();
            alive.start(context, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective load as keepAlive(Context, Class). The flag chooses between the music and
     * the plain start, and failures are printed and dropped in the same way.
     */
    public static void keepAliveWithMusic(Context context, boolean playMusic) {
        try {
            SdkLog.log("Alive#create: " + "com.support.alive.Alive");
            Class<KeepAlive> clz = (Class<KeepAlive>) Class.forName("com.support.alive.Alive").asSubclass(KeepAlive.class);
            KeepAlive alive = clz.newInstance();
            if (playMusic) {
                alive.startWithMusic(context);
            } else {
                alive.start(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取是否有Banner广告可以显示
     *
     * @param pos 广告位上报代码
     * @return 是否有广告可以显示
     */
    public static boolean hasBanner(String pos) {
        return AdManager.getInstance().isBannerReady(pos);
    }

    /**
     * 获取是否有全屏广告可以显示
     *
     * @param pos 广告位上报代码
     * @return 是否有广告可以显示
     */
    public static boolean hasFull(String pos) {
        return AdManager.getInstance().isFullReady(pos);
    }

    /**
     * 是否有刘海屏
     *
     * @return 是否是刘海屏
     */
    public static boolean hasNotch() {
        // Three vendor probes run in a fixed order. The first and third return whatever their
        // reflected method answers, even false, so a later probe runs only when an earlier one
        // throws. The second returns only when its feature is present. For example, if the first
        // helper class exists and reports false, the method returns false without trying the other
        // two.
        Context context = SdkEnv.context();

        // 判断华为
        try {
            // Loads the helper class through the app's class loader and calls its static
            // no-argument method. A missing class or method ends up in the catch and moves on to
            // the next probe.
            ClassLoader cl = context.getClassLoader();
            Class clazz = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = clazz.getMethod("hasNotchInScreen");
            return (boolean) method.invoke(clazz);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        //判断OPPO
        try {
            // A system-feature check that needs no reflection. If the feature is absent, control
            // falls through to the next probe.
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                return true;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // 判断VIVO
        try {
            // Calls a static method that takes one int and passes the fixed argument 0x00000020. A
            // missing class or method is caught, and the method then returns false.
            ClassLoader cl = context.getClassLoader();
            Class clazz = cl.loadClass("com.util.FtFeature");
            Method method = clazz.getMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(clazz, 0x00000020);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // Reached only when every probe either threw or did not give a positive answer from the
        // feature check.
        return false;
    }

    public static boolean hasGDPR() {
        return AdManager.getInstance().hasConsent();
    }

    public static void resetGDPR() {
        AdManager.getInstance().requestConsentUpdate();
    }

    /**
     * 设置在后台时候展示的广告
     *
     * @param pos 广告位置
     */
    public static void setBackHomeAd(String pos) {
        AppConfig.getInstance().setBackHomeAd(pos);
    }

    /**
     * 显示banner
     *
     * @param spaceLabel 广告位置
     * @param position   方向参数
     */
    public static void showBanner(String spaceLabel, int position) {
        AdManager.getInstance().showBanner(spaceLabel, position);
    }

    /**
     * 显示banner
     *
     * @param spaceLabel 广告位置
     * @param position   方向参数
     * @param animation  动画效果
     */
    public static void showBanner(String spaceLabel, int position, int animation) {
        AdManager.getInstance().showBannerAnimated(spaceLabel, position, animation);
    }

    /**
     * 关闭之前运行的banner
     */
    public static void closeBanner(String spaceLabel) {
        AdManager.getInstance().closeBanner(spaceLabel);
    }

    /**
     * 获取banner中当前显示的View，用于以后回收
     */
    public static View getBannerView(String spaceLabel) {
        return AdManager.getInstance().getBannerView(spaceLabel);
    }

    /**
     * 发送更多游戏事件
     */
    public static void moreGame() {
        SdkEnv.sendEvent(AdEvent.MORE_GAME);
    }

    /**
     * 把视图用过之后后在接着使用,销毁实例
     */
    public static void destroyBannerView(String spaceLabel, View view) {
        // Despite its name, this hands the view back to AdManager through attachBannerView.
        AdManager.getInstance().attachBannerView(spaceLabel, view);
    }

    /**
     * 显示全屏广告
     *
     * @param spaceLabel 展示的广告位置
     */
    public static void showFullAd(String spaceLabel) {
        // Shows the ad with a plain AdListener, so callers get no callbacks.
        showFullAd(spaceLabel, new AdListener());
    }

    /**
     * 只是加载全屏广告
     */
    public static void loadFullAd(String spaceLabel, AdListener listener) {
        AdManager.getInstance().loadFullAd(spaceLabel, listener);
    }

    /**
     * 显示视屏广告
     *
     * @param spaceLabel
     * @param listener
     */
    public static void showRewardAd(String spaceLabel, AdListener listener) {
        AdManager.getInstance().showVideoAd(spaceLabel, listener);
    }

    /**
     * 是否有视屏广告
     *
     * @param spaceLabel
     */
    public static boolean hasRewardAd(String spaceLabel) {
        return AdManager.getInstance().isVideoReady(spaceLabel);
    }

    /**
     * 显示全屏广告
     *
     * @param spaceLabel 展示的广告位置
     * @param listener   广告显示监听
     */
    public static void showFullAd(String spaceLabel, AdListener listener) {
        AdManager.getInstance().showFullAd(spaceLabel, listener);
    }

    /**
     * 以Activity的形式显示全屏广告
     *
     * @param spaceLabel 展示的广告位置
     */
    public static void showFullAdAsActivity(String spaceLabel) {
        AdManager.getInstance().showFullPlaceholder(spaceLabel);
    }

    /**
     * 获取是否有原生广告可以显示
     *
     * @param spaceLabel 广告位上报代码
     * @return 是否有广告可以显示
     */
    public static boolean hasNativeAd(String spaceLabel) {
        return AdManager.getInstance().isNativeReady(spaceLabel);
    }

    /**
     * 获取默认的原生广告展示布局
     *
     * @param large 是否大图
     * @return 布局Id
     */
    public static int getDefaultNativeLayoutId(boolean large) {
        // Picks between the two bundled layouts; the large one is the default used by
        // peekNativeAdView.
        return large ? R.layout.native_ad_common_large : R.layout.native_ad_common;
    }

    /**
     * 获取原生广告，展示在预处理过的布局中
     *
     * @param spaceLabel 广告位上报代码
     * @param listener   点击回调函数
     * @return 广告View
     */
    public static View peekNativeAdView(String spaceLabel, NativeAdClickListener listener) {
        // Always uses the large common layout.
        return peekNativeAdViewWithLayout(spaceLabel, R.layout.native_ad_common_large, listener);
    }

    /**
     * 获取原生广告，展示在指定的布局中
     *
     * @param spaceLabel 广告位上报代码
     * @return 广告View
     */
    public static View peekNativeAdViewWithLayout(String spaceLabel, int layout, NativeAdClickListener listener) {
        return ModuleAds.peekNativeAdViewWithLayout(spaceLabel, layout, listener);
    }

    /**
     * 获取滑动原生广告，展示在预处理过的布局中
     *
     * @param spaceLabel 广告位上报代码
     * @param listener   点击回调函数
     * @return 广告View
     */
    public static View peekNativeAdScrollView(String spaceLabel, int count, NativeAdClickListener listener) {
        // Uses the small common item layout and the default scroller container, with no scroll
        // listener.
        return peekNativeAdScrollViewWithLayout(spaceLabel, count, R.layout.native_ad_common, R.layout.native_ad_scroller_view, listener, null);
    }

    public static View peekNativeAdScrollView(String spaceLabel, int count, NativeAdClickListener listener, NativeAdScrollListener scrollListener) {
        return peekNativeAdScrollViewWithLayout(spaceLabel, count, R.layout.native_ad_common, R.layout.native_ad_scroller_view, listener, scrollListener);
    }

    public static View peekNativeAdScrollViewWithLayout(String spaceLabel, int count, int layout, NativeAdClickListener listener, NativeAdScrollListener scrollListener) {
        return peekNativeAdScrollViewWithLayout(spaceLabel, count, layout, R.layout.native_ad_scroller_view, listener, scrollListener);
    }

    /**
     * Every peekNativeAdScroll overload ends here; the shorter ones supply default layouts or a
     * null scroll listener.
     */
    public static View peekNativeAdScrollViewWithLayout(String spaceLabel, int count, int layout, int scrollView, NativeAdClickListener listener, NativeAdScrollListener scrollListener) {
        return ModuleAds.peekNativeAdScrollViewWithLayout(spaceLabel,
                count,
                layout,
                scrollView,
                listener,
                scrollListener);
    }

    /**
     * 显示滑动原生广告
     *
     * @param spaceLabel 广告位
     * @param position   广告位置信息
     */
    public static void showNativeAdScrollView(String spaceLabel, int position, int offset) {
        ModuleAds.showNativeAdScrollView(spaceLabel, position, offset);
    }

    /**
     * 隐藏滑动原生广告
     *
     * @param spaceLabel 广告位
     */
    public static void hideNativeAdScrollView(String spaceLabel) {
        ModuleAds.hideNativeAdScrollView(spaceLabel);
    }

    /**
     * 显示原生广告
     *
     * @param spaceLabel 广告位上报代码
     */
    public static String showNativeAd(String spaceLabel) {
        // Returns whatever string ModuleAds gives back for the shown ad.
        return ModuleAds.showNativeAd(spaceLabel);
    }

    /**
     * 关闭原生广告
     *
     * @param spaceLabel 广告位上报代码
     */
    public static void closeNativeAd(String spaceLabel) {
        ModuleAds.closeNativeAd(spaceLabel);
    }

    /**
     * 点击原生广告
     *
     * @param spaceLabel 广告位上报代码
     */
    public static void clickNativeAd(String spaceLabel) {
        ModuleAds.clickNativeAd(spaceLabel);
    }

    /**
     * 在浏览器中打开地址
     *
     * @param url
     */
    public static void clickUrl(String url) {
        SdkEnv.openBrowser(url);
    }

    /**
     * 显示原生的小Banner
     *
     * @param spaceLabel 广告位上报代码
     * @param offsetTop  距离上边沿距离，单位像素
     * @param position   广告位
     */
    public static boolean showNativeBanner(String spaceLabel, int offsetTop, int position, String layout) {
        // The parameters are reordered when passed on: layout moves to the second place, ahead of
        // offsetTop and position.
        return ModuleAds.showNativeBanner(spaceLabel, layout, offsetTop, position);
    }

    /**
     * 显示原生的小Banner
     *
     * @param spaceLabel 广告位上报代码
     * @param offsetTop  距离上边沿距离，单位像素
     */
    public static boolean showNativeBanner(String spaceLabel, int layout, int offsetTop, int w, int h, String em) {
        return ModuleAds.showNativeBanner(spaceLabel, layout, offsetTop, w, h, em);
    }

    /**
     * 隐藏小Banner
     *
     * @param spaceLabel
     */
    public static void hideNativeBanner(String spaceLabel) {
        ModuleAds.hideNativeBanner(spaceLabel);
    }

    /**
     * 其他音乐是否在运行中
     */
    public static boolean isOtherMusicOn() {
        try {
            // Reports only whether any music stream is active on the device. Failures, such as a
            // missing context, give false.
            AudioManager am = (AudioManager) SdkEnv.context().getSystemService(Context.AUDIO_SERVICE);
            return am.isMusicActive();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 交还原生广告的View，使用完毕后可及时回收
     *
     * @param view 创建的View实例
     */
    public static void destroyNativeAdView(String spaceLabel, View view) {
        // Returns the view to AdManager through attachNativeView so it can be reused.
        AdManager.getInstance().attachNativeView(spaceLabel, view);
    }

    /**
     * 加载原生广告到指定的布局中
     *
     * @param spaceLabel 广告位上报代码
     * @param layout     布局Id
     * @param listener   加载回调函数
     */
    public static void loadNativeAd(String spaceLabel, int layout, NativeAdLoadListener listener) {
        // The version without a click listener passes null for the click callback.
        ModuleAds.loadNativeAd(spaceLabel, layout, listener, null);
    }

    /**
     * 重新加载原生广告到已有的View中
     *
     * @param spaceLabel 广告位上报代码
     * @param view       已有的广告View
     * @param listener   加载回调函数
     */
    public static void reLoadNativeAd(String spaceLabel, View view, NativeAdLoadListener listener) {
        ModuleAds.reLoadNativeAd(spaceLabel, view, listener, null);
    }

    /**
     * 加载原生广告到指定的布局中
     *
     * @param spaceLabel 广告位上报代码
     * @param layout     布局Id
     * @param listener   加载回调函数
     * @param click      点击触发回调函数
     */
    public static void loadNativeAd(String spaceLabel, int layout, NativeAdLoadListener listener, NativeAdClickListener click) {
        ModuleAds.loadNativeAd(spaceLabel, layout, listener, click);
    }

    /**
     * 重新加载原生广告到已有的View中
     *
     * @param spaceLabel 广告位上报代码
     * @param view       已有的广告View
     * @param listener   加载回调函数
     * @param click      点击触发回调函数
     */
    public static void reLoadNativeAd(String spaceLabel, View view, NativeAdLoadListener listener, NativeAdClickListener click) {
        ModuleAds.reLoadNativeAd(spaceLabel, view, listener, click);
    }

    /**
     * 绑定标签到事件，可以用来计数
     *
     * @param eventName  事件名称
     * @param spaceLabel 标签名称
     * @param spaceValue 标签名称
     * @param num        数值
     */
    public static void track(String eventName, String spaceLabel, String spaceValue, int num) {
        // All track overloads write to AnalyticsManager; this one also passes a numeric count.
        AnalyticsManager.getInstance().logEventWithCount(eventName, spaceLabel, spaceValue, num);
    }

    /**
     * 绑定标签到事件
     *
     * @param eventName 事件名称
     * @param spaceLabel 标签名称
     */
    public static void track(String eventName, String spaceLabel) {
        AnalyticsManager.getInstance().logEventWithLabel(eventName, spaceLabel);
    }

    /**
     * 绑定键值对到事件，可以用来设置公用的属性
     *
     * @param event
     * @param map
     */
    public static void track(String event, Map<String, Object> map) {
        AnalyticsManager.getInstance().logEventParams(event, map);
    }

    /**
     * 发送统计数据
     */
    public static void stats() {
        ServerManager.getInstance().reportInstall();
    }

    public static void track(String event) {
        AnalyticsManager.getInstance().logEvent(event);
    }

    /**
     * 支付系统是否有效
     */
    public static boolean isPaymentValid() {
        return ModulePay.isValid();
    }

    /**
     * 获取商品的详细信息
     *
     * @param id 商品编号
     * @return 详细信息
     */
    public static SKUDetail getSKUDetail(int id) {
        // Returns null when the payment module has no details for the id, for example before
        // prices are loaded. Otherwise the provider's product info is wrapped in an SKUDetail.
        PaymentProvider.ProductInfo details = ModulePay.getDetail(id);
        if (details == null) return null;
        return new SKUDetail(details);
    }

    /**
     * 支付商品
     *
     * @param id 商品编号
     */
    public static void pay(final int id) {
        // Uses the Builder's payment listener, so the full onCreate must have run; the listener
        // itself may be null.
        pay(id, builder.paymentListener);
    }

    /**
     * 支付商品
     *
     * @param id       商品编号
     * @param listener 监听器
     */
    public static void pay(final int id, final PaymentSystemListener listener) {
        // Payment goes through Unity3dPlayerActivity.launch, not a direct ModulePay call. The
        // result comes back through the wrapper below.
        SdkLog.log("pay " + id);
        // The wrapper forwards success, failure and cancel, and skips each one when the caller
        // passed no listener.
        Unity3dPlayerActivity.launch(SdkEnv.context(), id, new PaymentSystemListener() {
            @Override
            public void onPaymentSuccess(int id) {
                if (listener != null) listener.onPaymentSuccess(id);
            }

            @Override
            public void onPaymentFail(int id) {
                if (listener != null) listener.onPaymentFail(id);
            }

            @Override
            public void onPaymentCanceled(int id) {
                if (listener != null) listener.onPaymentCanceled(id);
            }
        });
    }

    /**
     * 查询商品
     *
     * @param id 商品编号
     */
    public static void query(final int id) {
        // Like pay(int), this depends on the builder stored by the full onCreate.
        query(id, builder.paymentListener);
    }

    /**
     * 查询商品
     *
     * @param id       商品编号
     * @param listener 监听器
     */
    public static void query(final int id, final PaymentSystemListener listener) {
        // Only success and failure are forwarded. Any other callback keeps the base
        // PaymentSystemListener behaviour and does not reach the caller.
        ModulePay.query(id, new PaymentSystemListener() {
            @Override
            public void onPaymentSuccess(int id) {
                if (listener != null) listener.onPaymentSuccess(id);
            }

            @Override
            public void onPaymentFail(int id) {
                if (listener != null) listener.onPaymentFail(id);
            }
        });
    }

    /**
     * 获取商品价格字符串
     *
     * @return 返回商品ID以及本地化之后的商品价格配置字符串
     */
    public static String getPrices() {
        return ModulePay.getPrices();
    }

    /**
     * 分享游戏
     */
    public static void share() {
        SdkCore.openShareDialog();
    }

    /**
     * 分享游戏
     */
    public static void share(String text) {
        // Text sharing goes through Unity3dPlayerActivity with request 5; video sharing below uses
        // 6.
        Unity3dPlayerActivity.launchUserCenter(SdkEnv.context(), 5, text);
    }

    public static void shareVideo(String path) {
        Unity3dPlayerActivity.launchUserCenter(SdkEnv.context(), 6, path);
    }

    /**
     * Package-private; calls the user center directly, while the public shareVideo goes through
     * Unity3dPlayerActivity.
     */
    static boolean shareVideo_(String path) {
        return UserCenterManager.getInstance().shareVideo(path);
    }

    public static boolean shareBitmap(Bitmap bitmap) {
        return UserCenterManager.getInstance().sharePhoto(bitmap);
    }

    public static boolean shareBitmap(String file) {
        // Decodes the file, shares the bitmap and recycles it once sharing returns. If decoding
        // fails, BitmapFactory gives null, the recycle call throws, and the catch turns that into
        // false.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            boolean res = UserCenterManager.getInstance().sharePhoto(bitmap);
            // Recycled right after sharePhoto returns, so the sharer must not keep using this
            // bitmap later.
            bitmap.recycle();

            return res;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 联系支持
     *
     * @param text        标题
     * @param description 描述
     */
    public static void support(String text, String description) {
        SdkEnv.support(text, description);
    }

    public static void refreshExtraData(final UrlListener listener) {
        // Syncs with the server. The listener always receives -1 as its id, and it must not be
        // null, because every branch calls it without a check.
        ServerManager.getInstance().syncWithServer(new ServerManager.SyncListener() {
            @Override
            public void onSuccess(String content) {
                // The ad reload is posted through SdkEnv.post while the listener is called
                // straight away, so the listener may run before the ads reload.
                SdkEnv.post(new Runnable() {
                    @Override
                    public void run() {
                        createAds();
                    }
                });

                listener.onSuccess(-1, content);
            }

            // Reloads ads from the stored activity while it is still alive, and otherwise from
            // SdkEnv's context. The true flag is passed on every path. Exceptions are printed so
            // that a failed reload does not escape the posted task.
            private void createAds() {
                try {
                    // Refresh Ads
                    if (activityRef != null) {
                        // The weak reference may have been cleared, which is why the null branch
                        // falls back to the context.
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            AdManager.getInstance().loadAds(activity, true);
                        } else {
                            AdManager.getInstance().loadAds(SdkEnv.context(), true);
                        }
                    } else {
                        AdManager.getInstance().loadAds(SdkEnv.context(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure only -1 is passed on; the error text is dropped.
                listener.onFailure(-1);
            }

            @Override
            public void onUntouched(String content) {
                // Content that did not change is reported as a success with the content, but ads
                // are not reloaded.
                listener.onSuccess(-1, content);
            }
        });
    }

    /**
     * 给游戏5星评价
     */
    public static void rateUs() {
        // Opens the same rating screen as rateUs(float), but always logs 5 stars.
        SdkEnv.rateUs();
        AnalyticsManager.getInstance().logRating(5.0f);
    }

    /**
     * 给游戏评价
     */
    public static void rateUs(float stars) {
        SdkEnv.rateUs();
        AnalyticsManager.getInstance().logRating(stars);
    }

    static public void toast(String text) {
        SdkEnv.toast(text);
    }

    static public String getExtraData() {
        return AppConfig.getInstance().getExtraData();
    }

    public static void onQuit() {
        // Shows the "exit" placement. The process exits only when the ad fails to show; a shown ad
        // leaves the app running.
        AdManager.getInstance().showFullAd("exit", new AdListener() {
            @Override
            public void onAdShowFails() {
                System.exit(0);
            }
        });
        // Runs right after the show request, without waiting for the ad to finish.
        SdkLog.flush();
    }

    /**
     * Public and replaceable at any time. The callback built in onCreate reads it on each user
     * center event, next to the Builder's listener.
     */
    public static UserCallback userCenterListener;

    public static void login() {
        UserCenterManager.getInstance().login();
    }

    public static void logout() {
        UserCenterManager.getInstance().logout();
    }

    public static boolean isLogin() {
        return UserCenterManager.getInstance().isLoggedIn();
    }

    public static void invite() {
        UserCenterManager.getInstance().inviteFriends();
    }

    public static void challenge(String text, String targetId) {
        UserCenterManager.getInstance().sendChallenge(text, targetId);
    }

    public static String me() {
        return UserCenterManager.getInstance().getProfileJson();
    }

    public static String friends() {
        return UserCenterManager.getInstance().getFriendsJson();
    }

    public static void like() {
        UserCenterManager.getInstance().likePage();
    }

    public static boolean isNetworkConnected() {
        return SdkEnv.isNetworkConnected();
    }

    /**
     * Starts a cache request with the flag set to true. The result is the string that
     * FileCache.requestFile returns.
     */
    public static String cacheUrl(String url) {
        return FileCache.getInstance().requestFile(url, true);
    }

    public static String cacheUrl(String url, boolean fore) {
        return FileCache.getInstance().requestFile(url, fore);
    }

    public static boolean isCachingUrl(String url) {
        return FileCache.getInstance().isLoading(url);
    }

    /**
     * Results go to the Builder's urlListener, so the full onCreate must have run. A Builder
     * without a URL listener drops the results.
     */
    public static void cacheUrl(int id, final String url) {
        FileCache.getInstance().fetch(id, url, true, new FileCache.Callback() {
            @Override
            public void onSuccess(int id, String url) {
                if (builder.urlListener != null)
                    builder.urlListener.onSuccess(id, url);
            }

            @Override
            public void onFailure(int id) {
                if (builder.urlListener != null)
                    builder.urlListener.onFailure(id);
            }
        });
    }

    public static void cacheUrl(String url, boolean fore, final UrlListener listener) {
        // Uses -1 as the request id. The listener must not be null, because both callbacks call it
        // without a check.
        FileCache.getInstance().fetch(-1, url, fore, new FileCache.Callback() {
            @Override
            public void onSuccess(int id, String url) {
                listener.onSuccess(id, url);
            }

            @Override
            public void onFailure(int id) {
                listener.onFailure(id);
            }
        });
    }

    public static String getConfig(int type) {
        // Maps a numeric code to one setting: 1 game id, 2 app URL, 3 channel, 4 screen width, 5
        // screen height, 6 language, 7 country, 8 version code, 9 version name, 10 package name,
        // 11 device UUID. For example, getConfig(4) on a 1080-pixel-wide screen returns "1080".
        switch (type) {
            case 1:
                return String.valueOf(AppConfig.getInstance().gameId);

            case 2:
                // Returns an empty string when no app info is loaded, instead of failing.
                if (AppConfig.getInstance().appInfo != null)
                    return AppConfig.getInstance().appInfo.url;
                else
                    return "";

            case 3:
                return String.valueOf(AppConfig.getInstance().channel);

            case 4:
                return String.valueOf(SdkEnv.env().screenWidth);

            case 5:
                return String.valueOf(SdkEnv.env().screenHeight);

            case 6:
                return SdkEnv.env().language;

            case 7:
                return SdkEnv.env().country;

            case 8:
                return String.valueOf(SdkEnv.env().versionCode);

            case 9:
                return SdkEnv.env().versionName;

            case 10:
                return SdkEnv.env().packageName;

            case 11:
                return SdkEnv.getUUID();
        }

        // Any code outside 1 to 11 gives an empty string.
        return "";
    }

    public static String getConfig(String packageName, int type) {
        // Looks up another installed package: code 8 gives its version code and 9 its version
        // name. Any other code gives an empty string.
        switch (type) {
            case 8: {
                // Stays 0 when the package is not installed or the lookup fails, so callers
                // receive "0".
                int version_code = 0;
                try {
                    PackageInfo pinfo = SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0);
                    version_code = pinfo.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return String.valueOf(version_code);
            }

            case 9: {
                // Defaults to "0.0" when the lookup fails. A package with no version name gives
                // "null", because String.valueOf turns a null reference into "null".
                String version_name = "0.0";
                try {
                    PackageInfo pinfo = SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0);
                    version_name = pinfo.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return String.valueOf(version_name);
            }
        }

        return "";
    }

    /**
     * 显示提示框
     */
    public static void alert(final String title, final String content) {
        // The dialog is built inside a task posted through SdkEnv.post.
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                // Shows nothing when there is no live activity, so an alert sent before the full
                // onCreate or onResume, or after the activity is gone, is dropped without notice.
                if (activityRef == null || activityRef.get() == null) return;
                new AlertDialog.Builder(activityRef.get())
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * The arguments go to showIconAd in the order width, height, left, top, then the placement
     * label.
     */
    public static void showDeliciousIconAd(int width, int height, int left, int top, String posLabel) {
        SdkLog.log("x " + width + " y " + height + " w " + left + " h " + top);
        AdManager.getInstance().showIconAd(width, height, left, top, posLabel);
    }

    public static boolean hasDeliciousIconAd() {
        return (AdManager.getInstance().hasIconAd());
    }

    public static void closeDeliciousIconAd() {
        AdManager.getInstance().closeIconAd();
    }

    public static void showDeliciousBannerAd(int width, int height, int left, int top, String posLabel) {
        AdManager.getInstance().showBannerAd(width, height, left, top, posLabel);
    }

    public static boolean hasDeliciousBannerAd() {
        return (AdManager.getInstance().hasBannerAd());
    }

    public static void closeDeliciousBannerAd() {
        AdManager.getInstance().closeBannerAd();
    }

    public static boolean hasDeliciousVideoAd() {
        return AdManager.getInstance().hasVideoAd();
    }

    public static void showDeliciousVideoAd(String posLabel) {
        AdManager.getInstance().playVideoAd(posLabel);
    }

    public static boolean hasDeliciousAd() {
        return AdManager.getInstance().hasAd();
    }

    /**
     * Only tells analytics that the activity paused; no other module is notified.
     */
    public static void onKill(Activity activity) {
        AnalyticsManager.getInstance().onActivityPaused(activity);
    }

    /**
     * 设置用户当前等级
     *
     * @param level
     */
    public static void UM_setPlayerLevel(int level) {
        // Every UM_ method passes its arguments straight to the matching AnalyticsManager method.
        AnalyticsManager.getInstance().setPlayerLevel(level);
    }

    /**
     * 跟踪事件
     */
    public static void UM_onEvent(String id) {
        AnalyticsManager.getInstance().onEvent(id);
    }

    /**
     * 跟踪事件
     */
    public static void UM_onEvent(String id, String text) {
        AnalyticsManager.getInstance().onEvent(id, text);
    }

    /**
     * 跟踪自定义事件名
     */
    public static void UM_onEvent(String event, Map<String, String> params) {
        AnalyticsManager.getInstance().onEvent(event, params);
    }

    /**
     * 跟踪带数值的事件
     */
    public static void UM_onEventValue(String event, Map<String, String> params, int value) {
        AnalyticsManager.getInstance().onEventValue(event, params, value);
    }

    /**
     * 页面开始
     */
    public static void UM_onPageStart(String text) {
        AnalyticsManager.getInstance().onPageStart(text);
    }

    /**
     * 页面结束
     */
    public static void UM_onPageEnd(String text) {
        AnalyticsManager.getInstance().onPageEnd(text);
    }

    public static void UM_startLevel(String id) {
        AnalyticsManager.getInstance().startLevel(id);
    }

    public static void UM_failLevel(String id) {
        AnalyticsManager.getInstance().failLevel(id);
    }

    public static void UM_finishLevel(String id) {
        AnalyticsManager.getInstance().finishLevel(id);
    }

    public static void UM_pay(double money, String item, int number, double price) {
        AnalyticsManager.getInstance().pay(money, item, number, price);
    }

    public static void UM_buy(String item, int number, double price) {
        AnalyticsManager.getInstance().buy(item, number, price);
    }

    public static void UM_use(String item, int number, double price) {
        AnalyticsManager.getInstance().use(item, number, price);
    }

    public static void UM_bonus(String item, int number, double price, int trigger) {
        AnalyticsManager.getInstance().bonus(item, number, price, trigger);
    }

    /**
     * Records the level as a level-up event in analytics.
     */
    public static void logFinishLevel(String level) {
        AnalyticsManager.getInstance().logLevelUp(level);
    }

    public static void logFinishAchievement(String achieve) {
        AnalyticsManager.getInstance().logAchievement(achieve);
    }

    public static void logFinishTutorial(String tutor) {
        AnalyticsManager.getInstance().logTutorialComplete(tutor);
    }

    public static void setUserProperty(String key, String value) {
        AnalyticsManager.getInstance().setUserProperty(key, value);
    }

    /**
     * Settings object for onCreate(Activity, Builder). Each setter stores one listener and returns
     * this, so calls can be chained. A listener that is never set stays null, and AndroidSdk
     * checks for null before each use.
     */
    public static class Builder {
        /**
         * Package-private, so AndroidSdk reads it directly from the stored builder in onCreate,
         * pay and query.
         */
        PaymentSystemListener paymentListener;
        UserCenterListener userCenterListener;
        UrlListener urlListener;
        SdkResultListener sdkResultListener;
        AdEventListener adEventListener;

        /**
         * 设置支付回调监听器
         */
        public Builder setPaymentListener(PaymentSystemListener listener) {
            // Used by both the payment callback built in onCreate and the no-listener overloads of
            // pay and query.
            this.paymentListener = listener;
            return this;
        }

        /**
         * 设置用户中心监听器
         */
        public Builder setUserCenterListener(UserCenterListener listener) {
            // Receives user center results alongside AndroidSdk.userCenterListener.
            this.userCenterListener = listener;
            return this;
        }

        /**
         * 设置URL缓存监听器
         */
        public Builder setUrlListener(UrlListener listener) {
            // Only cacheUrl(int, String) reports through this listener.
            this.urlListener = listener;
            return this;
        }

        /**
         * 设置SDK返回监听器
         */
        public Builder setSdkResultListener(SdkResultListener listener) {
            // Receives the JSON form of intent extras from onNewIntent.
            this.sdkResultListener = listener;
            return this;
        }

        public Builder setAdEventListener(AdEventListener listener) {
            // If this is left null, onCreate registers a default AdEventListener in its place.
            this.adEventListener = listener;
            return this;
        }
    }
}
