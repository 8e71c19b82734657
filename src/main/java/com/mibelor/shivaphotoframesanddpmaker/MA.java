/*
 * Serves as the home screen that sends the user to DPA or PFA, offers a rate dialog, and has an
 * options-menu entry to MnA, with ads shown around these moves. onCreate asks for storage and
 * camera permission, sets up one banner and one interstitial that share a single AdRequest, and
 * routes the three image buttons through guardDoubleClick. The static flags dpAdShown and
 * pfAdShown record which entry has already shown its interstitial, and an entry shows it only
 * while its flag is false. onBackPressed and onDestroy clear these flags, the other flags, and the
 * counters in SFA, PEA and PEA_P. Banner pause and resume follow the activity lifecycle and the
 * rate dialog.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MA extends AppCompatActivity {

    //Attributes...
    private InterstitialAd interstitialAd;
    /**
     * Built once in onCreate and reused for every banner and interstitial load in this activity.
     */
    private AdRequest adRequest;
    private AdView adView;
    /**
     * Static, so the values outlive this activity instance. dpAdShown and pfAdShown are set here
     * when an ad closes, and all five flags are reset to false in onBackPressed and onDestroy.
     */
    static boolean dpAdShown, pfAdShown, sfAdShown, peAdShown, peaPAdShown;
    private ImageView dpButton, pfButton, rateButton;
    private Dialog rateDialog, permissionDialog;
    /**
     * Time of the last accepted click, taken from SystemClock.elapsedRealtime(). The starting
     * value of 0 normally lets the first click pass, because the time since boot is far past 1000
     * ms.
     */
    private long lastClickTime = 0;


    //Application permission...
    private static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    /**
     * Called when the activity is first created...
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is installed before the layout is set, so a failure while inflating also
        // reaches CrashHandler. It becomes the default for every thread that has no handler of its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.amn);

        //Request permission...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23. Request code 1 is the code
            // onRequestPermissionsResult handles, and nothing is asked when all three permissions
            // are already granted.
            if (!hasPermissions(MA.this, permissions)) {
                ActivityCompat.requestPermissions(MA.this, permissions, 1);
            }
        }

        //initialize the Mobile Ads SDK...
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        //InterstitialAd...
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id4));
        adRequest = new AdRequest.Builder().build();


        //Ads Banner...
        adView = findViewById(R.id.adView);
        // When offline, the banner is hidden and no interstitial is loaded, so both entry buttons
        // go straight to their screens until a later click finds a connection and requests an ad.
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
            // An interstitial is requested only while at least one of the two entries still has
            // its ad to show. With both flags true, no request is made.
            if (!dpAdShown || !pfAdShown) {
                interstitialAd.loadAd(adRequest);
            }
        } else adView.setVisibility(View.GONE);


        //View controller...
        dpButton = findViewById(R.id.ivDp);
        pfButton = findViewById(R.id.ivPf);
        rateButton = findViewById(R.id.ivRate);


        //Click listener...
        dpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A rejected rapid repeat returns early, so a double tap cannot open two
                    // screens or try to show the ad twice.
                    if (!guardDoubleClick()) return;
                    openDpMaker();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        pfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!guardDoubleClick()) return;
                    openPhotoFrames();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!guardDoubleClick()) return;
                    showRateDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when the click may proceed and records its time. An exception inside still lets
     * the click through.
     */
    private boolean guardDoubleClick() {
        try {
            // A click is recorded only when at least 1000 ms have passed since the last recorded
            // one, and a faster one is refused. For example, clicks at 5000 and 5400 ms leave
            // lastClickTime at 5000 and the second click does nothing.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return false; // too fast
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Pauses the banner, then takes one of two paths. It either shows the interstitial, or it
     * opens PFA at once and tops up the interstitial for later clicks.
     */
    private void openPhotoFrames() {
        try {
            //Ads Banner...
            if (adView != null) adView.pause();

            // When interstitialAd.isLoaded() holds and this entry has not shown its ad yet,
            // starting PFA moves into the listener's onAdClosed() instead of happening here.
            if (interstitialAd != null && interstitialAd.isLoaded() && !pfAdShown) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // The flag is set only when the ad closes. Because pfAdShown is now true,
                        // the reload that follows happens only if dpAdShown is still false, so the
                        // DP entry keeps an ad to show.
                        pfAdShown = true;
                        if (isNetworkAvailable() && !interstitialAd.isLoaded() && !dpAdShown)
                            interstitialAd.loadAd(adRequest);
                        Intent intent = new Intent(MA.this, PFA.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
                    }
                });
            } else {
                // This reloads when online, interstitialAd.isLoaded() is false and the two flags
                // are not both set. For example, dpAdShown true and pfAdShown false still reloads,
                // but both true does not.
                if ((isNetworkAvailable() && !interstitialAd.isLoaded() && !dpAdShown) || (isNetworkAvailable() && !interstitialAd.isLoaded() && !pfAdShown))
                    interstitialAd.loadAd(adRequest);
                Intent intent = new Intent(MA.this, PFA.class);
                startActivity(intent);
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like openPhotoFrames, with the roles of dpAdShown and pfAdShown swapped and DPA as the
     * destination.
     */
    private void openDpMaker() {
        try {
            //Ads Banner...
            if (adView != null) adView.pause();

            if (interstitialAd != null && interstitialAd.isLoaded() && !dpAdShown) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        dpAdShown = true;
                        // Example: with pfAdShown false, closing this ad sets dpAdShown, finds no
                        // loaded ad, and requests one so the PF entry can still show its own.
                        if (isNetworkAvailable() && !interstitialAd.isLoaded() && !pfAdShown)
                            interstitialAd.loadAd(adRequest);
                        Intent intent = new Intent(MA.this, DPA.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
                    }
                });
            } else {
                // Same reload rule as in openPhotoFrames: a request goes out unless an ad is
                // already loaded or both flags are true.
                if ((isNetworkAvailable() && !interstitialAd.isLoaded() && !dpAdShown) || (isNetworkAvailable() && !interstitialAd.isLoaded() && !pfAdShown))
                    interstitialAd.loadAd(adRequest);
                Intent intent = new Intent(MA.this, DPA.class);
                startActivity(intent);
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens this app's store page with ACTION_VIEW on a web link built from the package name. Any
     * exception, such as no app able to view the link, is only printed.
     */
    private void rateApp() {
        try {
            String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted. An empty list yields true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Counts as online only when an active network exists and reports itself connected. A null
     * ConnectivityManager or no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetAvail = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                isNetAvail = true;
        }
        return isNetAvail;
    }

    /**
     * Shown when a denied permission gets no rationale. Each call builds a new Dialog into
     * permissionDialog, and unlike the rate dialog it closes on back or on a touch outside.
     */
    private void showPermissionDeniedDialog() {
        //Dialog...
        permissionDialog = new Dialog(MA.this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.setContentView(R.layout.dlg_naa4);
        permissionDialog.setTitle("");
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setCancelable(true);
        permissionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        permissionDialog.show();

        //Components...
        ImageView closeButton = permissionDialog.findViewById(R.id.ivC);
        Button settingButton = permissionDialog.findViewById(R.id.btnS);

        //Click listener...
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    permissionDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Settings opens first and the dialog is dismissed after, so returning from
                    // settings lands on this screen with no dialog.
                    openAppSettings();
                    permissionDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the system details page for this package, where denied permissions can be granted by
     * hand. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and the
     * recent-apps list.
     */
    private void openAppSettings() {
        try {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                boolean allPermissionGranted = true;
                boolean someDenied = false;
                // Each denied permission does one of two things. If
                // shouldShowRequestPermissionRationale is true, it adds a short toast; if false,
                // it marks someDenied. Example: storage denied with rationale true and camera
                // denied with rationale false gives one toast and then the settings dialog.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allPermissionGranted = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                            someDenied = true;
                        } else
                            Toast.makeText(this, "Permission denied, Please accept permission for uses app feature!", Toast.LENGTH_SHORT).show();
                    }
                }
                if (someDenied)
                    showPermissionDeniedDialog();
                // An empty grantResults leaves allPermissionGranted true, so this toast also
                // appears when no results come back.
                if (allPermissionGranted)
                    Toast.makeText(this, "All Permission granted, Please now you can use all app features.", Toast.LENGTH_LONG).show();
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens MnA with the same slide transition the entry screens use.
            case R.id.ic_menu:
                Intent intent = new Intent(MA.this, MnA.class);
                startActivity(intent);
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears every ad flag and the counters of SFA, PEA and PEA_P so the next visit starts over.
     * It then starts SSA before super.onBackPressed finishes this activity, and the reverse
     * transition is set last so it applies to that move.
     */
    @Override
    public void onBackPressed() {
        //Ads Banner...
        if (adView != null) adView.pause();

        dpAdShown = false;
        pfAdShown = false;
        sfAdShown = false;
        peAdShown = false;
        peaPAdShown = false;

        SFA.clickCount = 0;
        PEA.actionCount = 0;
        PEA_P.clickCount = 0;

        Intent intent = new Intent(MA.this, SSA.class);
        startActivity(intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Ads Banner...
        if (adView != null) adView.resume();
    }

    @Override
    protected void onPause() {
        //Ads Banner...
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        //Ads Banner...
        if (adView != null) adView.destroy();
        if (rateDialog != null) rateDialog.dismiss();

        dpAdShown = false;
        pfAdShown = false;
        sfAdShown = false;
        peAdShown = false;
        peaPAdShown = false;

        SFA.clickCount = 0;
        PEA.actionCount = 0;
        PEA_P.clickCount = 0;
        super.onDestroy();
    }


    /**
     * The dialog cannot be cancelled, so only its two buttons close it. The banner is paused while
     * the dialog shows; Later resumes it, while Rate leaves it paused until onResume runs.
     */
    private void showRateDialog() {
        //Ads Banner...
        if (adView != null) adView.pause();

        //Dialog...
        rateDialog = new Dialog(MA.this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dlg_rate);
        rateDialog.setTitle("");
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setCancelable(false);
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateDialog.show();

        //Components...
        Button later = rateDialog.findViewById(R.id.btnlater);
        Button rate = rateDialog.findViewById(R.id.btnratenow);

        //Click listener...
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    rateDialog.dismiss();
                    //Ads Banner...
                    if (adView != null) adView.resume();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    rateDialog.dismiss();
                    rateApp();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
