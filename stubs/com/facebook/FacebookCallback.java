/*
 * Stand-in for the Facebook SDK's result callback of login and dialogs (no Facebook servers or
 * app here).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
