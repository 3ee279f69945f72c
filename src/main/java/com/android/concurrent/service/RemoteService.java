package com.android.concurrent.service;

import android.os.Bundle;

/**
 * One answer of the install-referrer service.
 */
public class RemoteService {
    static final String KEY_INSTALL_REFERRER = "install_referrer";

    private final Bundle answer;

    /**
     * Package-private: ServiceClientImpl wraps each answer of the service in one of these.
     */
    RemoteService(Bundle answer) {
        this.answer = answer;
    }

    /**
     * The referrer query the app was installed with, e.g. "utm_source=google&utm_campaign=1";
     * null when the store has none.
     */
    public String getInstallReferrer() {
        return answer.getString(KEY_INSTALL_REFERRER);
    }
}
