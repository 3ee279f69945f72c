/*
 * Stand-in for the Facebook SDK's login result (no Facebook servers or app here).
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collection;

public class LoginResult {
    private final AccessToken accessToken;
    private final Collection<String> permissions;

    LoginResult(AccessToken accessToken, Collection<String> permissions) {
        this.accessToken = accessToken;
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        return "{LoginResult " + accessToken + " " + permissions + "}";
    }
}
