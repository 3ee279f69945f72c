package com.support.google.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * Contract for the Umeng tracker, the one AnalyticsManager keeps as umengTracker: the game's UM_
 * calls and the activity's resume and pause reach only this tracker.
 */
public interface UmengTracker extends BaseTracker {
    /**
     * A numeric level, while the level calls below take the level as text.
     */
    public void setPlayerLevel(int level);

    public void onEvent(String eventId);

    public void onEvent(String eventId, String label);

    public void onEvent(String eventId, Map<String, String> params);

    public void onEventValue(String eventId, Map<String, String> params, int value);

    public void onPageStart(String page);

    public void onPageEnd(String page);

    public void startLevel(String level);

    public void failLevel(String level);

    public void finishLevel(String level);

    /**
     * pay, buy, use and bonus figures are passed unchanged to Umeng's game agent.
     */
    public void pay(double money, String item, int number, double price);

    public void buy(String item, int number, double price);

    public void use(String item, int number, double price);

    public void bonus(String item, int number, double price, int trigger);

    /**
     * Called with the game's activity on each resume and each pause, in pairs.
     */
    public void onActivityResumed(Activity activity);

    public void onActivityPaused(Activity activity);
}
