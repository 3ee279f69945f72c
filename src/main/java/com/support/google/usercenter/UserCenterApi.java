/*
 * Contract for a social sign-in backend loaded by class name. initialize and setCallback come
 * first, results of login, invite, like and challenge arrive through the callback, and the JSON
 * getters return cached profile and friend data.
 */
package com.support.google.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public interface UserCenterApi {

    void initialize(Activity activity);

    void setCallback(UserCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login();

    void onActivityResumed(Activity activity);

    boolean isLoggedIn();

    void logout();

    void inviteFriends();

    void likePage();

    void sendChallenge(String title, String filter);

    void onAppStart();

    String getProfileJson();

    String getFriendsJson();

    boolean sharePhoto(Bitmap bitmap);

    boolean shareVideo(String path);
}
