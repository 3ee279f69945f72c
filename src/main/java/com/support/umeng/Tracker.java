/*
 * Passes each tracker call straight to Umeng's static APIs. Events, pages and activity resume and
 * pause go to MobclickAgent, and levels, payments and items go to UMGameAgent. initWithConfig must
 * come first: it stores the application context that every MobclickAgent event call takes, and it
 * starts UMGameAgent with the config's appId and the AppConfig instance's channel. init(Context)
 * sets nothing, so the context stays null if only that one is called.
 */
package com.support.umeng;

import android.app.Activity;
import android.content.Context;

import com.support.google.AppConfig;
import com.support.google.analytics.UmengTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's UM_ calls, and the activity's resume and pause, to Umeng analytics. The config's
 * appId is the Umeng app key.
 */
public class Tracker implements UmengTracker {
    /**
     * Application context that initWithConfig stores; null until it runs.
     */
    private Context context;

    @Override
    public void initWithConfig(Context context, AppConfig.TrackerConfig config) {
        this.context = context.getApplicationContext();
        UMGameAgent.init(this.context, config.appId, AppConfig.getInstance().channel);
    }

    /**
     * Does nothing; only initWithConfig readies this tracker.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void logEvent(String name) {
        MobclickAgent.onEvent(context, name);
    }

    /**
     * A user property goes out as an event whose id is the name and whose label is the value; no
     * property is stored.
     */
    @Override
    public void setUserProperty(String name, String value) {
        MobclickAgent.onEvent(context, name, value);
    }

    /**
     * action and label become the event's params. value is cast to int, so a long past
     * Integer.MAX_VALUE wraps: 2147483648 is sent as -2147483648.
     */
    @Override
    public void logEvent(String name, String action, String label, long value) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("label", label);
        MobclickAgent.onEventValue(context, name, params, (int) value);
    }

    @Override
    public void logEventParams(String name, Map<String, Object> params) {
        // Umeng takes text values only.
        Map<String, String> values = new HashMap<>();
        // String.valueOf gives each value's text form, e.g. 3 becomes "3", and a null value
        // becomes the text "null" rather than failing.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        MobclickAgent.onEvent(context, name, values);
    }

    /**
     * The game-level calls take no context; they rely on the UMGameAgent.init done in
     * initWithConfig.
     */
    @Override
    public void setPlayerLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }

    @Override
    public void onEvent(String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void onEvent(String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    @Override
    public void onEvent(String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    @Override
    public void onEventValue(String eventId, Map<String, String> params, int value) {
        MobclickAgent.onEventValue(context, eventId, params, value);
    }

    @Override
    public void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void startLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    @Override
    public void failLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    @Override
    public void finishLevel(String level) {
        UMGameAgent.finishLevel(level);
    }

    @Override
    public void pay(double money, String item, int number, double price) {
        UMGameAgent.pay(money, item, number, price);
    }

    @Override
    public void buy(String item, int number, double price) {
        UMGameAgent.buy(item, number, price);
    }

    @Override
    public void use(String item, int number, double price) {
        UMGameAgent.use(item, number, price);
    }

    @Override
    public void bonus(String item, int number, double price, int trigger) {
        UMGameAgent.bonus(item, number, price, trigger);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
