// Stand-in for the Google Mobile Ads SDK: an interstitial that is loaded at once and, once shown,
// closes on the main looper's next turn, as a user closing the ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The request is ignored and no onAdLoaded callback comes, unlike the SDK, which fetches an ad
     * first.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The app sets its listener just after show(), so the close comes on a later turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
