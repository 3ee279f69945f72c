/*
 * Fans analytics calls out to a set of trackers loaded by reflection from the configured tracker
 * list. initTrackers must run first: it builds each tracker, has it read its config entry, and
 * files it into one slot by its config name. Until then every slot is null and every call here
 * does nothing. Afterwards init(Context) starts the slots that need it, and each logging method
 * forwards to whichever slots handle that event, skipping any that are null.
 */
package com.support.google.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.support.google.AppConfig;

import java.util.Map;

public class AnalyticsManager implements ExtendedTracker {
    /**
     * Built eagerly and returned by getInstance, so the tracker slots are shared app-wide.
     */
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    /**
     * Set once the tracker list has been walked, even if every entry failed, so initTrackers runs
     * its loop at most once.
     */
    private boolean initialized;

    /**
     * Filled by initTrackers from the config name. A later entry with the same name replaces the
     * earlier one, and a slot stays null if its entry is absent or failed to load.
     */
    private BaseTracker gaTracker;
    private ExtendedTracker firebaseTracker;
    private ExtendedTracker facebookTracker;
    private ExtendedTracker appsflyerTracker;

    /**
     * Holds the last config entry whose name matched none of the known cases; only init(Context)
     * uses it.
     */
    private BaseTracker otherTracker;


    /**
     * Kept as the concrete UmengTracker type because the lifecycle, page, level and economy
     * methods below exist only on it.
     */
    private UmengTracker umengTracker;

    /**
     * Copied from the "ga" entry's config only.
     */
    private boolean debugEnabled;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void initTrackers(Context context) {
        // Repeat calls are ignored, so a changed config is not picked up after the first run.
        if (initialized) return;

        for (AppConfig.TrackerConfig config : AppConfig.getInstance().trackers) {
            // Each entry gets its own try, so a missing class, a failed init or a wrong-type cast
            // for one tracker is printed and the loop moves on to the next.
            try {
                BaseTracker tracker = createTracker(context, config);

                switch (config.name) {
                    case "ga":
                        gaTracker = tracker;
                        debugEnabled = config.debugEnabled;
                        break;
                    case "firebase":
                        // The firebase, facebook and appsflyer entries must load a class that also
                        // implements ExtendedTracker, and the umeng entry one of type
                        // UmengTracker. Otherwise the cast throws, the catch below prints it, and
                        // the slot stays null.
                        firebaseTracker = (ExtendedTracker) tracker;
                        break;
                    case "facebook":
                        facebookTracker = (ExtendedTracker) tracker;
                        break;
                    case "appsflyer":
                        appsflyerTracker = (ExtendedTracker) tracker;
                        break;
                    case "umeng":
                        umengTracker = (UmengTracker) tracker;
                        break;
                    default:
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
        // Builds the class name from the config name. For example, name "umeng" gives
        // "com.support.umeng.Tracker", so the name must match the package segment exactly, case
        // included.
        String clazz = String.format("%s.%s.%s", packageName, config.name, "Tracker");
        final Class<?> realClass = Class.forName(clazz);
        // asSubclass throws ClassCastException if the loaded class is not a BaseTracker, and
        // newInstance needs an accessible no-argument constructor. Both failures propagate to
        // initTrackers.
        Class<? extends BaseTracker> trackerClass = realClass.asSubclass(BaseTracker.class);
        BaseTracker tracker = trackerClass.newInstance();
        // The tracker reads its own config before it is returned, so any tracker stored in a slot
        // has already had initWithConfig called.
        tracker.initWithConfig(context, config);
        return tracker;
    }

    /**
     * The count is passed as the long value of logEvent, with label and eventName in the action
     * and label positions.
     */
    public void logEventWithCount(String category, String label, String eventName, int count) {
        // Goes to the ga, firebase, facebook and appsflyer slots; the umeng and other slots never
        // see these events.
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
    public void logAdClick(int adType, String platform, String place, String firstOpenTime) {
        if (firebaseTracker != null) {
            firebaseTracker.logAdClick(adType, platform, place, firstOpenTime);
        }

        if (facebookTracker != null) {
            facebookTracker.logAdClick(adType, platform, place, firstOpenTime);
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
    public void logAdImpression(int adType, String platform, String place, String firstOpenTime) {
        if (firebaseTracker != null) {
            firebaseTracker.logAdImpression(adType, platform, place, firstOpenTime);
        }

        if (facebookTracker != null) {
            facebookTracker.logAdImpression(adType, platform, place, firstOpenTime);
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

    public void logEventWithLabel(String category, String eventName) {
        // Uses the event name as both action and label with a count of 1. For example, ("menu",
        // "open") becomes logEventWithCount("menu", "open", "open", 1).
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
        if (umengTracker != null) {
            umengTracker.init(context);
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

    /**
     * Activity lifecycle hooks reach only the umeng slot, so they do nothing when no umeng entry
     * loaded.
     */
    public void onActivityResumed(Activity activity) {
        if (umengTracker != null) {
            umengTracker.onActivityResumed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        if (umengTracker != null) {
            umengTracker.onActivityPaused(activity);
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

    /**
     * From here on each method passes straight through to the umeng slot alone and does nothing
     * when it is null.
     */
    public void setPlayerLevel(int level) {
        if (umengTracker != null) {
            umengTracker.setPlayerLevel(level);
        }
    }

    public void onEvent(String eventId) {
        if (umengTracker != null) {
            umengTracker.onEvent(eventId);
        }
    }

    public void onEvent(String eventId, String label) {
        if (umengTracker != null) {
            umengTracker.onEvent(eventId, label);
        }
    }

    public void onEvent(String eventId, Map<String, String> params) {
        if (umengTracker != null) {
            umengTracker.onEvent(eventId, params);
        }
    }

    public void onEventValue(String eventId, Map<String, String> params, int value) {
        if (umengTracker != null) {
            umengTracker.onEventValue(eventId, params, value);
        }
    }
    public void onPageStart(String page) {
        if (umengTracker != null) {
            umengTracker.onPageStart(page);
        }
    }

    public void onPageEnd(String page) {
        if (umengTracker != null) {
            umengTracker.onPageEnd(page);
        }
    }

    public void startLevel(String level) {
        if (umengTracker != null) {
            umengTracker.startLevel(level);
        }
    }

    public void failLevel(String level) {
        if (umengTracker != null) {
            umengTracker.failLevel(level);
        }
    }

    public void finishLevel(String level) {
        if (umengTracker != null) {
            umengTracker.finishLevel(level);
        }
    }

    public void pay(double money, String item, int number, double price) {
        if (umengTracker != null) {
            umengTracker.pay(money, item, number, price);
        }
    }

    public void buy(String item, int number, double price) {
        if (umengTracker != null) {
            umengTracker.buy(item, number, price);
        }
    }

    public void use(String item, int number, double price) {
        if (umengTracker != null) {
            umengTracker.use(item, number, price);
        }
    }

    public void bonus(String item, int number, double price, int trigger) {
        if (umengTracker != null) {
            umengTracker.bonus(item, number, price, trigger);
        }
    }
}
