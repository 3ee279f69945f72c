/*
 * Callbacks the game receives for SDK initialization, notification data and server extras.
 */
package com.android.client;

public interface SdkResultListener {
    void onInitialized();

    void onReceiveNotificationData(String data);

    void onReceiveServerExtra(String extra);
}
