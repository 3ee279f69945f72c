/*
 * Implements the social sign-in contract on top of the Facebook Android SDK. initialize records
 * the activity weakly and starts the SDK; the callback manager, the login callback and the access
 * token tracker are set up only once the SDK reports it is initialized. Each public action first
 * checks isReady and otherwise reports failure to the callback. Login success and token changes
 * refresh the cached profile JSON and trigger a one-time friends fetch, whose result is both
 * cached and pushed to the callback. Dialog and login results come back through onActivityResult,
 * which feeds the shared callback manager.
 */
package com.support.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.concurrent.TaskExecutor;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.support.google.AppConfig;
import com.support.google.ServerManager;
import com.support.google.usercenter.UserCallback;
import com.support.google.usercenter.UserCenterApi;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCenter implements UserCenterApi {
    /**
     * Read permission names; login requests the profile and friends ones.
     */
    public static final String PERMISSION_PROFILE = "public_profile";
    public static final String PERMISSION_EMAIL = "email";
    public static final String PERMISSION_FRIENDS = "user_friends";

    /**
     * Starts true and is cleared only below Jelly Bean or by release; isReady depends on it.
     */
    private boolean initialized = true;

    /**
     * Held weakly so this object does not keep a finished activity alive. onActivityResumed
     * replaces it with the current one, and isReady fails once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    private UserCallback callback;

    private CallbackManager callbackManager;
    AccessTokenTracker profileTracker;

    /**
     * Cached JSON: null means not yet fetched, and for friends a non-null value blocks further
     * fetches.
     */
    private String profileJson;
    private String friendsJson;

    private TaskExecutor asyncExecutor;

    @Override
    public void initialize(final Activity context) {
        activityRef = new WeakReference<>(context);

        // Below Jelly Bean the SDK is not started and initialized stays false, so every later
        // action reports failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            initialized = false;
            return;
        }

        if (asyncExecutor == null) {
            asyncExecutor = new TaskExecutor(3);
        }

        if (SdkLog.debug()) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.AUTO);

        // Setup that needs the SDK happens inside this callback, so callbackManager stays null
        // until it fires and onActivityResult drops results before then.
        FacebookSdk.sdkInitialize(context.getApplication(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                callbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                SdkLog.log("ufb#login success");

                                Profile.fetchProfileForCurrentAccessToken();
                                updateProfile();
                                fetchFriends();

                                // Without a profile yet, report the login after a delay.
                                if (profileJson == null) {
                                    SdkEnv.postDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onReceiveLoginResult(true);
                                        }
                                    }, 3000);
                                } else {
                                    callback.onReceiveLoginResult(true);
                                }

                                // Resends a game request that was stored when an earlier one
                                // failed with error code 190 (see sendChallenge).
                                showPendingChallenge();
                            }

                            @Override
                            public void onCancel() {
                                SdkLog.log("ufb#login cancel");
                                // Clears the token so isLoggedIn reports false after a cancelled
                                // or failed login.
                                AccessToken.setCurrentAccessToken(null);
                                callback.onReceiveLoginResult(false);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                SdkLog.log("ufb#login fail "+ error.toString());
                                AccessToken.setCurrentAccessToken(null);
                                callback.onReceiveLoginResult(false);
                            }
                        }
                );

                // Any token change, including one the refresh below may produce, reruns the
                // profile update and the friends fetch.
                profileTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                        updateProfile();
                        fetchFriends();
                    }
                };
                AccessToken.refreshCurrentAccessTokenAsync();
            }
        });
        AppEventsLogger.activateApp(context.getApplication());
        SdkLog.log("ufb#init success!!");
    }

    /**
     * Title and message of a game request waiting for a fresh login; showPendingChallenge sends it
     * once and then clears it.
     */
    Bundle pendingChallenge;

    private void showPendingChallenge() {
        if (pendingChallenge != null) {
            // The keys match the ones the game request error handler stores.
            sendChallenge(pendingChallenge.getString("title"), pendingChallenge.getString("message"));
            pendingChallenge = null;
        }
    }

    private void updateProfile() {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            SdkLog.log("ufb#update self success");
            // A 128 by 128 picture URL goes into the JSON next to the id and the quoted name.
            Uri url = profile.getProfilePictureUri(128, 128);
            // The name is quoted as a JSON string, so a quote or backslash in it stays valid.
            profileJson = String.format("{\"id\":\"%s\", \"name\":%s, \"picture\":\"%s\"}",
                    profile.getId(), JSONObject.quote(profile.getName()), url.toString());
            // The id is also handed to SdkEnv and the server manager is asked to upload its token,
            // so every refresh that finds a profile repeats the upload.
            SdkEnv.setFacebookId(profile.getId());

            ServerManager.getInstance().uploadToken();
        } else {
            SdkLog.log("ufb#update self fails");
            // Cleared when there is no profile, so getProfileJson falls back to "{}" and retries
            // the update.
            profileJson = null;
        }
    }

    private void fetchFriends() {
        // Friends are fetched only once per sign-in; after any success, even an empty list, later
        // calls do nothing until logout.
        if (friendsJson == null) {
            // Asks for id, name and a 128 by 128 picture for each friend. The request runs
            // asynchronously and ends in handleFriendsResponse.
            final String[] fields = new String[] { "id", "name", "picture.height(128).width(128)" };
            try {
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends");
                Bundle params = request.getParameters();
                params.putString("fields", TextUtils.join(",", fields));
                request.setParameters(params);
                request.setCallback(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        handleFriendsResponse(response);
                    }
                });
                request.executeAsync();
            } catch (Exception | Error ex) {
                ex.printStackTrace();
                callback.onReceiveFriends("[]");
            }
        }
    }

    private void handleFriendsResponse(GraphResponse response) {
        FacebookRequestError error = response.getError();
        FacebookException exception = (error == null) ? null : error.getException();
        // A response with neither a body nor an error is turned into an error, so the success
        // branch below always has a JSON object.
        if (response.getJSONObject() == null && exception == null) {
            exception = new FacebookException("GraphObjectPagingLoader received neither a result nor an error.");
        }

        if (exception == null) {
            final JSONArray realData = response.getJSONObject().optJSONArray("data");

            // requires non-zero
            if (realData.length() > 0) {
                // Replaces each friend's nested picture object with its URL string, so
                // {"picture":{"data":{"url":U}}} becomes {"picture":U}. An entry without that
                // shape is printed and left unchanged.
                for (int idx = realData.length() - 1; idx >= 0; --idx) {
                    try {
                        final JSONObject item = realData.getJSONObject(idx);
                        item.put("picture", item.getJSONObject("picture").getJSONObject("data").getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                friendsJson = realData.toString();
                callback.onReceiveFriends(friendsJson);
                SdkLog.log("ufb#friends " + friendsJson);
            } else {
                SdkLog.log("ufb#friends 0");
                friendsJson = "[]";
                callback.onReceiveFriends(friendsJson);
            }
        } else {
            // Errors are not cached, so friendsJson stays null and the next fetchFriends call
            // tries again.
            exception.printStackTrace();
            callback.onReceiveFriends("[]");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Tracks the latest resumed activity so login and dialogs open on it.
        activityRef = new WeakReference<>(activity);
        AppEventsLogger.activateApp(activity.getApplication());
    }

    @Override
    public void setCallback(UserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAppStart() {
        // Only activates app events when ready and makes no callback either way.
        if (isReady() && activityRef.get() != null) {
            AppEventsLogger.activateApp(activityRef.get().getApplication());
        }
    }

    public void clear() {

    }

    public void release() {
        // Stops token tracking and drops the callback. With initialized false, isReady fails from
        // now on.
        if (profileTracker != null) {
            profileTracker.stopTracking();
            profileTracker = null;
        }

        callback = null;
        initialized = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the SDK finished initializing, or after release, are dropped.
        if (!isReady() || callbackManager == null) return;
        SdkLog.log("ufb#result: " + resultCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isReady() {
        // Fails below Jelly Bean, after release, or once the weak activity reference has been
        // cleared.
        boolean ok = initialized && activityRef.get() != null;
        if (!ok) {
            // Thrown and caught only to log a stack trace.
            try {
                throw new RuntimeException("ufb#not valid: init " + initialized);
            } catch (Exception ex) {
                ex.printStackTrace();
                SdkLog.log(ex.getLocalizedMessage());
            }
        }
        return ok;
    }

    @Override
    public void login() {
        if (isReady()) {
            // The outcome arrives later, through onActivityResult, in the login callback
            // registered in initialize.
            LoginManager.getInstance().logInWithReadPermissions(activityRef.get(), Arrays.asList(PERMISSION_PROFILE, PERMISSION_FRIENDS));
        } else {
            callback.onReceiveLoginResult(false);
        }
    }

    @Override
    public boolean isLoggedIn() {
        if (isReady()) {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // Logged in means a current, unexpired token; the profile is not checked.
            return accessToken != null && !accessToken.isExpired();
        }
        return false;
    }

    @Override
    public void logout() {
        if (isReady()) {
            LoginManager.getInstance().logOut();
            // Clearing the friends cache lets the next sign-in fetch friends again; the profile
            // cache is left as is.
            friendsJson = null;
        }
    }

    @Override
    public void inviteFriends() {
        if (!isReady()) {
            callback.onReceiveInviteResult(false);
            return;
        }

        // Fails straight away when the SDK cannot show the invite dialog on this device.
        if (!AppInviteDialog.canShow()) {
            callback.onReceiveInviteResult(false);
            return;
        }

        // The app link and the preview image come from the social config.
        AppConfig.SocialConfig config = AppConfig.getInstance().social;
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(config.appLinkUrl)
                .setPreviewImageUrl(config.previewImageUrl)
                .build();

        AppInviteDialog dialog = new AppInviteDialog(activityRef.get());
        // Registered on the shared callbackManager so the dialog result comes back through
        // onActivityResult; the like and challenge dialogs work the same way.
        dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                SdkLog.log("ufb#invite success");
                callback.onReceiveInviteResult(true);
            }

            @Override
            public void onCancel() {
                SdkLog.log("ufb#invite cancel");
                callback.onReceiveInviteResult(false);
            }

            @Override
            public void onError(FacebookException error) {
                SdkLog.log("ufb#invite error " + error);
                callback.onReceiveInviteResult(false);
            }
        });
        dialog.show(content);
    }

    @Override
    public void likePage() {
        if (!isReady()) {
            callback.onReceiveLikeResult(false);
            return;
        }

        // Needs either the native dialog or the web fallback.
        if (!LikeDialog.canShowNativeDialog() && !LikeDialog.canShowWebFallback()) {
            callback.onReceiveLikeResult(false);
            return;
        }

        // The page id comes from the social config and is liked as a page object.
        AppConfig.SocialConfig config = AppConfig.getInstance().social;
        LikeContent requestData = new LikeContent.Builder()
                .setObjectId(config.pageId)
                .setObjectType("page")
                .build();
        LikeDialog likeDialog = new LikeDialog(activityRef.get());
        likeDialog.registerCallback(callbackManager, new FacebookCallback<LikeDialog.Result>() {
            @Override
            public void onSuccess(LikeDialog.Result result) {
                SdkLog.log("ufb#like " + result.getData());
                callback.onReceiveLikeResult(true);
            }

            @Override
            public void onCancel() {
                SdkLog.log("ufb#like cancel");
                callback.onReceiveLikeResult(false);
            }

            @Override
            public void onError(FacebookException error) {
                SdkLog.log("ufb#like " + error.getMessage());
                error.printStackTrace();
                callback.onReceiveLikeResult(false);
            }
        });
        likeDialog.show(requestData);
    }

    @Override
    public void sendChallenge(final String title, String message) {
        if (!isReady()) {
            callback.onReceiveChallengeResult(0);
            return;
        }

        if (!GameRequestDialog.canShow()) {
            callback.onReceiveChallengeResult(0);
            return;
        }

        GameRequestDialog dialog = new GameRequestDialog(activityRef.get());
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                List<String> sentFriends = result.getRequestRecipients();
                // Reports how many recipients the request went to, counting a null list as 0.
                int count = sentFriends == null ? 0 : sentFriends.size();
                callback.onReceiveChallengeResult(count);
            }

            @Override
            public void onCancel() {
                callback.onReceiveChallengeResult(0);
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();

                // When the error text contains code 190, the request is stored and a login is
                // started, and a successful login resends it via showPendingChallenge. The caller
                // still gets 0 for this attempt.
                if (error.toString().contains("facebookErrorCode: 190")) {
                    pendingChallenge = new Bundle();
                    pendingChallenge.putString("title", title);
                    pendingChallenge.putString("message", message);
                    login();
                }

                callback.onReceiveChallengeResult(0);
            }
        });
        dialog.show(new GameRequestContent.Builder().setTitle(title).setMessage(message).build());
    }

    @Override
    public String getProfileJson() {
        // Returns "{}" when not ready, or when no profile is available even after retrying the
        // update.
        if (!isReady()) {
            return "{}";
        }

        if (profileJson == null) {
            updateProfile();
        }

        return profileJson == null ? "{}" : profileJson;
    }

    @Override
    public String getFriendsJson() {
        if (!isReady()) {
            return "[]";
        }

        // Starts an asynchronous fetch and returns "[]" now; the real list reaches the caller
        // through onReceiveFriends.
        if (friendsJson == null) {
            fetchFriends();
            return "[]";
        }

        return friendsJson;
    }

    public String getUserId() {
        if (!isReady()) {
            // The same fixed string is returned when not ready and when there is no current
            // profile.
            return "0000000000000000";
        }

        Profile profile = Profile.getCurrentProfile();
        return (profile != null) ? profile.getId() : "0000000000000000";
    }

    @Override
    public boolean sharePhoto(Bitmap bitmap) {
        // Uses SdkEnv's activity rather than activityRef and skips isReady. True only means the
        // share dialog was opened, not that anything was posted.
        Activity activity = SdkEnv.getActivity();
        if (activity != null) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            new ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC);
            return true;
        }

        return false;
    }

    @Override
    public boolean shareVideo(String path) {
        Activity activity = SdkEnv.getActivity();
        if (activity != null) {
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.parse(path)).build();
            ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();
            new ShareDialog(activity).show(content, ShareDialog.Mode.AUTOMATIC);
            return true;
        }
        return false;
    }
}
