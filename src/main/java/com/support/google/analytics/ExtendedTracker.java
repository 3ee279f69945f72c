package com.support.google.analytics;

/**
 * Contract for trackers that AnalyticsManager fans calls out to; only trackers cast to this type
 * receive the extended calls below.
 */
public interface ExtendedTracker extends BaseTracker {
    public void setSampleRate(float sampleRate);

    public void logEvent(int level, String category, String label, String value);

    public void logMetric(String name, float value, String format);
    public void logEventValue(String category, String label, String value, float count);

    public void logEventWithFlag(String category, boolean enable, float count, String label);
    public void logTimedEvent(int level, String category, String label, String value);
    public void startTimedEvent(String label);
    public void endTimedEvent(String label);

    public void logPageView(String screenName);
}
