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
    private Context context;

    @Override
    public void initWithConfig(Context context, AppConfig.TrackerConfig config) {
        this.context = context.getApplicationContext();
        UMGameAgent.init(this.context, config.appId, AppConfig.getInstance().channel);
    }

    /**
     * This back end does no referrer lookup.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void logEvent(String name) {
        MobclickAgent.onEvent(context, name);
    }

    @Override
    public void setUserProperty(String name, String value) {
        MobclickAgent.onEvent(context, name, value);
    }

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
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        MobclickAgent.onEvent(context, name, values);
    }

    @Override
    public void setLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }

    @Override
    public void logUserAction(String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void setUserValue(String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    @Override
    public void logUserEventParams(String eventName, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventName, params);
    }

    @Override
    public void logUserEventWithParams(String category, Map<String, String> params, int count) {
        MobclickAgent.onEventValue(context, category, params, count);
    }

    @Override
    public void logUserScreen(String screenName) {
        MobclickAgent.onPageStart(screenName);
    }

    @Override
    public void logUserFlow(String screenName) {
        MobclickAgent.onPageEnd(screenName);
    }

    @Override
    public void logUserMessage(String level) {
        UMGameAgent.startLevel(level);
    }

    @Override
    public void logUserTrack(String level) {
        UMGameAgent.failLevel(level);
    }

    @Override
    public void logUserNotice(String level) {
        UMGameAgent.finishLevel(level);
    }

    @Override
    public void logUserMetric(double money, String item, int number, double price) {
        UMGameAgent.pay(money, item, number, price);
    }

    @Override
    public void logUserCount(String item, int number, double price) {
        UMGameAgent.buy(item, number, price);
    }

    @Override
    public void logUserTiming(String item, int number, double price) {
        UMGameAgent.use(item, number, price);
    }

    @Override
    public void logUserScore(String item, int number, double price, int trigger) {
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
