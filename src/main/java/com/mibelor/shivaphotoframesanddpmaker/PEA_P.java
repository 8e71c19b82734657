/*
 * Lets the user place a photo inside a decorative frame, add image and text stickers, change the
 * photo's brightness, and then write what the editing area shows to a JPEG that is either kept or
 * offered to a "Set As" chooser. The photo arrives from the static DPA.dpBitmap when the screen is
 * created, from the gallery (request code 2) or from the camera (request code 3, after the
 * permission request with code 1). Each new bitmap goes through showFrame, which swaps in a fresh
 * BrightnessImageView. Every toolbar button except text passes throttleClick, increments the
 * static clickCount and goes through the interstitial step before its action runs. The current
 * bitmap and the text style values are static, so they outlive this activity instance, and the
 * bitmap is written back to DPA.dpBitmap on back and on destroy.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PEA_P extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Requested together under request code 1 by checkCameraPermission, and checked one by one by
     * hasPermissions before the camera may open.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Thumbnails for the frame dialog grid, holding 28 entries like frameResIds. The entry at
     * index i must show the frame at frameResIds[i], because a tap at grid position i applies
     * frameResIds[i].
     */
    private static final int[] frameThumbIds = {
            R.drawable.frmp_t01,
            R.drawable.frmp_t02,
            R.drawable.frmp_t03,
            R.drawable.frmp_t04,
            R.drawable.frmp_t05,
            R.drawable.frmp_t06,
            R.drawable.frmp_t07,
            R.drawable.frmp_t08,
            R.drawable.frmp_t09,
            R.drawable.frmp_t10,
            R.drawable.frmp_t11,
            R.drawable.frmp_t12,
            R.drawable.frmp_t13,
            R.drawable.frmp_t14,
            R.drawable.frmp_t15,
            R.drawable.frmp_t16,
            R.drawable.frmp_t17,
            R.drawable.frmp_t18,
            R.drawable.frmp_t19,
            R.drawable.frmp_t20,
            R.drawable.frmp_t21,
            R.drawable.frmp_t22,
            R.drawable.frmp_t23,
            R.drawable.frmp_t24,
            R.drawable.frmp_t25,
            R.drawable.frmp_t26,
            R.drawable.frmp_t27,
            R.drawable.frmp_t28};
    /**
     * Full-size frames set as the background of frameImage. The index comes either from a frame
     * dialog tap or from SFA_P.selectedPosition at creation, so that value must lie in 0..27.
     */
    private static final int[] frameResIds = {
            R.drawable.frmp01,
            R.drawable.frmp02,
            R.drawable.frmp03,
            R.drawable.frmp04,
            R.drawable.frmp05,
            R.drawable.frmp06,
            R.drawable.frmp07,
            R.drawable.frmp08,
            R.drawable.frmp09,
            R.drawable.frmp10,
            R.drawable.frmp11,
            R.drawable.frmp12,
            R.drawable.frmp13,
            R.drawable.frmp14,
            R.drawable.frmp15,
            R.drawable.frmp16,
            R.drawable.frmp17,
            R.drawable.frmp18,
            R.drawable.frmp19,
            R.drawable.frmp20,
            R.drawable.frmp21,
            R.drawable.frmp22,
            R.drawable.frmp23,
            R.drawable.frmp24,
            R.drawable.frmp25,
            R.drawable.frmp26,
            R.drawable.frmp27,
            R.drawable.frmp28};
    ImageView backButton;
    ImageView checkButton;
    /**
     * Holds the most recent text sticker built by addTextSticker. Image stickers from the gallery
     * are not kept here.
     */
    StickerLayout stickerView;
    Gallery stickerGallery;
    /**
     * Bitmap of the most recent text sticker, replaced on each confirmed text.
     */
    Bitmap textBitmap;

    /**
     * Output URI handed to the camera intent. It is a content URI above API 23 and a file URI at
     * 23 and below.
     */
    private static Uri photoUri;
    /**
     * Photo currently shown under the frame. Save and set-as refuse to run while it is null, and
     * onGalleryResult restores the old value when a pick fails.
     */
    private static Bitmap currentBitmap;
    /**
     * Text style used both by the text dialog preview and by addTextSticker. Colors survive
     * between dialogs, while radius, Dx and Dy fall back to 1, -2 and -2 whenever the dialog
     * closes through back or check.
     */
    private static int shadowColor = Color.BLACK;
    private static float shadowDy = -2.0f;
    private static float shadowDx = -2.0f;
    private static int textColor = Color.WHITE;
    private static float shadowRadius = 1.0f;
    /**
     * Index into ResourceLists.fontPaths. It starts at 0, changes only on a font tap while text is
     * present, and being static it carries over to later dialogs and later instances.
     */
    private static int fontIndex;
    private ImageView frameImage;
    private FrameLayout imageContainer;
    /**
     * The BrightnessImageView now inside imageContainer. showFrame replaces it, and the brightness
     * bar always writes to the newest one.
     */
    private BrightnessImageView frameView;
    private EditText textInput;
    private Typeface typeface;
    /**
     * Permission-settings dialog, kept in a field so its button listeners can dismiss it.
     */
    private Dialog dialog;
    private InputMethodManager inputMethodManager;
    private SeekBar shadowRadiusBar;
    private SeekBar shadowDxBar;
    private SeekBar shadowDyBar;
    private TextView radiusLabel;
    private TextView dxLabel;
    private TextView dyLabel;
    private View textColorView;
    private View shadowColorView;
    private ImageView cameraButton;
    private ImageView frameButton;
    private ImageView stickerButton;
    private ImageView textButton;
    private ImageView brightnessButton;
    private ImageView galleryButton;
    private ImageView saveButton;
    private ImageView setAsButton;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private AdView adView;
    private RelativeLayout stickerLayout;
    private RelativeLayout saveLayout;
    private RelativeLayout brightnessLayout;
    private SeekBar brightnessBar;
    /**
     * Camera output file. It is static so onCameraResult can still reach it when the camera
     * returns.
     */
    private static File tempFile;
    /**
     * One timestamp shared by all buttons, so the one-second window covers taps across different
     * buttons, not just repeats of the same one.
     */
    private long lastClickTime = 0;
    LinearLayout textLayout;
    /**
     * Counts accepted taps on every button except text. This class only ever increments it, and an
     * interstitial reload is requested only when it equals 2, 5 or 9, or 0 at creation.
     */
    static int clickCount = 0;
    /**
     * Source of view ids for stickers. It starts at 1000 and is post-incremented, so each added
     * sticker gets a distinct id.
     */
    int nextViewId = 1000;

    /**
     * Moves lastClickTime forward only when at least 1000 ms have passed since the last recorded
     * time; a faster click returns false.
     */
    private boolean throttleClick() {
        try {
            // Example: last accepted tap at 5000 ms and now 5600 ms gives 600 < 1000, so the tap
            // is rejected and lastClickTime stays 5000. The window is therefore measured from the
            // last accepted tap, not the last attempt.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return false;
            // Reads the clock a second time rather than reusing the value from the check; the two
            // reads differ only by the time between them.
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs openGallery through the interstitial step. When interstitialAd.isLoaded() holds, show()
     * is called and openGallery waits for the listener's onAdClosed() callback. Otherwise it runs
     * at once. In both paths a new ad request goes out only when online, at clickCount 2, 5 or 9,
     * and while isLoaded() is false. The other ...AfterAd methods and the toggles repeat this
     * shape.
     */
    private void openGalleryAfterAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                // A new listener is installed on each call, so the action bound to onAdClosed is
                // the one from the current tap.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(adRequest);
                        openGallery();
                    }
                });
            } else {
                // Worked count: taps counted as 1, 2, 3, 4, 5 request a new ad only at 2 and 5.
                // After the ninth counted tap, no path in this class asks for another
                // interstitial.
                if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
                openGallery();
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
     * Same interstitial step, ending in checkCameraPermission, which either asks for permissions
     * or opens the camera.
     */
    private void startCameraAfterAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(adRequest);
                        checkCameraPermission();
                    }
                });
            } else {
                if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
                checkCameraPermission();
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
     * Same interstitial step, ending in openFrameDialog.
     */
    private void openFrameDialogAfterAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(adRequest);
                        openFrameDialog();
                    }
                });
            } else {
                if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
                openFrameDialog();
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
     * Same interstitial step, then closes the brightness panel, deselects stickers and flips the
     * sticker gallery. The gallery's adapter is rebuilt through loadStickers each time it opens.
     */
    private void toggleStickerGallery() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(adRequest);
                        if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
                        clearStickerSelection();
                        // Only GONE counts as closed here, so a gallery that is VISIBLE or
                        // INVISIBLE gets hidden.
                        if (stickerGallery.getVisibility() == View.GONE) {
                            loadStickers();
                            stickerGallery.setVisibility(View.VISIBLE);
                        } else stickerGallery.setVisibility(View.GONE);
                    }
                });
            } else {
                if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
                if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
                clearStickerSelection();
                if (stickerGallery.getVisibility() == View.GONE) {
                    loadStickers();
                    stickerGallery.setVisibility(View.VISIBLE);
                } else stickerGallery.setVisibility(View.GONE);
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
     * Not counted in clickCount and not gated by an ad. It closes the sticker gallery and
     * brightness panel and deselects stickers first, so only the text dialog is active.
     */
    private void hideAllAndOpenText() {
        try {
            if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
            if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
            clearStickerSelection();
            openTextDialog();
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
     * Same interstitial step, then deselects stickers, closes the sticker gallery and flips the
     * brightness panel between GONE and VISIBLE.
     */
    private void toggleBrightnessBar() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(adRequest);
                        clearStickerSelection();
                        // Leaves stickerLayout in the same non-clickable state its own click
                        // listener sets after deselecting.
                        stickerLayout.setClickable(false);
                        if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
                        if (brightnessLayout.getVisibility() == View.GONE) brightnessLayout.setVisibility(View.VISIBLE);
                        else brightnessLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
                clearStickerSelection();
                stickerLayout.setClickable(false);
                if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
                if (brightnessLayout.getVisibility() == View.GONE) brightnessLayout.setVisibility(View.VISIBLE);
                else brightnessLayout.setVisibility(View.GONE);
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
     * Prepares an empty temp.jpg, hands it to the camera as EXTRA_OUTPUT and starts the capture
     * under request code 3. The photo is later read back from tempFile by onCameraResult, not from
     * the result intent.
     */
    private void openCamera() {
        try {
            Intent cameraIntent;
            // The check is strictly greater than M, so API 23 itself takes the file-URI branch
            // under the external storage root. Newer versions use a FileProvider URI into the
            // app's documents folder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                File photoDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                tempFile = new File(photoDir, "temp.jpg");
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no app able to capture, it returns before any file is created and without
                // starting an activity.
                if (cameraIntent.resolveActivity(getPackageManager()) == null) return;
                try {
                    // Deleting and recreating leaves an empty file, so an earlier capture is not
                    // read back as if it were new.
                    if (!tempFile.exists()) tempFile.createNewFile();
                    else {
                        tempFile.delete();
                        tempFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (tempFile == null) return;
                // The authority is the package name plus ".fileprovider"; setAsImage builds the
                // same string for its shared file.
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                try {
                    if (!tempFile.exists()) tempFile.createNewFile();
                    else {
                        tempFile.delete();
                        tempFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                photoUri = Uri.fromFile(tempFile);
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            // Code 3 routes the result to onCameraResult through onActivityResult, and only when
            // the result is RESULT_OK.
            startActivityForResult(cameraIntent, 3);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same interstitial step, ending in saveAfterAdAction, which runs saveImage.
     */
    private void saveAfterAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(adRequest);
                        saveAfterAdAction();
                    }
                });
            } else {
                if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
                saveAfterAdAction();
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
     * From API 23, a missing permission triggers one request for all three under code 1, and
     * onRequestPermissionsResult decides whether the camera opens. Below 23, or with everything
     * granted, the camera opens at once.
     */
    private void checkCameraPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, requiredPermissions)) ActivityCompat.requestPermissions(this, requiredPermissions, 1);
            else openCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same interstitial step, ending in setAsImage.
     */
    private void setAsAfterAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                            interstitialAd.loadAd(adRequest);
                        setAsAfterAdAction();
                    }
                });
            } else {
                if (isNetworkConnected() && (clickCount == 2 || clickCount == 5 || clickCount == 9) && !interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
                setAsAfterAdAction();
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
     * Decodes the capture from tempFile, sampled toward 400 x 666 the same way as gallery picks
     * below API 29.
     */
    private void onCameraResult(Intent data) {
        try {
            currentBitmap = decodeSampledBitmap(tempFile, 400, 666);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // showFrame runs only when decoding produced a bitmap.
            if (currentBitmap != null) showFrame(this, currentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the text into a new bitmap using the given font index and the static color and shadow
     * values, then adds it as a new StickerLayout child of stickerLayout. Confirming text again
     * adds another sticker rather than replacing the last one.
     */
    private void addTextSticker(String stickerText, int fontIndex) {
        try {
            // A fontIndex outside ResourceLists.fontPaths throws here; the catch below logs it and
            // no sticker is added.
            Typeface stickerTypeface = Typeface.createFromAsset(getAssets(), ResourceLists.fontPaths[fontIndex]);
            Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            stickerPaint.setStyle(Paint.Style.FILL);
            stickerPaint.setTextAlign(Paint.Align.LEFT);
            stickerPaint.setTypeface(stickerTypeface);
            stickerPaint.setTextSize(100.0f);
            stickerPaint.setColor(textColor);
            stickerPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            // Worked size at text size 100: measureText 300.4 rounds to a width of 300, and the
            // bitmap becomes 350 wide. With ascent -92.8 the baseline is 93, and with descent 24.4
            // the height is (int)(93 + 24.4 + 50) = 167.
            int textWidth = (int) (stickerPaint.measureText(stickerText) + 0.5f);
            int baseline = (int) ((-stickerPaint.ascent()) + 0.5f);
            int bitmapHeight = (int) (baseline + stickerPaint.descent() + 50.0f);
            textBitmap = Bitmap.createBitmap((int) (textWidth + 50.0f), bitmapHeight, Bitmap.Config.ARGB_8888);
            // The text starts 20 px from the left edge with its top at y = 0, which leaves about
            // 30 px spare on the right and 50 px below the descent.
            new Canvas(textBitmap).drawText(stickerText, 20.0f, baseline, stickerPaint);
            BitmapDrawable textDrawable = new BitmapDrawable(getResources(), textBitmap);
            if (stickerLayout.getVisibility() == View.GONE) stickerLayout.setVisibility(View.VISIBLE);
            stickerView = new StickerLayout(this);
            stickerView.stickerImage.setImageDrawable(textDrawable);
            stickerLayout.addView(stickerView);
            stickerView.setId(nextViewId++);
            // A tap on a text sticker deselects all stickers, closes the open panels and makes
            // stickerLayout clickable, so a later tap on the empty area runs its deselect
            // listener.
            stickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerLayout.setClickable(true);
                    clearStickerSelection();
                    if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
                    if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Picks the largest power-of-two sample size that keeps both sides at or above the requested size.
    private static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass sets only inJustDecodeBounds, so it reads the dimensions without
            // allocating pixels. The stream is then closed and the file opened again for the real
            // decode.
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            int sampleSize = 1;
            if (width > reqWidth || height > reqHeight) {
                // Example: a 3000 x 4000 file with 400 x 666 requested. The first pass gives 1500
                // x 2000 and sample 2, the second 750 x 1000 and sample 4, and 375 < 400 stops the
                // loop. The decode is then about 750 x 1000. Width halves in the loop body and
                // height in the update clause, so both halve on each step.
                for (int currentWidth = width / sampleSize, currentHeight = height / sampleSize; (currentWidth / 2 >= reqWidth) && (currentHeight / 2 >= reqHeight); currentHeight /= 2) {
                    sampleSize *= 2;
                    currentWidth /= 2;
                }
            }
            options.inJustDecodeBounds = false;
            // A fresh Options object carries only inSampleSize, so this pass decodes pixels. If
            // the file is not a decodable image, this decode returns null.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            FileInputStream sampledStream = new FileInputStream(file);
            Bitmap sampled = BitmapFactory.decodeStream(sampledStream, null, options2);
            sampledStream.close();
            return sampled;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a full-screen grid of frame thumbnails. A tap sets the matching full frame as
     * frameImage's background and closes the dialog, which relies on frameThumbIds and frameResIds
     * being index-aligned.
     */
    private void openFrameDialog() {
        try {
            final Dialog frameDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            frameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            frameDialog.setContentView(R.layout.dlg_frm);
            frameDialog.setTitle("");
            frameDialog.setCanceledOnTouchOutside(false);
            frameDialog.setCancelable(true);
            frameDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            frameDialog.show();
            GridView layoutGrid = frameDialog.findViewById(R.id.gFrmDlg);
            layoutGrid.setAdapter(new FrameGridAdapter(this, frameThumbIds));
            layoutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    frameImage.setBackgroundResource(frameResIds[position]);
                    frameDialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system picker for images; code 2 sends the result to onGalleryResult.
     */
    private void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    /**
     * Reads the DATA column of the first row as a file path, used only below API 29. A missing
     * column makes getColumnIndexOrThrow throw, and onGalleryResult catches that.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * An empty list counts as all granted.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no
     * ConnectivityManager it returns false.
     */
    private boolean isNetworkConnected() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            connected = activeNetwork != null && activeNetwork.isConnected();
        }
        return connected;
    }

    /**
     * Builds a new adapter over ResourceLists.stickerIds. Each tap adds a fresh StickerLayout
     * showing the chosen sticker, so the same sticker can be added many times, each copy with its
     * own id.
     */
    private void loadStickers() {
        StickerGalleryAdapter stickerAdapter = new StickerGalleryAdapter(this, ResourceLists.stickerIds);
        stickerGallery.setAdapter(stickerAdapter);
        stickerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (stickerLayout.getVisibility() == View.GONE) stickerLayout.setVisibility(View.VISIBLE);
                StickerLayout newSticker = new StickerLayout(PEA_P.this);
                newSticker.stickerImage.setImageResource(ResourceLists.stickerIds[position]);
                stickerLayout.addView(newSticker);
                newSticker.setId(nextViewId++);
                newSticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearStickerSelection();
                        if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
                        if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
                        stickerLayout.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Opens the text editor dialog. The seek bars and color pickers update the static style values
     * and the live preview in textInput, check turns the text into a sticker, and back discards
     * it. Both paths reset the shadow geometry before closing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void openTextDialog() {
        try {
            final Dialog textDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            textDialog.setContentView(R.layout.txt_dlg_p);
            textDialog.setTitle("");
            textDialog.setCanceledOnTouchOutside(true);
            textDialog.setCancelable(true);
            textDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            textDialog.show();
            // These fields are rebound on every open, so the listeners and the color pickers act
            // on the dialog currently shown.
            textLayout = textDialog.findViewById(R.id.rlTxtDlg);
            textInput = textDialog.findViewById(R.id.etTxt);
            backButton = textDialog.findViewById(R.id.ivBack);
            checkButton = textDialog.findViewById(R.id.ivCheck);
            shadowRadiusBar = textDialog.findViewById(R.id.txt_dlg_sb_shadow_radius);
            shadowDxBar = textDialog.findViewById(R.id.txt_dlg_sb_shadow_dx);
            shadowDyBar = textDialog.findViewById(R.id.txt_dlg_sb_shadow_dy);
            textColorView = textDialog.findViewById(R.id.txt_dlg_color_picker);
            shadowColorView = textDialog.findViewById(R.id.txt_dlg_shadow_color_picker);
            radiusLabel = textDialog.findViewById(R.id.tvRadius);
            dxLabel = textDialog.findViewById(R.id.tvDx);
            dyLabel = textDialog.findViewById(R.id.tvDy);
            textColorView.setBackgroundColor(textColor);
            shadowColorView.setBackgroundColor(shadowColor);
            textInput.setTextColor(textColor);
            textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            // The preview opens with the static fontIndex, the font that the check button uses.
            typeface = Typeface.createFromAsset(getAssets(), ResourceLists.fontPaths[fontIndex]);
            textInput.setTypeface(typeface);
            // Touching the dialog background forwards the event to the view, hides the keyboard
            // and consumes the touch by returning true.
            textLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.onTouchEvent(event);
                    inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
            });
            shadowRadiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Radius is half the progress; for example, progress 7 gives 3.5.
                    shadowRadius = progress / 2.0f;
                    radiusLabel.setText(String.format("Radius: %s", shadowRadius));
                    textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            shadowDxBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dx is half the progress minus 15. For example, progress 0 gives -15.0 and
                    // progress 30 gives 0.0.
                    shadowDx = progress / 2.0f;
                    shadowDx -= 15.0f;
                    dxLabel.setText(String.format("Dx: %s", shadowDx));
                    textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            shadowDyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same mapping as Dx; for example, progress 34 gives 2.0.
                    shadowDy = progress / 2.0f;
                    shadowDy -= 15.0f;
                    dyLabel.setText(String.format("Dy: %s", shadowDy));
                    textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            // Hides the keyboard before the color picker opens, so the picker is not covered.
            textColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    showTextColorPicker();
                }
            });
            shadowColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    showShadowColorPicker();
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back resets only the shadow geometry; the text color, shadow color and
                    // fontIndex are kept for the next dialog.
                    shadowRadius = 1.0f;
                    shadowDx = -2.0f;
                    shadowDy = -2.0f;
                    textDialog.cancel();
                }
            });
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text shows a toast and keeps the dialog open, so no empty sticker is
                    // made.
                    if (textInput.getText().toString().equals("")) {
                        Toast.makeText(PEA_P.this, "Please! Add Text", Toast.LENGTH_SHORT).show();
                    } else {
                        if (stickerLayout.getVisibility() == View.GONE) stickerLayout.setVisibility(View.VISIBLE);
                        // Uses the static fontIndex, which is the last font tapped in this or an
                        // earlier dialog.
                        addTextSticker(textInput.getText().toString(), fontIndex);
                        shadowRadius = 1.0f;
                        shadowDx = -2.0f;
                        shadowDy = -2.0f;
                        textDialog.cancel();
                    }
                }
            });
            FontGridAdapter fontAdapter = new FontGridAdapter(this, ResourceLists.fontPaths);
            GridView fontGrid = textDialog.findViewById(R.id.gvTxtLst);
            fontGrid.setAdapter(fontAdapter);
            fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A font tap is ignored, with a toast, until some text has been typed;
                    // fontIndex changes only when the tap is accepted.
                    if (textInput.getText().toString().equals("")) {
                        Toast.makeText(PEA_P.this, "Please! Add Text", Toast.LENGTH_SHORT).show();
                    } else {
                        typeface = Typeface.createFromAsset(getAssets(), ResourceLists.fontPaths[position]);
                        textInput.setTypeface(typeface);
                        fontIndex = position;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's details page in system settings, where permissions denied with "don't ask
     * again" can be granted by hand. The flags keep that page in its own task and out of history
     * and recents.
     */
    private void openAppSettings() {
        try {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(settingsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves what saveLayout currently draws as a JPEG at quality 100 in the app's external DCIM
     * folder. It needs a current image. The sticker gallery and brightness bar are hidden and the
     * stickers deselected before the capture. OutOfMemoryError is an Error, not an Exception, so
     * only this catch handles it.
     */
    private void saveImage() {
        try {
            if (currentBitmap != null) {
                if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
                if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
                clearStickerSelection();
                // The drawing cache is copied with createBitmap so the copy survives
                // destroyDrawingCache further down.
                saveLayout.setDrawingCacheEnabled(true);
                Bitmap screenshotBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
                // The millisecond timestamp makes each name new; the exists-and-delete step only
                // matters if two saves land on the same millisecond.
                File saveFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "DP_Save_" + System.currentTimeMillis() + ".jpg");
                if (saveFile.exists()) saveFile.delete();
                try {
                    if (!saveFile.exists()) saveFile.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(saveFile.getPath());
                    // Quality 100 is the highest JPEG setting. The cache is disabled and destroyed
                    // only after the stream closes without error.
                    screenshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    saveLayout.setDrawingCacheEnabled(false);
                    saveLayout.destroyDrawingCache();
                    Toast.makeText(getApplicationContext(), "Screenshot saved..!", Toast.LENGTH_SHORT).show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else Toast.makeText(getApplicationContext(), "Please choose image first!", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only RESULT_OK is handled, so cancelled picks and captures are ignored. Code 13 from the
     * share chooser has no branch here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) onGalleryResult(data);
            else if (requestCode == 3) onCameraResult(data);
        }
    }

    /**
     * Cleared first; a failed pick puts the previous image back, the one still on screen, so
     * save and set-as keep working. From API 29 the picked image is read through the
     * content resolver at full size. Below that it is read from its file path and sampled toward
     * 400 x 666.
     */
    private void onGalleryResult(Intent data) {
        InputStream inputStream = null;
        Bitmap previousBitmap = currentBitmap;
        currentBitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        inputStream = getContentResolver().openInputStream(uri);
                        // decodeStream gives null for data that is not an image, and that null
                        // leads to the previous bitmap being restored below.
                        currentBitmap = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) inputStream.close();
                    }
                } catch (IOException | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        } else if (data != null) {
            try {
                // A missing path or a failed query throws here, and the catch leaves currentBitmap
                // null so the old image comes back.
                String imagePath = getPathFromUri(data.getData());
                currentBitmap = decodeSampledBitmap(new File(imagePath), 400, 666);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentBitmap != null) showFrame(this, currentBitmap);
        else currentBitmap = previousBitmap;
    }

    /**
     * Writes what saveLayout shows to a DP_Set_ JPEG the same way saveImage does. It then offers
     * that file through a "Set As" chooser on a FileProvider URI with read access granted.
     */
    private void setAsImage() {
        try {
            if (currentBitmap != null) {
                if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
                if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
                clearStickerSelection();
                saveLayout.setDrawingCacheEnabled(true);
                Bitmap shareBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
                File shareFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "DP_Set_" + System.currentTimeMillis() + ".jpg");
                if (shareFile.exists()) shareFile.delete();
                try {
                    if (!shareFile.exists()) shareFile.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(shareFile.getPath());
                    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    saveLayout.setDrawingCacheEnabled(false);
                    saveLayout.destroyDrawingCache();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                setAsIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shareFile), "image/*");
                // The type is also passed as a "mimeType" extra, next to the intent's own data
                // type.
                setAsIntent.putExtra("mimeType", "image/*");
                setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // Code 13 reaches onActivityResult, which has no branch for it.
                    startActivityForResult(Intent.createChooser(setAsIntent, "Set As"), 13);
                } catch (SecurityException e) {
                    Toast.makeText(this, "Error (SecurityException)", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No App found", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else Toast.makeText(getApplicationContext(), "Please choose image first!", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in the container with a new BrightnessImageView.
     * The brightness bar then acts on this new view.
     */
    private void showFrame(Context context, Bitmap bitmap) {
        try {
            imageContainer.removeAllViews();
            frameView = new BrightnessImageView(context, bitmap);
            frameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            frameView.setVisibility(View.VISIBLE);
            imageContainer.addView(frameView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog used when a camera permission is denied for good. The close icon (ivC)
     * dismisses it, and the settings button (btnS) opens app settings and then dismisses it.
     */
    private void showPermissionDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dlg_naa3);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        dialog.findViewById(R.id.ivC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.findViewById(R.id.btnS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAppSettings();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes currentBitmap back to DPA.dpBitmap before finishing, so the previous screen gets the
     * last chosen photo. The transition is overridden after super so it applies to this finish.
     */
    @Override
    public void onBackPressed() {
        if (adView != null) adView.pause();
        DPA.dpBitmap = currentBitmap;
        super.onBackPressed();
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    /**
     * Sets up the crash handler, the layout, the ads, the view references, the brightness listener
     * and the starting photo and frame, then wires each toolbar button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CrashHandler becomes the default handler for uncaught exceptions on every thread that
        // has none of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.ape_p);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id4));
        adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView2);
        if (isNetworkConnected()) {
            adView.loadAd(adRequest);
            // The extra 0 case lets the first interstitial load before any button has been
            // counted.
            if (clickCount == 0 || clickCount == 2 || clickCount == 5 || clickCount == 9) interstitialAd.loadAd(adRequest);
        }
        frameImage = findViewById(R.id.imgFrame);
        imageContainer = findViewById(R.id.flImg);
        galleryButton = findViewById(R.id.ivGl);
        cameraButton = findViewById(R.id.ivCr);
        frameButton = findViewById(R.id.ivFrm);
        stickerButton = findViewById(R.id.ivStr);
        textButton = findViewById(R.id.ivTxt);
        brightnessButton = findViewById(R.id.ivOp);
        saveButton = findViewById(R.id.ivSv);
        setAsButton = findViewById(R.id.ivSh);
        stickerLayout = findViewById(R.id.rlST);
        stickerGallery = findViewById(R.id.gStr);
        saveLayout = findViewById(R.id.rlSv);
        brightnessLayout = findViewById(R.id.rlBr);
        brightnessBar = findViewById(R.id.skBr);
        brightnessBar.setOnSeekBarChangeListener(this);
        // The starting photo comes from DPA.dpBitmap and the starting frame from
        // SFA_P.selectedPosition.
        currentBitmap = DPA.dpBitmap;
        frameImage.setBackgroundResource(frameResIds[SFA_P.selectedPosition]);
        showFrame(this, currentBitmap);
        // A tap on the empty sticker area deselects every sticker, closes the panels and turns
        // clickability back off. Clickability is turned on again when a sticker is tapped.
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerSelection();
                if (stickerGallery.getVisibility() == View.VISIBLE) stickerGallery.setVisibility(View.GONE);
                if (brightnessLayout.getVisibility() == View.VISIBLE) brightnessLayout.setVisibility(View.GONE);
                stickerLayout.setClickable(false);
            }
        });
        // Every counted button follows the same order: throttle first, so a rejected tap neither
        // counts nor runs, then increment clickCount, then the interstitial step.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    clickCount++;
                    openGalleryAfterAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    clickCount++;
                    startCameraAfterAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    clickCount++;
                    openFrameDialogAfterAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    clickCount++;
                    toggleStickerGallery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The text button is throttled but neither counted nor gated by an ad.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    hideAllAndOpenText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    clickCount++;
                    toggleBrightnessBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    clickCount++;
                    saveAfterAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!throttleClick()) return;
                    clickCount++;
                    setAsAfterAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases the banner and hands currentBitmap back to DPA.dpBitmap, like onBackPressed, for
     * exits that skip the back key.
     */
    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        DPA.dpBitmap = currentBitmap;
        super.onDestroy();
    }

    /**
     * Pauses the banner before super.onPause, and onResume resumes it after super.onResume.
     */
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

    /**
     * Shifts the bar's progress down by 255 before passing it to frameView, so progress 255 gives
     * 0 and progress 0 gives -255. frameView must already exist, and onCreate creates it through
     * showFrame before the bar can move.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        frameView.setBrightProgress(progress - 255);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Handles request code 1 from checkCameraPermission. The camera opens only if every result is
     * granted, so an empty grantResults opens nothing. A denied permission with no rationale to
     * show counts as "don't ask again" and leads to the settings dialog. Otherwise a toast is
     * shown for each denied permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Starting from length > 0 means an empty result never counts as all granted.
            boolean allGranted = grantResults.length > 0;
            boolean neverAskAgain = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // A permission with no rationale to show marks the "don't ask again" case. In
                    // one result, some denials can show toasts while another opens the settings
                    // dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) neverAskAgain = true;
                    else Toast.makeText(this, "Permission denied, Please accept permission for capture image!", Toast.LENGTH_SHORT).show();
                }
            }
            if (neverAskAgain) showPermissionDialog();
            if (allGranted) openCamera();
        }
    }

    /**
     * Runs saveImage with any Exception logged, so a failure inside the ad listener's callback
     * does not propagate.
     */
    private void saveAfterAdAction() {
        try {
            saveImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the ad listener's callback call setAsImage with its exceptions caught, including a
     * failure from getUriForFile.
     */
    private void setAsAfterAdAction() {
        try {
            setAsImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a color picker seeded with textColor. A chosen color updates the preview text, the
     * swatch and the static textColor, and cancel leaves all three unchanged.
     */
    public void showTextColorPicker() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, textColor, new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(ColorPickerDialog dialog, int color) {
                textInput.setTextColor(color);
                textColorView.setBackgroundColor(color);
                textColor = color;
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {}
        });
        colorPickerDialog.show();
    }

    /**
     * Opens a color picker seeded with shadowColor. A chosen color updates the swatch, the static
     * value and the preview's shadow, and cancel changes nothing.
     */
    public void showShadowColorPicker() {
        ColorPickerDialog shadowColorPickerDialog = new ColorPickerDialog(this, shadowColor, new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(ColorPickerDialog dialog, int color) {
                shadowColorView.setBackgroundColor(color);
                shadowColor = color;
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {}
        });
        shadowColorPickerDialog.show();
    }

    /**
     * Calls deselect on each direct child of stickerLayout that is a StickerLayout and skips any
     * other child.
     */
    public void clearStickerSelection() {
        for (int i = 0; i < stickerLayout.getChildCount(); i++) {
            if (stickerLayout.getChildAt(i) instanceof StickerLayout) ((StickerLayout) stickerLayout.getChildAt(i)).deselect();
        }
    }
}
