package com.cydato.safatvhd;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Plays the address in "video". Leaving loads an interstitial with the handed-on "InterstitialAd"
 * unit id, and the way back runs when it fails, is closed or leaves the app.
 */
public class PlayerTwo extends PlayerExo {
    private InterstitialAd mInterstitialAd;

    @Override
    public void onBackPressed() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getIntent().getStringExtra("InterstitialAd"));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                goBack();
            }

            @Override
            public void onAdLeftApplication() {
                goBack();
            }

            @Override
            public void onAdClosed() {
                goBack();
            }
        });
    }
}
