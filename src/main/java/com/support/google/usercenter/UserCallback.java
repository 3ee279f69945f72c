package com.support.google.usercenter;

/**
 * Results of the social backend's actions, handed back by UserCenterManager and UCenter.
 */
public interface UserCallback {

    void onReceiveLoginResult(boolean success);

    /**
     * The friends list arrives as one string, in whatever form the backend sends.
     */
    void onReceiveFriends(String friends);

    void onReceiveInviteResult(boolean success);

    void onReceiveChallengeResult(int count);

    void onReceiveLikeResult(boolean success);
}
