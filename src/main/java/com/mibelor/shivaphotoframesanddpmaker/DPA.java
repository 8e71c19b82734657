/*
 * Runs the screen where the user picks a picture for a display picture, then hands it on to the
 * next screen. The start button opens a dialog offering the gallery or the camera. Each choice
 * first checks its runtime permissions under request code 1 (camera) or 2 (storage), and
 * onRequestPermissionsResult either resumes the same path or offers the app settings. The picked
 * or captured image returns under code 3 or 4, is decoded into the static dpBitmap, and SFA_P is
 * started. The album button leads to CRA_P, sometimes after an interstitial gated by MA.peAdShown.
 * The banner ad is paused whenever a dialog opens or the screen leaves, and resumed on return.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DPA extends AppCompatActivity
{
    /**
     * Requested together under code 1 before startCamera; a single denial in this list, even of a
     * storage entry, keeps the camera from starting.
     */
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Requested under code 2 before openGalleryPicker; the picker opens from
     * onRequestPermissionsResult only if every entry is granted.
     */
    private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Holds the decoded picture that both result handlers fill before SFA_P is started;
     * handleGalleryResult resets it to null first, and a null value means no screen is opened.
     */
    public static Bitmap dpBitmap;
    /**
     * Set by startCamera to the capture target passed as EXTRA_OUTPUT: a FileProvider content URI
     * from N upward, a plain file URI below that.
     */
    private static Uri photoUri;
    /**
     * Elapsed-realtime time of the last accepted tap, shared by all three action buttons.
     */
    private long lastClickTime = 0L;
    private AdView adView;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    private ImageView backButton, startButton, albumButton, rateImage;
    private Dialog sourceDialog, rateDialog, infoDialog;
    /**
     * File the camera app writes into; startCamera sets it and handleCameraResult decodes it
     * later, so it must still name the same file when the result arrives.
     */
    private static File tempFile;

    /**
     * Updates lastClickTime only when 1000 ms or more have passed since the previous update;
     * a faster click returns false.
     */
    private boolean throttleClick() {
        try {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return false;
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the non-cancellable source picker and pauses the banner while it shows; gallery and
     * camera taps leave it open, and it closes either through ivCan, which also resumes the
     * banner, or from a result handler once a bitmap is decoded.
     */
    private void showSourceDialog() {if (adView != null) {adView.pause();}
            sourceDialog = new Dialog(this);
            sourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sourceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sourceDialog.setContentView(R.layout.dlg_s_p);
            sourceDialog.setTitle("");
            sourceDialog.setCanceledOnTouchOutside(false);
            sourceDialog.setCancelable(false);
            sourceDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            sourceDialog.show();
                    sourceDialog.findViewById(R.id.ivGal).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {try {requestGalleryAccess();} catch (Exception e) {e.printStackTrace();}}});
                    sourceDialog.findViewById(R.id.ivCam).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {try {requestCameraCapture();} catch (Exception e) {e.printStackTrace();}}});
            sourceDialog.findViewById(R.id.ivCan).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                        try {sourceDialog.dismiss(); if (adView != null) {adView.resume();}} catch (Exception e) {e.printStackTrace();}
                        }});
        }

    /**
     * Leads to CRA_P, showing the interstitial first only when it has loaded and MA.peAdShown is
     * still false; in that case the next screen starts from onAdClosed, so nothing moves on until
     * the ad is closed.
     */
    private void openNextScreen() {
        try {
            if (adView != null) adView.pause();
            if (interstitialAd != null && interstitialAd.isLoaded() && !MA.peAdShown) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {MA.peAdShown = true;
                        startActivity(new Intent(DPA.this, CRA_P.class));
                        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);}
                });
            } else {
                // Offline, onCreate never loaded the interstitial, so isLoaded is false and this
                // branch is taken.
                startActivity(new Intent(this, CRA_P.class));
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
            }
        }   catch (ActivityNotFoundException e) {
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

    private void openPlayStore() {
        try {
            // The details link is built from this app's own package name.
            String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
        } catch (ActivityNotFoundException e) {
            // If no app can open the link, the tap is silently ignored.
            e.printStackTrace();
        }
    }

    /**
     * Prepares an empty temp.jpg and asks a camera app, under request code 4, to write the photo
     * into it.
     */
    private void startCamera() {
        Intent intent;
        try {
            // Strictly above M, handing a file URI to another app throws FileUriExposedException,
            // so the file goes in the app-specific documents directory and is shared through the
            // authority made of the package name plus .fileprovider; M itself takes the else
            // branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                File cameraDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                tempFile = new File(cameraDir, "temp.jpg");
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no app able to handle the capture intent, the method returns without any
                // message.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    return;
                }
                try {
                    // Deleting and recreating leaves an empty file, so a photo left from an
                    // earlier capture is not decoded again if the camera writes nothing this time.
                    if (tempFile.exists()) {
                        tempFile.delete();
                        tempFile.createNewFile();
                    } else {
                        tempFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (tempFile == null) {
                    return;
                }
                photoUri = FileProvider.getUriForFile(this, (getPackageName() + ".fileprovider"), tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            } else {
                // Below N the photo goes to the root of shared external storage and is passed as a
                // plain file URI.
                tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                try {
                    if (tempFile.exists()) {
                        tempFile.delete();
                        tempFile.createNewFile();
                    } else {
                        tempFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                photoUri = Uri.fromFile(tempFile);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            }
            // The result returns to onActivityResult, which routes code 4 to handleCameraResult.
            startActivityForResult(intent, 4);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below M permissions are granted at install, so the camera starts at once; from M upward a
     * missing permission triggers a request under code 1, and onRequestPermissionsResult resumes
     * with startCamera.
     */
    private void requestCameraCapture() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions(this, cameraPermissions)) {
                    ActivityCompat.requestPermissions(this, cameraPermissions, 1);
                    return;
                }
            }
            startCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned intent is not read; the photo is decoded from tempFile, which the camera app
     * filled through EXTRA_OUTPUT.
     */
    private void handleCameraResult(Intent data) {
        try {
            // Uses the same 400 by 666 bounds as the gallery path below Q.
            dpBitmap = decodeSampledBitmap(tempFile, 400, 666);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (dpBitmap != null) {
                // Only a successful decode closes the source dialog, so a failed one leaves it
                // open for another try.
                if (sourceDialog != null) sourceDialog.dismiss();
                Intent intent = new Intent(this, SFA_P.class);
                startActivity(intent);
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the image size first, then decodes with the largest power-of-two
    // sample size that keeps both sides at or above the requested bounds.
    private static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int inSampleSize = 1;
            // An image already within both bounds keeps sample size 1 and is decoded at full size.
            if (imageWidth > reqWidth || imageHeight > reqHeight) {
                // Example with a 4000 by 3000 photo and bounds 400 by 666: halving gives 2000 by
                // 1500 and then 1000 by 750, both still at or above the bounds, so inSampleSize
                // reaches 4; the next halving would give 500 by 375, below 666, so the loop stops
                // and the decoded bitmap is about 1000 by 750.
                while (imageWidth / inSampleSize / 2 >= reqWidth && imageHeight / inSampleSize / 2 >= reqHeight) {
                    inSampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            // The fresh options object carries only the sample size into the real decode.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = inSampleSize;
            // A second stream is needed because the bounds pass already read the first one.
            FileInputStream bitmapStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(bitmapStream, null, bitmapOptions);
            bitmapStream.close();
        } catch (IOException e) {
            // A missing or unreadable file returns null, which both callers treat as no image.
            e.printStackTrace();
        }
        return bitmap;
    }

    private void openGalleryPicker() {
        // Picks from the external images collection; the chosen item's URI returns to
        // onActivityResult under code 3.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 3);
    }

    /**
     * Resolves a content URI to a file path through the DATA column of the first row; it is used
     * only on the gallery path below Q, where handleGalleryResult catches any exception it throws.
     */
    private String getPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Works like requestCameraCapture for the gallery, requesting the storage permissions under
     * code 2 from M upward.
     */
    private void requestGalleryAccess() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions(this,storagePermissions)) {
                    ActivityCompat.requestPermissions(this, storagePermissions, 2);
                    return;
                }
            }
            openGalleryPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED fails the check, and an empty list returns true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether any ad is loaded; a missing connectivity service or no connected active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings so permissions can be granted there; the flags
     * start it in a new task and keep it out of history and recents.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Q upward the picked URI is streamed through the content resolver and decoded at full
     * size; below Q it is turned into a file path and decoded with the 400 by 666 sampling.
     */
    private void handleGalleryResult(Intent data) {
        // Clearing first makes any failed decode leave dpBitmap null, so no screen starts.
        dpBitmap = null;
        InputStream inputStream;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        inputStream = getContentResolver().openInputStream(selectedImageUri);
                        dpBitmap = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else if (data != null) {
            try {
                String path = getPathFromUri(data.getData());
                dpBitmap = decodeSampledBitmap(new File(path), 400, 666);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On success the source dialog closes and SFA_P opens; otherwise the dialog stays open.
        if (dpBitmap != null) {
            if (sourceDialog != null) sourceDialog.dismiss();
            Intent choiceIntent = new Intent(this, SFA_P.class);
            startActivity(choiceIntent);
            overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
        }
    }

    /**
     * adView.pause() runs as the dialog opens; only the later button calls adView.resume().
     */
    private void showRateDialog() {if (adView != null) {adView.pause();}
        rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dlg_rate);
        rateDialog.setTitle("");
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setCancelable(false);
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateDialog.show();
            rateDialog.findViewById(R.id.btnlater).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                        try {rateDialog.dismiss(); if (adView != null) {adView.resume();}} catch (Exception e) {e.printStackTrace();}}});
                // Rate now closes the dialog and hands off to openPlayStore.
                rateDialog.findViewById(R.id.btnratenow).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                        try {rateDialog.dismiss(); openPlayStore();} catch (Exception e) {e.printStackTrace();}}});
        }

    /**
     * Shown after a camera-request denial for which no rationale should be shown; unlike the
     * source dialog it can be cancelled by touching outside, ivC just closes it and btnS opens app
     * settings before closing.
     */
    private void showCameraDeniedDialog() {
        infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.dlg_naa3);
        infoDialog.setTitle("");
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.setCancelable(true);
        infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        infoDialog.show();
        infoDialog.findViewById(R.id.ivC).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                    try {infoDialog.dismiss();} catch (Exception e) {e.printStackTrace();}
                }});
        infoDialog.findViewById(R.id.btnS).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                    try {openAppSettings(); infoDialog.dismiss();} catch (Exception e) {e.printStackTrace();}}});
    }

    /**
     * Same behaviour as showCameraDeniedDialog with the dlg_naa layout, shown for the storage
     * request; both reuse the infoDialog field.
     */
    private void showStorageDeniedDialog() {
        infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setContentView(R.layout.dlg_naa);
        infoDialog.setTitle("");
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.setCancelable(true);
        infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        infoDialog.show();
        infoDialog.findViewById(R.id.ivC).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                    try {infoDialog.dismiss();} catch (Exception e) {e.printStackTrace();}
                }});
        infoDialog.findViewById(R.id.btnS).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                    try {openAppSettings(); infoDialog.dismiss();} catch (Exception e) {e.printStackTrace();}}});
    }

    /**
     * Only RESULT_OK is handled; a cancelled pick or capture leaves the source dialog open.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 3 is set by openGalleryPicker and code 4 by startCamera.
            if (requestCode == 3) {
                handleGalleryResult(data);
            } else if (requestCode == 4) {
                handleCameraResult(data);
            }
        }
    }

    /**
     * Pauses the banner, lets the default back handling close the screen, then plays the reverse
     * of the forward slide.
     */
    public void onBackPressed() {
        if (adView != null) {
            adView.pause();
        }
        super.onBackPressed();
        this.overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs CrashHandler as the default handler for uncaught exceptions in every thread of
        // the process that has no handler of its own, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.adp);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id5));
        adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        // Offline, the banner is hidden and neither ad is requested, so openNextScreen goes
        // straight to CRA_P.
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
            if (!MA.peAdShown) interstitialAd.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        backButton = findViewById(R.id.ivB);
        startButton = findViewById(R.id.ivSt);
        albumButton = findViewById(R.id.ivAlb);
        rateImage = findViewById(R.id.ivRate);
        // All three action buttons go through throttleClick, so a tap on any of them within one
        // second of an accepted tap is dropped.
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    showSourceDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    openNextScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rateImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    showRateDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The back button runs the same pause and close as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Releases the banner and closes the rate dialog, if one was created, before the activity goes
     * away.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (rateDialog != null) rateDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Pausing here, with the resume in onResume, keeps the banner from refreshing while the screen
     * is hidden.
     */
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Code 2 is the storage request and code 1 the camera request; both branches check the results
     * the same way.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            if (requestCode == 2) {
                // An empty grantResults, as when the request is interrupted, counts as not granted.
                int length = grantResults.length;
                boolean showSettingsDialog = false;
                boolean allGranted = length > 0;
                int i = 0;
                while (i < length) {
                    // For each denied entry, from M upward, a false rationale check flags the
                    // settings dialog, otherwise a toast asks again; either way allGranted turns
                    // false.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                            showSettingsDialog = true;
                        } else {
                            Toast.makeText(DPA.this, "Permission denied, Please accept permission for making images as DP!", Toast.LENGTH_SHORT).show();
                        }
                        allGranted = false;
                    }
                    i++;
                }
                if (showSettingsDialog) {
                    showStorageDeniedDialog();
                }
                // Example: results GRANTED then DENIED with a rationale available give one toast
                // and allGranted false, so the picker stays closed until the gallery is tapped
                // again.
                if (allGranted) {
                    openGalleryPicker();
                }
            }
        } else {
            int length = grantResults.length;
            boolean showSettingsDialog = false;
            // Same rules as the storage branch, applied to the three camera permissions; an empty
            // result array here likewise keeps the camera closed.
            boolean allGranted = length > 0;
            int i = 0;
            while (i < length) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                        showSettingsDialog = true;
                    } else {
                        Toast.makeText(DPA.this, "Permission denied, Please accept all permission for use it!", Toast.LENGTH_SHORT).show();
                    }
                    allGranted = false;
                }
                i++;
            }
            // The dialog and toasts can both appear in one pass when some denials have a rationale
            // and others do not.
            if (showSettingsDialog) {
                showCameraDeniedDialog();
            }
            if (allGranted) {
                startCamera();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
