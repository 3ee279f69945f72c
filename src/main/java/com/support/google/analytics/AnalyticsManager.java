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
     * The count is passed as the long value of logEvent, with label and eventName in the action
     * and label positions.
     */
    public void logEventWithCount(String category, String label, String eventName, int count) {
        if (gaTracker != null) {
            gaTracker.logEvent(category, label, eventName, count);
        }

        if (firebaseTracker != null) {
            firebaseTracker.logEvent(category, label, eventName, count);
        }

        if (facebookTracker != null) {
            facebookTracker.logEvent(category, label, eventName, count);
        }

        if (appsflyerTracker != null) {
            appsflyerTracker.logEvent(category, label, eventName, count);
        }
    }

    @Override
    public void logRating(float stars) {
        if (firebaseTracker != null) {
            firebaseTracker.logRating(stars);
        }

        if (facebookTracker != null) {
            facebookTracker.logRating(stars);
        }
    }

    @Override
    public void logAdClick(int adType, String placementId, String sdk, String sessionId) {
        if (firebaseTracker != null) {
            firebaseTracker.logAdClick(adType, placementId, sdk, sessionId);
        }

        if (facebookTracker != null) {
            facebookTracker.logAdClick(adType, placementId, sdk, sessionId);
        }
    }

    @Override
    public void logPurchase(String itemId, float price, String currency) {
        if (facebookTracker != null) {
            facebookTracker.logPurchase(itemId, price, currency);
        }

        if (appsflyerTracker != null) {
            appsflyerTracker.logPurchase(itemId, price, currency);
        }
        if (firebaseTracker != null) {
            firebaseTracker.logPurchase(itemId, price, currency);
        }
    }

    @Override
    public void logSubscription(String itemId, String orderId, String currency, float price) {
        if (firebaseTracker != null) {
            firebaseTracker.logSubscription(itemId, orderId, currency, price);
        }

        if (facebookTracker != null) {
            facebookTracker.logSubscription(itemId, orderId, currency, price);
        }
    }

    @Override
    public void logCheckout(String currency, boolean storePrice, float price, String itemId) {
        if (firebaseTracker != null) {
            firebaseTracker.logCheckout(currency, storePrice, price, itemId);
        }

        if (facebookTracker != null) {
            facebookTracker.logCheckout(currency, storePrice, price, itemId);
        }
    }

    @Override
    public void logAdImpression(int adType, String placementId, String sdk, String sessionId) {
        if (firebaseTracker != null) {
            firebaseTracker.logAdImpression(adType, placementId, sdk, sessionId);
        }

        if (facebookTracker != null) {
            facebookTracker.logAdImpression(adType, placementId, sdk, sessionId);
        }
    }

    @Override
    public void logAchievement(String achievementId) {
        if (firebaseTracker != null) {
            firebaseTracker.logAchievement(achievementId);
        }

        if (facebookTracker != null) {
            facebookTracker.logAchievement(achievementId);
        }
    }

    @Override
    public void logLevelUp(String level) {
        if (firebaseTracker != null) {
            firebaseTracker.logLevelUp(level);
        }

        if (facebookTracker != null) {
            facebookTracker.logLevelUp(level);
        }
    }

    @Override
    public void logTutorialComplete(String tutorial) {
        if (firebaseTracker != null) {
            firebaseTracker.logTutorialComplete(tutorial);
        }

        if (facebookTracker != null) {
            facebookTracker.logTutorialComplete(tutorial);
        }
    }

    /**
     * eventName fills both the variable and label slots, with a fixed value of 1.
     */
    public void logEventWithLabel(String category, String eventName) {
        logEventWithCount(category, eventName, eventName, 1);
    }

    @Override
    public void logEvent(String name) {
        if (gaTracker != null) {
            gaTracker.logEvent(name);
        }

        if (firebaseTracker != null) {
            firebaseTracker.logEvent(name);
        }

        if (facebookTracker != null) {
            facebookTracker.logEvent(name);
        }

        if (appsflyerTracker != null) {
            appsflyerTracker.logEvent(name);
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
    public void logEvent(String name, String action, String label, long value) {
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
