/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by a registry):
 * only the members this app calls. It never fills an ad: every load ends in the failure callback.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
