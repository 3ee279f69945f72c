/*
 * Stand-in for the common part of the Facebook SDK's dialogs (no Facebook app here): a dialog
 * cannot show, so show logs the content and answers the registered callback with an error on the
 * main thread.
 */
package com.facebook.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores callbackManager; the real SDK registers with it to route activity results.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        final String message = getClass().getSimpleName() + " cannot show " + content + " in "
                + activity.getClass().getSimpleName() + ": no Facebook app here";
        Log.w("FacebookSdk", message);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new FacebookException(message));
                }
            });
        }
    }
}
