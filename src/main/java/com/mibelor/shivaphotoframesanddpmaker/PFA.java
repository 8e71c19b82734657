/*
 * Lets the user take a photo with the camera or pick one from the gallery, decodes it into a
 * bitmap and opens SFA once that bitmap is ready. The same screen can also open CRA behind an
 * optional interstitial ad, or a Play Store rating page. The start button opens a source dialog
 * whose icons check runtime permissions, ask for them if needed, and launch the picker or the
 * camera. onRequestPermissionsResult continues that path after the user answers, and
 * onActivityResult takes the results. Request codes 1 and 2 are for permissions, 3 for the gallery
 * and 4 for the camera. The banner ad is paused when the source or rate dialog opens, on back and
 * in onPause, and resumed in onResume.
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
import android.widget.Button;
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

public class PFA extends AppCompatActivity {
    /**
     * Requested together under request code 1, and the camera path needs all three granted before
     * openCamera runs.
     */
    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Requested under request code 2 before the gallery picker opens.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Holds the decoded photo and is set before SFA starts; the gallery handler resets it to null
     * first, so a failed decode there cannot reuse an earlier photo.
     */
    public static Bitmap frameBitmap;
    /**
     * URI given to the camera app as EXTRA_OUTPUT: a FileProvider content URI on API levels above
     * M, a plain file URI otherwise.
     */
    private static Uri outputUri;
    private AdView adView;
    private AdRequest adRequest;
    /**
     * Elapsed-realtime milliseconds of the last accepted click, read and updated by debounceClick;
     * starting at 0 lets the first click pass.
     */
    private long lastClickTime = 0;
    private InterstitialAd interstitialAd;
    /**
     * The camera writes its capture here, and handleCameraResult reads the file rather than the
     * result Intent; being static, it is shared by every instance in the process.
     */
    private static File tempFile;
    private ImageView backButton, startButton, albumButton, rateButton;
    /**
     * settingsDialog is shared by both permission-denied dialogs, and each call replaces the
     * previous reference.
     */
    private Dialog sourceDialog, settingsDialog, rateDialog;

    // Records the click time; a click within one second of the last one returns false.
    private boolean debounceClick() {
        try {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 1000) return false;
            lastClickTime = now;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the photo source dialog after pausing the banner; only the cancel icon closes it
     * directly and resumes the banner, while the gallery and camera icons leave it open until a
     * result handler decodes a photo and dismisses it.
     */
    private void showSourceDialog() {
        if (adView != null) {
            adView.pause();
        }
        // A new Dialog is built on every call and replaces the field, so later dismiss calls reach
        // only the newest one.
        sourceDialog = new Dialog(this);
        sourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sourceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sourceDialog.setContentView(R.layout.dlg_s_p);
        sourceDialog.setTitle("");
        sourceDialog.setCanceledOnTouchOutside(false);
        sourceDialog.setCancelable(false);
        sourceDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        sourceDialog.show();

        ImageView gal = sourceDialog.findViewById(R.id.ivGal);
        gal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the gallery now, or asks for storage permissions first, in which case
                    // onRequestPermissionsResult continues with code 2.
                    requestStorageAndPick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView cam = sourceDialog.findViewById(R.id.ivCam);
        cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the camera now, or asks first, in which case
                    // onRequestPermissionsResult continues with code 1.
                    requestCameraAndOpen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView can = sourceDialog.findViewById(R.id.ivCan);
        can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sourceDialog.dismiss();
                    if (adView != null) adView.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens CRA, first showing the interstitial when it has loaded and MA.sfAdShown is still
     * false; in that case CRA starts only from onAdClosed, which also sets the flag so later calls
     * skip the ad and open CRA at once. If the ad has not loaded, for example when the device was
     * offline at onCreate, CRA opens without waiting.
     */
    private void openAlbumWithAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded() && !MA.sfAdShown) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MA.sfAdShown = true;
                        Intent intent = new Intent(PFA.this, CRA.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
                    }
                });
            } else {
                Intent intent = new Intent(PFA.this, CRA.class);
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

    /**
     * Opens the store page for this app's own package id over https; if no activity handles the
     * view intent, the exception is printed and nothing opens.
     */
    private void openRatingPage() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares an empty temp.jpg and starts the system camera with it as EXTRA_OUTPUT under
     * request code 4, so the full-size capture lands in that file.
     */
    private void openCamera() {
        try {
            Intent intentCamera;
            // From API 24, exposing a file URI to another app throws FileUriExposedException, so
            // this branch shares the file through FileProvider from the app's own external
            // documents directory.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                tempFile = new File(dir, "temp.jpg");
                intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no camera app installed, it returns without starting anything and the
                // source dialog stays open.
                if (intentCamera.resolveActivity(getPackageManager()) == null) {
                    return;
                }
                // A file left by an earlier capture is deleted and recreated, so the camera writes
                // into an empty file.
                if (!tempFile.exists()) {
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    tempFile.delete();
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (tempFile == null) {
                    return;
                }
                // getUriForFile throws IllegalArgumentException unless a FileProvider with this
                // authority covers the file's directory.
                outputUri = FileProvider.getUriForFile(PFA.this, getPackageName() + ".fileprovider", tempFile);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            } else {
                // Below API 24, the file sits in the external storage root and is passed as a
                // plain file URI.
                tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                if (!tempFile.exists()) {
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    tempFile.delete();
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                outputUri = Uri.fromFile(tempFile);
                intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }
            // The result returns through onActivityResult, which calls handleCameraResult only for
            // RESULT_OK.
            startActivityForResult(intentCamera, 4);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 23, permissions are granted at install, so the camera opens directly; otherwise
     * all three must already be granted, or a request with code 1 is made.
     */
    private void requestCameraAndOpen() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(this, cameraPermissions)) {
                openCamera();
            } else {
                ActivityCompat.requestPermissions(this, cameraPermissions, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent is not read: with EXTRA_OUTPUT set, the photo is in tempFile, which is decoded
     * down-sampled against a 400 by 666 target.
     */
    private void handleCameraResult(Intent intent) {
        try {
            frameBitmap = decodeSampledBitmap(tempFile, 400, 666);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null bitmap, as from an unreadable file, leaves the source dialog open and keeps
            // the user on this screen.
            if (frameBitmap != null) {
                if (sourceDialog != null) sourceDialog.dismiss();
                startActivity(new Intent(this, SFA.class));
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
            }
        } catch (Exception et) {
            et.printStackTrace();
        }
    }

    /**
     * Decodes the file with a power-of-two inSampleSize that keeps both sides at least width and
     * height. The file is read twice, first for bounds only, then for pixels, and null is returned
     * if either read throws IOException.
     */
    private static Bitmap decodeSampledBitmap(File file, int width, int height) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            final int originalWidth = options.outWidth;
            final int originalHeight = options.outHeight;
            int inSampleSize = 1;

            // Example with 4000 by 3000 and a 400 by 666 target: halving at size 1 gives 2000 by
            // 1500 and at size 2 gives 1000 by 750, both passing, so the size reaches 4. At 4 the
            // half height 375 is below 666, so the loop stops and decoding yields about 1000 by
            // 750. An 800 by 600 photo stays at size 1, because its half height 300 is below 666.
            if (originalWidth > width || originalHeight > height) {
                while ((originalWidth / inSampleSize) / 2 >= width
                        && (originalHeight / inSampleSize) / 2 >= height) {
                    inSampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            // Pixel decoding uses a fresh Options object that carries only inSampleSize.
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = inSampleSize;
            FileInputStream sampleStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(sampleStream, null, sampleOptions);
            sampleStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens the system picker over external images under request code 3, and handleGalleryResult
     * receives the chosen URI.
     */
    private void openGallery() {
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentGallery, 3);
    }

    /**
     * Resolves a MediaStore URI to a file path by reading the DATA column of the first row;
     * managedQuery ties the cursor to this activity's lifecycle, and the method is used only below
     * API 29.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Works like requestCameraAndOpen, but with the two storage permissions and request code 2,
     * and ends in openGallery.
     */
    private void requestStorageAndPick() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(this, storagePermissions)) {
                openGallery();
            } else {
                ActivityCompat.requestPermissions(this, storagePermissions, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted, so true means every listed one is
     * granted; an empty list returns true.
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
     * True only when an active network exists and reports itself connected; onCreate uses it to
     * skip loading ads offline.
     */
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

    /**
     * Opens this app's system details page, where the user can grant permissions that were denied
     * with don't ask again; NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the history
     * stack and recents.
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
     * Turns the picked image into frameBitmap and opens SFA. On API 29 and above it decodes the
     * content stream directly at full size; below that it resolves a file path and down-samples to
     * the 400 by 666 target.
     */
    private void handleGalleryResult(Intent intent) {
        InputStream inputStream;
        // Reset first, so that if decoding fails, the check below does not open SFA with an
        // earlier photo.
        frameBitmap = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        inputStream = this.getContentResolver().openInputStream(uri);
                        frameBitmap = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            } catch (IOException | OutOfMemoryError e) {
                // OutOfMemoryError is caught as well, because this branch decodes without
                // sampling; frameBitmap then stays null.
                e.printStackTrace();
            }
        } else {
            try {
                if (intent != null) {
                    // A null path makes new File throw NullPointerException, which is caught below
                    // and leaves frameBitmap null.
                    String filePath = getRealPathFromUri(intent.getData());
                    frameBitmap = decodeSampledBitmap(new File(filePath), 400, 666);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only a decoded bitmap closes the source dialog and moves on; otherwise the dialog stays
        // open so the user can try again.
        if (frameBitmap != null) {
            if (sourceDialog != null) sourceDialog.dismiss();
            startActivity(new Intent(this, SFA.class));
            overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
        }
    }

    /**
     * Shows the rating prompt after pausing the banner.
     */
    private void showRateDialog() {
        if (adView != null) {
            adView.pause();
        }
        // Not cancelable, so it closes only through its two buttons. "Later" calls adView.resume(),
        // pairing with the adView.pause() above.
        rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dlg_rate);
        rateDialog.setTitle("");
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setCancelable(false);
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateDialog.show();

        Button btn1, btn2;
        btn1 = rateDialog.findViewById(R.id.btnlater);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    rateDialog.dismiss();
                    if (adView != null) {
                        adView.resume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The rate page opens without calling adView.resume(). onResume calls it when this activity
        // returns.
        btn2 = rateDialog.findViewById(R.id.btnratenow);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    rateDialog.dismiss();
                    openRatingPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shown when a camera-request denial is treated as don't ask again. Touching outside, back or
     * the close icon dismisses it, and the settings button opens the app details page before
     * closing it.
     */
    private void showAllPermissionsDeniedDialog() {
        settingsDialog = new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.setContentView(R.layout.dlg_naa3);
        settingsDialog.setTitle("");
        settingsDialog.setCanceledOnTouchOutside(true);
        settingsDialog.setCancelable(true);
        settingsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        settingsDialog.show();

        ImageView ivC = settingsDialog.findViewById(R.id.ivC);
        ivC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    settingsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button btnS = settingsDialog.findViewById(R.id.btnS);
        btnS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAppSettings();
                    settingsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like showAllPermissionsDeniedDialog with a different layout, and is shown for request
     * code 2, the gallery path.
     */
    private void showStoragePermissionDeniedDialog() {
        settingsDialog = new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.setContentView(R.layout.dlg_naa);
        settingsDialog.setTitle("");
        settingsDialog.setCanceledOnTouchOutside(true);
        settingsDialog.setCancelable(true);
        settingsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        settingsDialog.show();

        ImageView ivC = settingsDialog.findViewById(R.id.ivC);
        ivC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    settingsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button btnS = settingsDialog.findViewById(R.id.btnS);
        btnS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAppSettings();
                    settingsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Routes only successful results, code 3 to the gallery handler and code 4 to the camera
     * handler; a cancelled pick or capture leaves the source dialog open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                handleGalleryResult(data);
            } else if (requestCode == 4) {
                handleCameraResult(data);
            }
        }
    }

    /**
     * Pauses the banner before leaving and plays the reverse slide animation.
     */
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
        // uncaught exceptions, each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.apf);

        interstitialAd = new InterstitialAd(this);
        String interstitialId = getResources().getString(R.string.interstitial_ad_id1);
        interstitialAd.setAdUnitId(interstitialId);
        adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView);
        // When offline, the banner is hidden and no ads load, so openAlbumWithAd finds no loaded
        // interstitial and opens CRA directly.
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
            // The interstitial is fetched only while MA.sfAdShown is false; once the flag is true,
            // later visits do not load it.
            if (!MA.sfAdShown) {
                interstitialAd.loadAd(adRequest);
            }
        }else{
            adView.setVisibility(View.GONE);
        }
        backButton = findViewById(R.id.ivB);
        startButton = findViewById(R.id.ivSt);
        albumButton = findViewById(R.id.ivAlb);
        rateButton = findViewById(R.id.ivRate);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The start, album and rate buttons share lastClickTime, so a tap on any of
                    // them within a second of an accepted tap is ignored.
                    if (!debounceClick()) return;
                    showSourceDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!debounceClick()) return;
                    openAlbumWithAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!debounceClick()) return;
                    showRateDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (adView != null) {
                        adView.pause();
                    }
                    // Delegates to onBackPressed, so this button behaves like the system back key.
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
        if (adView != null) {
            adView.destroy();
        }
        // Closing the rate dialog before destruction keeps its window from outliving the activity.
        if (rateDialog != null) rateDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Handles answers for request codes 1 and 2. A denied permission with no rationale to show on
     * API 23 and above counts as don't ask again and leads to the settings dialog; any other
     * denial shows a toast for each denied permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as after an interrupted request, starts allGranted as false, so
        // nothing opens.
        boolean allGranted = grantResults.length > 0;
        boolean neverAskAgain = false;

        switch (requestCode) {
            case 1:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                            neverAskAgain = true;
                        } else {
                            Toast.makeText(PFA.this, "Permission denied, Please accept all permission for use it!", Toast.LENGTH_SHORT).show();
                        }
                        allGranted = false;
                    }
                }
                // Example: camera granted but storage denied with don't ask again sets
                // neverAskAgain, and allGranted is false, so only the settings dialog appears.
                if (neverAskAgain) {
                    showAllPermissionsDeniedDialog();
                }
                if (allGranted) {
                    openCamera();
                }
                break;
            case 2:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                            neverAskAgain = true;
                        } else {
                            Toast.makeText(PFA.this, "Permission denied, Please accept permission for use it!", Toast.LENGTH_SHORT).show();
                        }
                        allGranted = false;
                    }
                }
                if (neverAskAgain) {
                    showStoragePermissionDeniedDialog();
                }
                if (allGranted) {
                    openGallery();
                }
                break;
        }
    }

    /**
     * Resumes the banner that was paused in onPause, by a dialog, or before leaving for the rating
     * page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
