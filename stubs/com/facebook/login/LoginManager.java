/*
 * Stand-in for the Facebook SDK's login (no Facebook servers or app here): with no app to sign in
 * with, a login is cancelled ("not signed in") unless a test's own call has set a current,
 * unexpired token, which then counts as signed in. The answer comes on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static final String TAG = "FacebookSdk";
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Ignores callbackManager, which the real SDK uses to deliver the login activity's result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null && !token.isExpired()) {
                    LoginResult result = new LoginResult(token, permissions);
                    Log.i(TAG, "login " + result);
                    if (callback != null)
                        callback.onSuccess(result);
                } else {
                    Log.i(TAG, "login cancelled: not signed in");
                    if (callback != null)
                        callback.onCancel();
                }
            }
        });
    }

    public void logOut() {
        Log.i(TAG, "log out");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
