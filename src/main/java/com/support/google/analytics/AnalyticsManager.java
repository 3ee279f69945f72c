package com.support.google.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.support.google.AppConfig;

import java.util.Map;

/**
 * Process-wide facade that forwards each call to whichever trackers were configured; every forward
 * is null-guarded, so a missing or failed tracker silently drops the call.
 */
public class AnalyticsManager implements ExtendedTracker {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    private boolean initialized;

    private BaseTracker gaTracker;
    private ExtendedTracker firebaseTracker;
    private ExtendedTracker facebookTracker;
    private ExtendedTracker appsflyerTracker;

    private BaseTracker otherTracker;


    private UmengTracker userCenter;

    private boolean debugEnabled;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once; later calls return at once even if earlier trackers failed to load, so a failed
     * tracker stays absent for the process.
     */
    public void initTrackers(Context context) {
        if (initialized) return;

        // A failure for one config is printed and skipped, so the remaining trackers still load.
        for (AppConfig.TrackerConfig config : AppConfig.getInstance().trackers) {
            try {
                BaseTracker tracker = createTracker(context, config);

                // If a config's class does not implement the type cast here, a ClassCastException
                // is caught below and that slot stays null.
                switch (config.name) {
                    case "ga":
                        gaTracker = tracker;
                        // Only the "ga" entry sets debugEnabled; with no "ga" entry it stays
                        // false.
                        debugEnabled = config.debugEnabled;
                        break;
                    case "firebase":
                        firebaseTracker = (ExtendedTracker) tracker;
                        break;
                    case "facebook":
                        facebookTracker = (ExtendedTracker) tracker;
                        break;
                    case "appsflyer":
                        appsflyerTracker = (ExtendedTracker) tracker;
                        break;
                    case "umeng":
                        userCenter = (UmengTracker) tracker;
                        break;
                    default:
                        // Any other name lands in one shared slot, so with several unknown names
                        // the last one wins.
                        otherTracker = tracker;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initialized = true;
    }

    @NonNull
    private BaseTracker createTracker(Context context, AppConfig.TrackerConfig config) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        String packageName = "com.support";
        // Class name is derived from the config name, e.g. "firebase" gives
        // "com.support.firebase.Tracker"; renaming either breaks loading.
        String clazz = String.format("%s.%s.%s", packageName, config.name, "Tracker");
        final Class<?> realClass = Class.forName(clazz);
        // asSubclass throws ClassCastException if the class does not implement BaseTracker.
        Class<? extends BaseTracker> trackerClass = realClass.asSubclass(BaseTracker.class);
        // Needs a public no-argument constructor, otherwise InstantiationException or
        // IllegalAccessException.
        BaseTracker tracker = trackerClass.newInstance();
        tracker.initWithConfig(context, config);
        return tracker;
    }

    /**
     * The count is passed as the long timeMs argument of logTiming, with label and eventName in
     * the variable and label positions.
     */
    public void logEventWithCount(String category, String label, String eventName, int count) {
        if (gaTracker != null) {
            gaTracker.logTiming(category, label, eventName, count);
        }

        if (firebaseTracker != null) {
            firebaseTracker.logTiming(category, label, eventName, count);
        }

        if (facebookTracker != null) {
            facebookTracker.logTiming(category, label, eventName, count);
        }

        if (appsflyerTracker != null) {
            appsflyerTracker.logTiming(category, label, eventName, count);
        }
    }

    @Override
    public void setSampleRate(float sampleRate) {
        if (firebaseTracker != null) {
            firebaseTracker.setSampleRate(sampleRate);
        }

        if (facebookTracker != null) {
            facebookTracker.setSampleRate(sampleRate);
        }
    }

    @Override
    public void logEvent(int level, String category, String label, String value) {
        if (firebaseTracker != null) {
            firebaseTracker.logEvent(level, category, label, value);
        }

        if (facebookTracker != null) {
            facebookTracker.logEvent(level, category, label, value);
        }
    }

    @Override
    public void logMetric(String name, float value, String format) {
        if (facebookTracker != null) {
            facebookTracker.logMetric(name, value, format);
        }

        if (appsflyerTracker != null) {
            appsflyerTracker.logMetric(name, value, format);
        }
        if (firebaseTracker != null) {
            firebaseTracker.logMetric(name, value, format);
        }
    }

    @Override
    public void logEventValue(String category, String label, String value, float count) {
        if (firebaseTracker != null) {
            firebaseTracker.logEventValue(category, label, value, count);
        }

        if (facebookTracker != null) {
            facebookTracker.logEventValue(category, label, value, count);
        }
    }

    @Override
    public void logEventWithFlag(String category, boolean enable, float count, String label) {
        if (firebaseTracker != null) {
            firebaseTracker.logEventWithFlag(category, enable, count, label);
        }

        if (facebookTracker != null) {
            facebookTracker.logEventWithFlag(category, enable, count, label);
        }
    }

    @Override
    public void logTimedEvent(int level, String category, String label, String value) {
        if (firebaseTracker != null) {
            firebaseTracker.logTimedEvent(level, category, label, value);
        }

        if (facebookTracker != null) {
            facebookTracker.logTimedEvent(level, category, label, value);
        }
    }

    @Override
    public void startTimedEvent(String label) {
        if (firebaseTracker != null) {
            firebaseTracker.startTimedEvent(label);
        }

        if (facebookTracker != null) {
            facebookTracker.startTimedEvent(label);
        }
    }

    @Override
    public void endTimedEvent(String label) {
        if (firebaseTracker != null) {
            firebaseTracker.endTimedEvent(label);
        }

        if (facebookTracker != null) {
            facebookTracker.endTimedEvent(label);
        }
    }

    @Override
    public void logPageView(String screenName) {
        if (firebaseTracker != null) {
            firebaseTracker.logPageView(screenName);
        }

        if (facebookTracker != null) {
            facebookTracker.logPageView(screenName);
        }
    }

    /**
     * eventName fills both the variable and label slots, with a fixed value of 1.
     */
    public void logEventWithLabel(String category, String eventName) {
        logEventWithCount(category, eventName, eventName, 1);
    }

    @Override
    public void setScreenName(String screenName) {
        if (gaTracker != null) {
            gaTracker.setScreenName(screenName);
        }

        if (firebaseTracker != null) {
            firebaseTracker.setScreenName(screenName);
        }

        if (facebookTracker != null) {
            facebookTracker.setScreenName(screenName);
        }

        if (appsflyerTracker != null) {
            appsflyerTracker.setScreenName(screenName);
        }
    }

    @Override
    public void init(Context context) {
        if (userCenter != null) {
            userCenter.init(context);
        }

        if (otherTracker != null) {
            otherTracker.init(context);
        }

        if (facebookTracker != null) {
            facebookTracker.init(context);
        }
    }

    @Override
    public void initWithConfig(Context context, AppConfig.TrackerConfig config) {

    }

    public void onActivityResumed(Activity activity) {
        if (userCenter != null) {
            userCenter.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        if (userCenter != null) {
            userCenter.onActivityPaused(activity);
        }
    }

    @Override
    public void logEventParams(String name, Map<String, Object> params) {
        if (facebookTracker != null) {
            facebookTracker.logEventParams(name, params);
        }

        if(appsflyerTracker != null) {
            appsflyerTracker.logEventParams(name, params);
        }

        if(firebaseTracker != null)
            firebaseTracker.logEventParams(name, params);
    }

    @Override
    public void setUserProperty(String name, String value) {
        if (firebaseTracker != null) {
            firebaseTracker.setUserProperty(name, value);
        }
        if (facebookTracker != null) {
            facebookTracker.setUserProperty(name, value);
        }
        if (gaTracker != null) {
            gaTracker.setUserProperty(name, value);
        }
    }

    @Override
    public void logTiming(String category, String variable, String label, long timeMs) {
    }

    public void setLevel(int level) {
        if (userCenter != null) {
            userCenter.setLevel(level);
        }
    }

    public void logUserAction(String commerceJson) {
        if (userCenter != null) {
            userCenter.logUserAction(commerceJson);
        }
    }

    public void setUserValue(String key, String value) {
        if (userCenter != null) {
            userCenter.setUserValue(key, value);
        }
    }

    public void logUserEventParams(String eventName, Map<String, String> params) {
        if (userCenter != null) {
            userCenter.logUserEventParams(eventName, params);
        }
    }

    public void logUserEventWithParams(String category, Map<String, String> params, int count) {
        if (userCenter != null) {
            userCenter.logUserEventWithParams(category, params, count);
        }
    }
    public void logUserScreen(String screenName) {
        if (userCenter != null) {
            userCenter.logUserScreen(screenName);
        }
    }

    public void logUserFlow(String flowJson) {
        if (userCenter != null) {
            userCenter.logUserFlow(flowJson);
        }
    }

    public void logUserMessage(String msg) {
        if (userCenter != null) {
            userCenter.logUserMessage(msg);
        }
    }

    public void logUserTrack(String msg) {
        if (userCenter != null) {
            userCenter.logUserTrack(msg);
        }
    }

    public void logUserNotice(String message) {
        if (userCenter != null) {
            userCenter.logUserNotice(message);
        }
    }

    public void logUserMetric(double eventValue, String eventName, int errorCode, double duration) {
        if (userCenter != null) {
            userCenter.logUserMetric(eventValue, eventName, errorCode, duration);
        }
    }

    public void logUserCount(String eventName, int eventValue, double duration) {
        if (userCenter != null) {
            userCenter.logUserCount(eventName, eventValue, duration);
        }
    }

    public void logUserTiming(String eventName, int errorCode, double duration) {
        if (userCenter != null) {
            userCenter.logUserTiming(eventName, errorCode, duration);
        }
    }

    public void logUserScore(String source, int score, double duration, int gameType) {
        if (userCenter != null) {
            userCenter.logUserScore(source, score, duration, gameType);
        }
    }
}
