// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it only lets the app's
// own ad flow run. It initialises nothing and at once reports initialisation as complete.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // This runs before initialize returns, unlike the SDK, which calls back later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
