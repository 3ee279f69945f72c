package com.support.checkout.billing;

/**
 * The outcome of a billing call: the store's response code (0 is success, 7 item already owned,
 * ...) or one of BillingHelper's own negative codes (-1005 the user cancelled, ...), and a text
 * that tells it.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message + " (response " + response + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
