/*
 * Backs RemoteConfig with Firebase Remote Config. create installs the app's default values, then
 * fetches remote values and activates them when the fetch succeeds. Each getter reads the
 * singleton's current value for a key, so until a fetch is activated the getters return the
 * defaults.
 */
package com.support.firebase;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.common.SdkLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.support.google.AppConfig;
import com.support.google.RemoteConfig;

public class Config implements RemoteConfig {

    @Override
    public void create(Context context, AppConfig.RemoteDefaults defaults) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        try {
            // If setting the defaults fails, the failure is only printed and the remote fetch
            // still runs.
            remoteConfig.setDefaults(defaults.defaults);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Cache expiry in seconds: 15 * 60 = 900, so a cached fetch younger than 15 minutes is
        // reused. Debug runs use 0 with developer mode, which fetches every time.
        long expired = 15 * 60l;
        if (SdkLog.debug()) {
            expired = 0;
            FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setDeveloperModeEnabled(true)
                            .build();
            remoteConfig.setConfigSettings(configSettings);
        }
        try {
            remoteConfig.fetch(expired).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    SdkLog.log("remote: complete " + task.isSuccessful());
                    if (task.isSuccessful()) {
                        // Fetched values reach the getters only after activation. A failed fetch
                        // keeps the values that were active before.
                        remoteConfig.activateFetched();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.log("remote: " + e.getLocalizedMessage());
        }
    }

    @Override
    public int getInt(String key) {
        // The long is narrowed to an int, so values outside int range wrap: 4294967297 becomes 1.
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    @Override
    public double getDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    @Override
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
