/*
 * Wraps one social sign-in backend chosen by the platform name in the app config and loaded by
 * reflection. initUserCenter must be called before anything else. Until a backend exists, action
 * methods answer the stored callback at once with a failure, queries return false, "{}" or "[]",
 * and lifecycle calls are ignored. Login, logout, invite, like and challenge are handed to
 * SdkEnv.post rather than run inline, while queries and lifecycle calls go straight to the
 * backend.
 */
package com.support.google.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.common.SdkEnv;
import com.support.google.AppConfig;

public class UserCenterManager {
    private static final UserCenterManager INSTANCE = new UserCenterManager();

    UserCenterApi userCenter;
    UserCallback callback;

    public static UserCenterManager getInstance() {
        return INSTANCE;
    }

    public void initUserCenter(Activity activity, UserCallback callback) {
        // The backend is created only once; later calls, or calls when the config has no social
        // section, only swap the callback.
        if (userCenter == null) {
            AppConfig.SocialConfig social = AppConfig.getInstance().social;
            if (social != null) {
                createUserCenter(activity, social.platform, callback);
            }
        }

        // Stored even without a backend so the action methods can still report failure to it.
        this.callback = callback;
        if (userCenter != null) {
            userCenter.setCallback(callback);
        }
    }

    private void createUserCenter(Activity activity, String platform, UserCallback callback) {
        // For platform "facebook" this yields "com.support.user.facebook.UCenter". Any failure,
        // including a class that is not a UserCenterApi, is printed and leaves userCenter null, so
        // the manager falls back to its failure paths.
        String className = String.format("com.support.user.%s.UCenter", platform);
        try {
            final Class<?> realClass = Class.forName(className);
            Class<? extends UserCenterApi> apiClass = realClass.asSubclass(UserCenterApi.class);
            UserCenterApi userCenterApi = apiClass.newInstance();
            userCenterApi.initialize(activity);
            userCenterApi.setCallback(callback);
            // Assigned only after initialize and setCallback return, so a backend whose setup
            // threw is not kept.
            userCenter = userCenterApi;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login() {
        if (userCenter != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    userCenter.login();
                }
            });
        } else if (callback != null) {
            callback.onReceiveLoginResult(false);
        }
    }

    public boolean isLoggedIn() {
        if (userCenter != null) {
            return userCenter.isLoggedIn();
        } else {
            return false;
        }
    }

    public void logout() {
        if (userCenter != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    userCenter.logout();
                }
            });
        }
    }

    public void inviteFriends() {
        if (userCenter != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    userCenter.inviteFriends();
                }
            });
        } else if (callback != null) {
            callback.onReceiveInviteResult(false);
        }
    }

    public void likePage() {
        if (userCenter != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    userCenter.likePage();
                }
            });
        } else if (callback != null) {
            callback.onReceiveLikeResult(false);
        }
    }

    public void sendChallenge(final String title, final String filter) {
        if (userCenter != null) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    userCenter.sendChallenge(title, filter);
                }
            });
        } else if (callback != null) {
            // Zero stands for no recipients, matching what the backend reports on cancel or error.
            callback.onReceiveChallengeResult(0);
        }
    }

    public void onAppStart() {
        if (userCenter != null) {
            userCenter.onAppStart();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (userCenter != null) {
            userCenter.onActivityResumed(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (userCenter != null) {
            userCenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getProfileJson() {
        // These empty JSON defaults match what the backend itself returns when it is not ready.
        return userCenter == null ? "{}" : userCenter.getProfileJson();
    }

    public String getFriendsJson() {
        return userCenter == null ? "[]" : userCenter.getFriendsJson();
    }

    public boolean sharePhoto(Bitmap bitmap) {
        return (userCenter != null) && userCenter.sharePhoto(bitmap);
    }

    public boolean shareVideo(String path) {
        return (userCenter != null) && userCenter.shareVideo(path);
    }
}
