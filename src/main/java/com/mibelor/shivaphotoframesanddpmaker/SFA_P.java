/*
 * Runs the DP frame picker. onCreate requests a banner and, unless the process has already shown
 * it, an interstitial, then fills the grid with thumbnails. A tap first stores the index in the
 * static field and then either shows the interstitial, opening the editor when it closes, or opens
 * the editor at once. MA.peaPAdShown is the once-per-process flag: it is checked before loading
 * and before showing, and set when the ad closes. The lifecycle methods pause, resume and destroy
 * the banner.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * DP frame picker. It shows the DP frame thumbnails in a grid, records the tapped index in
 * selectedPosition and opens PEA_P, after an interstitial until MA.peaPAdShown is set.
 */
public class SFA_P extends Activity {
    /**
     * Grid index of the tapped frame, 0 to 27; PEA_P reads it.
     */
    public static int selectedPosition = 0;
    /**
     * Grid order is index order: position 0 is frmp_t01 and position 27 is frmp_t28.
     */
    private final int[] frameDrawables = {
            R.drawable.frmp_t01, R.drawable.frmp_t02, R.drawable.frmp_t03, R.drawable.frmp_t04,
            R.drawable.frmp_t05, R.drawable.frmp_t06, R.drawable.frmp_t07, R.drawable.frmp_t08,
            R.drawable.frmp_t09, R.drawable.frmp_t10, R.drawable.frmp_t11, R.drawable.frmp_t12,
            R.drawable.frmp_t13, R.drawable.frmp_t14, R.drawable.frmp_t15, R.drawable.frmp_t16,
            R.drawable.frmp_t17, R.drawable.frmp_t18, R.drawable.frmp_t19, R.drawable.frmp_t20,
            R.drawable.frmp_t21, R.drawable.frmp_t22, R.drawable.frmp_t23, R.drawable.frmp_t24,
            R.drawable.frmp_t25, R.drawable.frmp_t26, R.drawable.frmp_t27, R.drawable.frmp_t28
    };
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Starts the editor with a forward slide without finishing this screen, so back from the
     * editor returns here.
     */
    private void openEditor() {
        startActivity(new Intent(SFA_P.this, PEA_P.class));
        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
    }

    private void openEditorWithAd() {
        // The banner is paused before the interstitial or the editor covers it; onResume starts it
        // again.
        if (adView != null) adView.pause();
        // The interstitial is shown only when it has loaded. Offline it was never requested, so
        // isLoaded is false and the editor opens at once.
        if (interstitialAd.isLoaded() && !MA.peaPAdShown) {
            interstitialAd.show();
            // The editor opens only from onAdClosed, so it starts after the ad is gone. The flag
            // set there keeps later taps, and later loads in onCreate, from bringing the ad back.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    MA.peaPAdShown = true;
                    openEditor();
                }
            });
        } else {
            openEditor();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network; a missing service and a
        // missing network both count as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        if (adView != null) adView.pause();
        super.onBackPressed();
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.asf);

        // The interstitial object always exists, so openEditorWithAd can ask isLoaded even when
        // nothing was requested.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id2));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        // Offline, neither ad is requested; online, one request object serves both.
        if (isNetworkAvailable()) {
            adView.loadAd(adRequest);
            // Once the interstitial has been shown in this process, it is not loaded again.
            if (!MA.peaPAdShown) interstitialAd.loadAd(adRequest);
        }
        GridView gridView = findViewById(R.id.grid);
        gridView.setAdapter(new FrameGridAdapter(this, frameDrawables));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
                // Stored before the ad or the editor opens, so the value is in place by the time
                // PEA_P starts.
                selectedPosition = position;
                openEditorWithAd();
            }
        });
        findViewById(R.id.ivB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
