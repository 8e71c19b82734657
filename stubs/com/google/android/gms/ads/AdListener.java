// Stand-in for the Google Mobile Ads SDK: onAdClosed() is called when a shown
// interstitial is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
