/*
 * Stand-in for Facebook Audience Network (not part of this build): the callbacks of a rewarded
 * video.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();
}
