package com.android.client;

import com.support.google.usercenter.UserCallback;

/**
 * The game's listener for social results, set on AndroidSdk.Builder.
 */
public interface UserCenterListener extends UserCallback {
}
