/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by a registry):
 * only the members this app calls. It never fills an ad: every load ends in the failure callback.
 */
package com.google.android.gms.ads;

/**
 * Code and domain have no getters here, unlike the SDK.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }
}
