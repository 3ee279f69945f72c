package com.support.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.cache.FileCache;
import com.android.cache.UnitUtil;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.analytics.AnalyticsManager;

/**
 * Starts the SDK's core: the device info, the cache, the config, the trackers, the remote config
 * and the sync with the server.
 */
public class SdkCore {
    /**
     * The remote config, null until init has made it.
     */
    public static RemoteConfig config;
    /**
     * Set once attach has completed, and never reset within the process.
     */
    private static boolean attached;

    /**
     * Enough to run without an activity: device info, cache, units and the config, once a process.
     */
    public static synchronized void attach(Context context) {
        // Later calls return at once, so the config is read from disk only at the first attach of
        // a process.
        if (attached) return;
        SdkEnv.init(context);
        // The application context, so the cache holds on to no activity.
        FileCache.getInstance().init(context.getApplicationContext());
        UnitUtil.getInstance().init(context);
        // After the cache init, because load reads its synced copy from that cache.
        AppConfig.getInstance().load(context);
        // Set only after every step, so an exception leaves it false and the next call runs attach
        // again.
        attached = true;
        SdkLog.log("Core#attached " + SdkEnv.env().packageName);
    }

    public static void init(Activity activity, ServerManager.SyncListener listener) {
        attach(activity);
        SdkEnv.onResume(activity);
        AnalyticsManager.getInstance().initTrackers(activity);
        // One remote config per process. A failure leaves it null, and the next init tries again.
        if (config == null) {
            try {
                // Made by name, so a build without that class still runs; the failure is caught
                // and only logged.
                RemoteConfig remote = Class.forName("com.support.firebase.Config").asSubclass(RemoteConfig.class).newInstance();
                remote.create(activity, AppConfig.getInstance().remoteDefaults);
                config = remote;
            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.log("Core#no remote config: " + e.getMessage());
            }
        }
        ServerManager.getInstance().startSync(listener);
    }

    public static void pause(Activity activity) {
        SdkLog.log("Core#pause " + activity);
    }

    public static void resume(Activity activity) {
        attach(activity);
        SdkEnv.onResume(activity);
    }

    /**
     * The system's share sheet with the link to the app.
     */
    public static void openShareDialog() {
        AppConfig appConfig = AppConfig.getInstance();
        // Without an "appUrl" in the config, the store page of this package is shared.
        String link = appConfig.appInfo != null ? appConfig.appInfo.url
                : "https://play.google.com/store/apps/details?id=" + SdkEnv.env().packageName;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        Intent chooser = Intent.createChooser(send, null);
        Activity activity = SdkEnv.getActivity();
        if (activity != null) {
            activity.startActivity(chooser);
        } else {
            // Starting an activity from a context that is not an activity requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkEnv.context().startActivity(chooser);
        }
    }
}
