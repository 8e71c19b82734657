/*
 * Shows a grid of twenty frame drawables; a tap stores the frame's position in the static
 * selectedPosition, counts the tap in the static clickCount and opens PEA, showing an interstitial
 * first if one has loaded. clickCount outlives each instance, and onCreate and openEditorWithAd
 * load a new interstitial only at certain counts, which limits how often an ad is ready. The
 * banner is paused, resumed and destroyed along with the activity lifecycle.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SFA extends Activity {
    /**
     * Grid position of the last tapped frame; it is public static and set before PEA starts.
     */
    public static int selectedPosition = 0;
    /**
     * Counts frame taps across every SFA instance in the process, and this class never resets it.
     */
    static int clickCount = 0;
    /**
     * Passed to FrameGridAdapter to fill the grid.
     */
    private int[] frameDrawables = {
            R.drawable.frm_t01, R.drawable.frm_t02, R.drawable.frm_t03, R.drawable.frm_t04,
            R.drawable.frm_t05, R.drawable.frm_t06, R.drawable.frm_t07, R.drawable.frm_t08,
            R.drawable.frm_t09, R.drawable.frm_t10, R.drawable.frm_t11, R.drawable.frm_t12,
            R.drawable.frm_t13, R.drawable.frm_t14, R.drawable.frm_t15, R.drawable.frm_t16,
            R.drawable.frm_t17, R.drawable.frm_t18, R.drawable.frm_t19, R.drawable.frm_t20
    };
    private AdView adView;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    private ImageView backButton;
    private GridView gridView;
    private FrameGridAdapter frameAdapter;

    /**
     * Shows the interstitial if it has loaded and opens PEA from onAdClosed, or else opens PEA at
     * once; when online, either path reloads the ad if clickCount is 2 or 5. Trace from 0:
     * onCreate loads an ad and tap 1 shows it. Tap 2 finds none loaded, so it loads one and goes
     * straight on. Tap 3 shows it if the load has finished, and tap 5 loads again. Past 5, no
     * check here loads another.
     */
    private void openEditorWithAd() {
        try {
            if (adView != null) {
                adView.pause();
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkAvailable()) {
                            if (clickCount == 2 || clickCount == 5) {
                                if (!interstitialAd.isLoaded()) {
                                    interstitialAd.loadAd(adRequest);
                                }
                            }
                        }
                        Intent intent = new Intent(SFA.this, PEA.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
                    }
                });
            } else {
                if (isNetworkAvailable()) {
                    if (clickCount == 2 || clickCount == 5) {
                        if (!interstitialAd.isLoaded()) {
                            interstitialAd.loadAd(adRequest);
                        }
                    }
                }
                Intent intent = new Intent(SFA.this, PEA.class);
                startActivity(intent);
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (adView != null) {
            adView.pause();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a CrashHandler built with this activity as the process-wide default handler for
        // uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.asf);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id2));
        adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        if (isNetworkAvailable()) {
            adView.loadAd(adRequest);
            // A new screen loads the interstitial only at counts 0, 2 and 5, matching the reload
            // points in openEditorWithAd.
            if (clickCount == 0 || clickCount == 2 || clickCount==5) {
                interstitialAd.loadAd(adRequest);
            }
        }
        backButton = findViewById(R.id.ivB);
        frameAdapter = new FrameGridAdapter(this, frameDrawables);
        gridView = findViewById(R.id.grid);
        gridView.setAdapter(frameAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
                // Position and count are updated before openEditorWithAd runs, because its reload
                // checks read the new count.
                selectedPosition = position;
                clickCount++;
                openEditorWithAd();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (adView != null) {
                        adView.pause();
                    }
                    onBackPressed();
                    overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner paused in onPause or before leaving for PEA.
        if (adView != null) {
            adView.resume();
        }
    }
}
