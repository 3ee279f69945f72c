package com.android.client;

import com.android.common.SdkEnv;
import com.support.google.ServerManager;

/**
 * Hands the core's results to the result listener of the builder in force: the end of the start,
 * and each answer of the sync, on the main thread.
 */
class BuilderListener implements ServerManager.SyncListener {
    /**
     * Must be set before the first callback. Each result reads whatever builder is set when it is
     * delivered.
     */
    private AndroidSdk.Builder builder;

    void setBuilder(AndroidSdk.Builder builder) {
        this.builder = builder;
    }

    /**
     * Not posted: this runs on the caller's thread.
     */
    void onInitialized() {
        if (builder.sdkResultListener != null)
            builder.sdkResultListener.onInitialized();
    }

    private void deliverExtra(final String extra) {
        // The listener is read when the post runs, so one cleared in between hears nothing.
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                if (builder.sdkResultListener != null)
                    builder.sdkResultListener.onReceiveServerExtra(extra);
            }
        });
    }

    /**
     * Success, failure and untouched reach the listener alike; only info tells them apart.
     */
    @Override
    public void onSuccess(String info) {
        deliverExtra(info);
    }

    @Override
    public void onFailure(String info) {
        deliverExtra(info);
    }

    @Override
    public void onUntouched(String info) {
        deliverExtra(info);
    }
}
