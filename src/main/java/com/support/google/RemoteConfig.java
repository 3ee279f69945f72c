package com.support.google;

import android.content.Context;

/**
 * Values the game can change from a remote console, with the config's defaults until then.
 */
public interface RemoteConfig {
    /**
     * SdkCore calls this once, before it publishes the instance, so the defaults are in place
     * before any get.
     */
    void create(Context context, AppConfig.RemoteDefaults defaults);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key);

    double getDouble(String key);

    String getString(String key);
}
