package com.android.concurrent.service;

/**
 * Told by ServiceClient how the connection to the install-referrer service goes, on the main
 * thread.
 */
public interface ServiceListener {
    /**
     * The service is bound: getRemote() can be asked.
     */
    int OK = 0;
    /**
     * The service could not be bound, or gave no binder.
     */
    int SERVICE_UNAVAILABLE = 1;

    /**
     * resultCode is OK or SERVICE_UNAVAILABLE. getRemote may be called only after OK.
     */
    void onInstallReferrerSetupFinished(int resultCode);

    /**
     * From here on, getRemote throws until the service connects again.
     */
    void onInstallReferrerServiceDisconnected();
}
