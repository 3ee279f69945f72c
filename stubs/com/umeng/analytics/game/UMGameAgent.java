/*
 * Stand-in for Umeng's game analytics (no Umeng service here): the player's level, level starts
 * and ends, and the coin economy go to the Android log under the tag "Umeng", like the agent's
 * events.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {
    public static void init(Context context, String key, String channel) {
        log("init appKey=" + key + " channel=" + channel);
    }

    public static void setPlayerLevel(int level) {
        log("setPlayerLevel " + level);
    }

    public static void startLevel(String level) {
        log("startLevel " + level);
    }

    public static void failLevel(String level) {
        log("failLevel " + level);
    }

    public static void finishLevel(String level) {
        log("finishLevel " + level);
    }

    public static void pay(double money, String item, int number, double price) {
        log("pay money=" + money + " item=" + item + " number=" + number + " price=" + price);
    }

    public static void buy(String item, int number, double price) {
        log("buy item=" + item + " number=" + number + " price=" + price);
    }

    public static void use(String item, int number, double price) {
        log("use item=" + item + " number=" + number + " price=" + price);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        log("bonus item=" + item + " number=" + number + " price=" + price + " trigger=" + trigger);
    }
}
