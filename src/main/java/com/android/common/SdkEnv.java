/*
 * init makes a single SdkEnv from the application context, reading the screen size, default
 * locale, package name and version once; static helpers then reach it through env(). The current
 * activity is set by onResume and held only weakly, and startActivity prefers it, falling back to
 * the application context in a new task. A main-looper Handler carries post, postDelay and toast
 * to the main thread, and one static EventBus backs sendEvent, registerEvent and unregisterEvents.
 * The token, project id and social id fields are filled later by their setters.
 */
package com.android.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.cache.FileCache;
import com.support.google.AppConfig;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

/**
 * What the SDK knows of the device and the app, and the helpers that need a Context: the main
 * thread, the event bus, the browser, the store and mail.
 */
public class SdkEnv {
    private static SdkEnv env;
    /**
     * Weak, so a destroyed activity can still be collected; getActivity then returns null.
     */
    private static WeakReference<Activity> activityRef;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final EventBus eventBus = new EventBus();

    public Context context;
    public int screenWidth;
    public int screenHeight;
    public String language;
    public String country;
    public int versionCode;
    public String versionName;
    public String packageName;
    public String firebaseToken;
    public String facebookId;
    public String fcmProjectId;

    private SdkEnv(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        country = locale.getCountry();
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Made once a process, from the application context.
     */
    public static synchronized void init(Context context) {
        // Later calls are ignored, so the first context passed in is the one kept.
        if (env == null)
            env = new SdkEnv(context.getApplicationContext());
    }

    public static SdkEnv env() {
        return env;
    }

    /**
     * Throws NullPointerException if init has not run, as do the other helpers that read env.
     */
    public static Context context() {
        return env.context;
    }

    public static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void onResume(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * A random id made on the first call and kept in the cache, so it stays the same for the
     * install.
     */
    public static synchronized String getUUID() {
        FileCache cache = FileCache.getInstance();
        // FileCache holds the id under the key _sdk_uuid_; synchronization keeps two first calls
        // from making two different ids.
        String uuid = cache.getString("_sdk_uuid_", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            cache.put("_sdk_uuid_", uuid);
        }
        return uuid;
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void sendEvent(int command, Object... args) {
        eventBus.send(command, args);
    }

    public static void registerEvent(EventBus.EventListener listener, int... commands) {
        eventBus.register(listener, commands);
    }

    public static void unregisterEvents(EventBus.EventListener listener) {
        eventBus.unregister(listener);
    }

    private static void startActivity(Intent intent) {
        Activity activity = getActivity();
        // With no live activity, the application context needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context().startActivity(intent);
        }
    }

    public static void openBrowser(String url) {
        // A url that no app can open only prints the exception.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a mail to the support address of the config, with the app and device in the body.
     */
    public static void support(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.getInstance().supportEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The body is the text, a blank line, then a line naming the package and version with the
        // install id in brackets. For example, text "Hi" gives "Hi", a blank line, then "<package>
        // <version> (<id>)".
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + env.packageName + " " + env.versionName
                + " (" + getUUID() + ")");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The store page of this package, in the store app or else in the browser.
     */
    public static void rateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + env.packageName)));
        } catch (ActivityNotFoundException e) {
            openBrowser("https://play.google.com/store/apps/details?id=" + env.packageName);
        }
    }

    public static void toast(final String text) {
        // Posted to the main looper, so toast may be called from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, so the result is false; any
            // exception also counts as not connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setFireBaseToken(String token, String projectId) {
        // Requires init first; the token and project id are overwritten together.
        env.firebaseToken = token;
        env.fcmProjectId = projectId;
    }

    public static void setFacebookId(String id) {
        env.facebookId = id;
    }
}
