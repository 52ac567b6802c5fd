// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** A request for one ad. There is no ad network here: every load fails, later on the main thread. */
public class AdRequest {
    /** The error code of a load that could not reach an ad network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    /** Reports the failed load to the listener that the loading object holds by then. */
    static void fail(final Object source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source instanceof AdView ? ((AdView) source).listener : ((InterstitialAd) source).listener;
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
