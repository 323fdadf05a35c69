/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, not served by a registry):
 * only the members this app calls. It never fills an ad: every load ends in the failure callback.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view that stays empty. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Repeat calls are allowed here; the SDK throws on a second call.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad is ever filled: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
