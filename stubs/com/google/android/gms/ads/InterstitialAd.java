// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad. No ad ever loads here, so it is never shown. */
public class InterstitialAd {
    AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.fail(this);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
