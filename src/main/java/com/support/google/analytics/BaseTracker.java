/*
 * Contract every reflectively loaded tracker implements: initWithConfig receives its config entry,
 * init starts it, and the remaining methods record events and user properties.
 */
package com.support.google.analytics;

import android.content.Context;

import com.support.google.AppConfig;

import java.util.Map;

public interface BaseTracker {

    public void init(Context context);

    public void initWithConfig(Context context, AppConfig.TrackerConfig config);

    public void logEvent(String name);

    public void setUserProperty(String name, String value);

    public void logEvent(String name, String action, String label, long value);
    public void logEventParams(String name, Map<String,Object> params);
}
