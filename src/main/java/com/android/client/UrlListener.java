/*
 * Callback for a numbered request that either yields a URL or fails.
 */
package com.android.client;

public interface UrlListener {
    void onSuccess(int id, String url);

    void onFailure(int id);
}
