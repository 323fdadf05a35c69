/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by a registry):
 * only the members this app calls. It never fills an ad: every load ends in the failure callback.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Has no size here, unlike the SDK's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
