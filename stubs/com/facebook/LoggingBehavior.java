/*
 * Stand-in for the Facebook SDK's log categories (no Facebook servers or app here).
 */
package com.facebook;

/**
 * This stub has only APP_EVENTS; the SDK enum has more values, such as REQUESTS.
 */
public enum LoggingBehavior {
    APP_EVENTS
}
