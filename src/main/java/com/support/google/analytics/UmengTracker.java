package com.support.google.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * Contract for the Umeng tracker, the one AnalyticsManager keeps as userCenter: the game's UM_
 * calls and the activity's resume and pause reach only this tracker.
 */
public interface UmengTracker extends BaseTracker {
    public void setLevel(int level);

    public void logUserAction(String eventId);

    public void setUserValue(String eventId, String label);

    public void logUserEventParams(String eventName, Map<String, String> params);

    public void logUserEventWithParams(String category, Map<String, String> params, int count);

    public void logUserScreen(String screenName);

    public void logUserFlow(String screenName);

    public void logUserMessage(String level);

    public void logUserTrack(String level);

    public void logUserNotice(String level);

    public void logUserMetric(double money, String item, int number, double price);

    public void logUserCount(String item, int number, double price);

    public void logUserTiming(String item, int number, double price);

    public void logUserScore(String item, int number, double price, int trigger);

    public void onActivityResumed(Activity activity);

    public void onActivityPaused(Activity activity);
}
