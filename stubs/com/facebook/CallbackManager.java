/*
 * Stand-in for the Facebook SDK's activity result router (no Facebook app here): no Facebook
 * activity is ever started, so no activity result belongs to it; each one is logged and passed by.
 */
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(FacebookSdk.TAG, "activity result " + requestCode + " is not a Facebook one");
        // This stub always returns false, unlike the SDK, which returns true for results of its
        // own login or dialogs.
        return false;
    }
}
