// Part of the stand-in for the in-app billing helper and its store (not rebuilt here):
// the outcome of one billing operation; response 0 is success.
package com.android.billingclient.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
