/*
 * Stand-in for Facebook Audience Network (not part of this build): the error an ad reports, with
 * a() the code and b() the message.
 */
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
