/*
 * Stand-in for the Facebook SDK's error type (no Facebook servers or app here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
