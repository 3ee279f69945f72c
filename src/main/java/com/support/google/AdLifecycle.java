/*
 * One callback, onDestroy, for objects that are torn down on request.
 */
package com.support.google;

public interface AdLifecycle {
    void onDestroy();
}
