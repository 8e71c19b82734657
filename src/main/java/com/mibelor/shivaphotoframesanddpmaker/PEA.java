/*
 * Lets the user edit one photo inside a decorative frame, add stickers and rendered text on top,
 * adjust brightness, and export the result as a JPEG. The photo arrives through the static
 * PFA.frameBitmap and is shown by showPhotoView. It can be replaced from the gallery (request code
 * 2) or the camera (request code 3, after the permission request with code 1); both results come
 * back through onActivityResult. Stickers and text become StickerLayout children of overlayLayout,
 * and saveScreenshot and shareScreenshot capture saveLayout's drawing cache into a file. All
 * toolbar buttons except text pass through throttleClicks, bump the static actionCount, and then
 * go through a showAdThen method that may show an interstitial before running the action. Text
 * color, shadow and font live in static fields, so they carry over between text dialogs and
 * between instances of this screen.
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
import android.widget.Button;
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

/**
 * Editor screen for the photo in currentBitmap: it applies a frame from frameIds, stickers and
 * text overlays in overlayLayout, and brightness from brightnessBar. It writes saveLayout to a
 * JPEG for saving or sharing. It is its own listener for the brightness bar.
 */
public class PEA extends Activity implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Static, so the count is shared by every instance of this screen for the life of the process
     * and is never reset here. The ad methods reload an interstitial only when the count equals 2,
     * 5, 9 or 14, and onCreate also loads at 0. Past 14, no further interstitial loads are
     * requested.
     */
    static int actionCount = 0;
    /**
     * Looked up again inside each handler before the keyboard is hidden; the field only holds the
     * most recent lookup.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Holds the permission dialog so its own button listeners can dismiss it. Each call to
     * showPermissionDialog overwrites it.
     */
    private Dialog dialog;
    /**
     * Built once in onCreate and reused for the banner and for every interstitial load.
     */
    private AdRequest adRequest;

    /**
     * One timestamp shared by all buttons, so the one-second window spans different buttons. For
     * example, a save tap 500 ms after a gallery tap is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Shown from onRequestPermissionsResult when a permission can no longer be requested in-app.
     * It offers a way to the system settings page for this app.
     */
    private void showPermissionDialog()
    {
        dialog = new Dialog(this);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the drawing of the dialog's own layout
        // visible around its content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dlg_naa3);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The window animation is assigned before show() so that it already applies to the first
        // appearance.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();


        // ivC only closes the dialog and takes no other action.
        ImageView ivC = dialog.findViewById(R.id.ivC);
        ivC.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)

                {
                    e.printStackTrace();
                }

            }
        });

        // btnS opens the settings page and then dismisses. openAppSettings catches its own
        // exceptions, so the dismiss still runs when no settings screen can be opened.
        Button btnS = dialog.findViewById(R.id.btnS);
        btnS.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    openAppSettings();
                    dialog.dismiss();
                }
                catch (Exception e)

                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * saveScreenshot handles OutOfMemoryError itself. Any exception it lets through is caught and
     * printed here, so a failed save never propagates into the ad listener or the click handler.
     */
    private void onSaveClicked()
    {
        try
        {
            saveScreenshot();
        }
        catch (Exception e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Same wrapper as onSaveClicked, for shareScreenshot.
     */
    private void onShareClicked()
    {
        try
        {
            shareScreenshot();
        }
        catch (Exception e)

        {
            e.printStackTrace();
        }

    }


    /**
     * Records the click time in elapsedRealtime milliseconds only when at least 1000 ms have
     * passed. For example, with a last time of 5000, a click at 5600 leaves it unchanged and
     * returns false, so the click does nothing, and a click at 6100 sets it to 6100. The first
     * click always records, because lastClickTime starts at 0.
     */
    private boolean throttleClicks()
    {
        try
        {
            // elapsedRealtime counts from boot and is not moved by wall-clock changes, so changing
            // the device time cannot open or close the window.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return false;
            lastClickTime = SystemClock.elapsedRealtime();
        }
        catch (Exception e)

        {
            e.printStackTrace();
        }
        // The catch path also falls through to true, so the click is allowed whenever the timing
        // check itself throws.
        return true;

    }

    /**
     * Common pattern for the ad-gated actions. If interstitialAd is non-null and isLoaded() is
     * true, it calls show() and runs the follow-up only from the listener's onAdClosed() callback.
     * Otherwise the follow-up runs at once. Either way, when the network is up and actionCount is
     * at a milestone, it asks for a new ad with the shared adRequest unless isLoaded() is already
     * true.
     */
    private void showAdThenPickImage()
    {
        try
        {


            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                // show() is called before the listener is set. The close callback arrives later,
                // so the new listener is already in place when it fires.
                interstitialAd.show();
                // setAdListener replaces any listener set by an earlier action. Each shown ad
                // therefore runs only the follow-up of the action that showed it.
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {

                        // actionCount has already been incremented by the click handler, so the
                        // second counted tap sees 2 and requests a fresh ad once this one closes.
                        if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                        {
                            // Skips the load when an ad is already waiting, so a loaded ad is not
                            // requested again.
                            if (!interstitialAd.isLoaded())
                            {
                                interstitialAd.loadAd(adRequest);
                            }
                        }
                        // The gallery picker opens only after the ad is dismissed, so the picker
                        // cannot be covered by the ad.
                        pickImageFromGallery();
                    }

                });
            }
            else
            {
                // The branch taken when no ad is ready. It may queue a load for a later tap, but
                // the action runs at once, without waiting for that load.
                if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                {
                    if (!interstitialAd.isLoaded())
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }

                pickImageFromGallery();
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Same ad gating as showAdThenPickImage; the follow-up is the permission check that leads to
     * the camera.
     */
    private void showAdThenCapture()
    {
        try
        {


            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                        {
                            if (!interstitialAd.isLoaded())
                            {
                                interstitialAd.loadAd(adRequest);
                            }
                        }
                        // Permissions are checked only after the ad closes, so the system
                        // permission prompt does not appear over the ad.
                        checkPermissionsAndCapture();
                    }

                });
            }
            else
            {
                if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                {
                    if (!interstitialAd.isLoaded())
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }
                checkPermissionsAndCapture();
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Same ad gating; the follow-up opens the full-screen frame picker.
     */
    private void showAdThenFrameDialog()
    {
        try
        {


            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {

                        if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                        {
                            if (!interstitialAd.isLoaded())
                            {
                                interstitialAd.loadAd(adRequest);
                            }
                        }
                        showFrameDialog();
                    }

                });
            }
            else
            {
                if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                {
                    if (!interstitialAd.isLoaded())
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }
                showFrameDialog();
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Same ad gating; the follow-up shows or hides the sticker strip.
     */
    private void showAdThenToggleGallery()
    {
        try
        {


            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {

                        if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                        {
                            if (!interstitialAd.isLoaded())
                            {
                                interstitialAd.loadAd(adRequest);
                            }
                        }
                        // The brightness panel is closed first so that only one panel is open at a
                        // time.
                        if (brightnessLayout.getVisibility() == View.VISIBLE)

                            brightnessLayout.setVisibility(View.GONE);

                        // Selection is cleared on every open or close of the sticker strip.
                        deselectAllOverlays();
                        if (stickerGallery.getVisibility() == View.GONE)
                        {
                            // The adapter is rebuilt each time the strip opens, so
                            // setupStickerGallery also re-installs the item listener on every
                            // opening.
                            setupStickerGallery();
                            stickerGallery.setVisibility(View.VISIBLE);
                        }
                        else
                            stickerGallery.setVisibility(View.GONE);
                    }

                });
            }
            else
            {
                if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                {
                    if (!interstitialAd.isLoaded())
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE)

                    brightnessLayout.setVisibility(View.GONE);

                deselectAllOverlays();
                if (stickerGallery.getVisibility() == View.GONE)
                {
                    setupStickerGallery();
                    stickerGallery.setVisibility(View.VISIBLE);
                }
                else
                    stickerGallery.setVisibility(View.GONE);
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * The text action has no ad and does not count toward actionCount. It closes both panels and
     * clears selection before opening the text dialog.
     */
    private void onTextButtonClicked()
    {
        try
        {
            if (stickerGallery.getVisibility() == View.VISIBLE)

                stickerGallery.setVisibility(View.GONE);

            if (brightnessLayout.getVisibility() == View.VISIBLE)

                brightnessLayout.setVisibility(View.GONE);

            deselectAllOverlays();
            // The dialog is built fresh on every call; see showTextDialog.
            showTextDialog();
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Same ad gating; the follow-up toggles the brightness panel and closes the sticker strip, so
     * at most one of the two panels is visible.
     */
    private void showAdThenToggleBrightness()
    {
        try
        {


            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                        {
                            if (!interstitialAd.isLoaded())
                            {
                                interstitialAd.loadAd(adRequest);
                            }
                        }
                        deselectAllOverlays();
                        // Overlay taps are disabled while the brightness panel toggles; tapping an
                        // overlay enables them again.
                        overlayLayout.setClickable(false);
                        if (stickerGallery.getVisibility() == View.VISIBLE)
                            stickerGallery.setVisibility(View.GONE);

                        // Toggle by current state: GONE becomes VISIBLE, and anything else,
                        // including INVISIBLE, becomes GONE.
                        if (brightnessLayout.getVisibility() == View.GONE)
                            brightnessLayout.setVisibility(View.VISIBLE);
                        else
                            brightnessLayout.setVisibility(View.GONE);
                    }

                });
            }
            else
            {
                if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                {
                    if (!interstitialAd.isLoaded())
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }
                deselectAllOverlays();
                // Same order as in the ad branch: selection is cleared, overlay taps are disabled,
                // the sticker strip is closed, and then the panel is toggled.
                overlayLayout.setClickable(false);
                if (stickerGallery.getVisibility() == View.VISIBLE)
                    stickerGallery.setVisibility(View.GONE);

                if (brightnessLayout.getVisibility() == View.GONE)
                    brightnessLayout.setVisibility(View.VISIBLE);
                else
                    brightnessLayout.setVisibility(View.GONE);
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Same ad gating; the follow-up is onSaveClicked.
     */
    private void showAdThenSave()
    {
        try
        {


            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                        {
                            if (!interstitialAd.isLoaded())
                            {
                                interstitialAd.loadAd(adRequest);
                            }
                        }
                        onSaveClicked();
                    }

                });
            }
            else
            {
                if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                {
                    if (!interstitialAd.isLoaded())
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }

                onSaveClicked();
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Same ad gating; the follow-up is onShareClicked.
     */
    private void showAdThenShare()
    {
        try
        {


            if (interstitialAd != null && interstitialAd.isLoaded())
            {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {

                        if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                        {
                            if (!interstitialAd.isLoaded())
                            {
                                interstitialAd.loadAd(adRequest);
                            }
                        }
                        onShareClicked();
                    }

                });
            }
            else
            {
                if (isNetworkAvailable() && ((actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14)))
                {
                    if (!interstitialAd.isLoaded())
                    {
                        interstitialAd.loadAd(adRequest);
                    }
                }
                onShareClicked();
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * The panel that holds brightnessBar. It and stickerGallery are kept mutually exclusive by the
     * toggle methods.
     */
    private RelativeLayout brightnessLayout;
    /**
     * Root of the text dialog. It is re-bound each time showTextDialog builds a new dialog.
     */
    LinearLayout textDialogLayout;
    private SeekBar brightnessBar;
    /**
     * The most recent text overlay added by addTextOverlay. Sticker overlays use a local variable,
     * so this field does not track them.
     */
    private StickerLayout overlayView;
    private ImageView galleryButton, cameraButton, frameButton, stickerButton, textButton, brightnessButton, saveButton, shareButton;
    /**
     * saveLayout is the view whose drawing cache becomes the saved or shared image. overlayLayout
     * is the parent of every sticker and text overlay.
     */
    private RelativeLayout saveLayout, overlayLayout;
    /**
     * Holds only the current photo view; showPhotoView empties it before adding a new one.
     */
    private FrameLayout imageContainer;
    /**
     * The frame is drawn as this view's background resource, chosen from frameIds.
     */
    private ImageView frameImage;
    private AdView adView;

    /**
     * Created in onCreate, before any button can run an ad method.
     */
    private InterstitialAd interstitialAd;


    /**
     * Parallel to frameThumbIds: the thumbnail at index i in the frame grid selects frame i here.
     * Both arrays hold 20 entries, so valid indices are 0 to 19, including SFA.selectedPosition
     * used in onCreate.
     */
    private static int[] frameIds =
            {
                    R.drawable.frm01, R.drawable.frm02, R.drawable.frm03,
                    R.drawable.frm04, R.drawable.frm05, R.drawable.frm06,
                    R.drawable.frm07, R.drawable.frm08, R.drawable.frm09,
                    R.drawable.frm10, R.drawable.frm11, R.drawable.frm12,
                    R.drawable.frm13, R.drawable.frm14, R.drawable.frm15,
                    R.drawable.frm16, R.drawable.frm17, R.drawable.frm18,
                    R.drawable.frm19, R.drawable.frm20,

            };


    /**
     * Replaced on every showPhotoView call, so brightness changes always go to the photo shown
     * last.
     */
    private BrightnessImageView photoView;
    /**
     * Holds the last rendered text image; each new text overlay overwrites it.
     */
    Bitmap textBitmap;
    private Gallery stickerGallery;
    /**
     * Static, so it outlives this instance. A null value means no photo is loaded; save and share
     * then only show a toast.
     */
    private static Bitmap currentBitmap;
    /**
     * The camera output location handed to the capture intent: a content URI on Android 7 and
     * above, a file URI below.
     */
    private static Uri outputUri;
    /**
     * All three are checked and requested together before the camera opens, even when only some
     * are missing.
     */
    private static final String[] permissions =
            {Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The file the camera writes into. handleCameraResult decodes it afterwards, since the capture
     * result carries no image.
     */
    private static File tempFile;


    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * The progress is shifted down by 255 before reaching the view. For example, progress 255
     * passes 0, 300 passes 45 and 0 passes -255.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        photoView.setBrightProgress(progress - 255);
    }


    /**
     * Each call builds a new full-screen dialog and re-binds all text-dialog fields to its views.
     * Listeners from an earlier dialog therefore stop affecting the current fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showTextDialog()
    {
        try
        {
            final Dialog txtDialog = new Dialog(PEA.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            txtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            txtDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            txtDialog.setContentView(R.layout.txt_dlg);
            txtDialog.setTitle("");
            txtDialog.setCanceledOnTouchOutside(true);
            txtDialog.setCancelable(true);
            txtDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            txtDialog.show();


            textDialogLayout = txtDialog.findViewById(R.id.rlTxtDlg);
            textInput = txtDialog.findViewById(R.id.etTxt);
            backButton = txtDialog.findViewById(R.id.ivBack);
            checkButton = txtDialog.findViewById(R.id.ivCheck);

            radiusSeekBar = txtDialog.findViewById(R.id.txt_dlg_sb_shadow_radius);
            dxSeekBar = txtDialog.findViewById(R.id.txt_dlg_sb_shadow_dx);
            dySeekBar = txtDialog.findViewById(R.id.txt_dlg_sb_shadow_dy);
            textColorPicker = txtDialog.findViewById(R.id.txt_dlg_color_picker);
            shadowColorPicker = txtDialog.findViewById(R.id.txt_dlg_shadow_color_picker);
            radiusLabel = txtDialog.findViewById(R.id.tvRadius);
            dxLabel = txtDialog.findViewById(R.id.tvDx);
            dyLabel = txtDialog.findViewById(R.id.tvDy);

            // The preview starts from the static style, so a reopened dialog shows the last chosen
            // text and shadow colors.
            textColorPicker.setBackgroundColor(textColor);
            shadowColorPicker.setBackgroundColor(shadowColor);
            textInput.setTextColor(textColor);
            textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            // The preview opens with the static fontIndex, the font that confirm uses.
            currentTypeface = Typeface.createFromAsset(getAssets(), ResourceLists.fontPaths[fontIndex]);
            textInput.setTypeface(currentTypeface);

            // A tap anywhere on the dialog background hides the soft keyboard.
            textDialogLayout.setOnTouchListener(new View.OnTouchListener()
            {


                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The event is forwarded first so the layout's own touch handling still runs.
                    // Returning true then consumes it.
                    v.onTouchEvent(event);
                    inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                    {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
            });

            // Radius is half the progress; for example, progress 5 gives a radius of 2.5, and the
            // label shows "Radius: 2.5".
            radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override

                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
                {

                    // Division by 2.0f keeps the half step; an integer division would drop it.
                    shadowRadius = progress / 2.0f;
                    radiusLabel.setText(String.format("Radius: %s", shadowRadius));
                    // The preview is refreshed with all four shadow values, so each bar only
                    // changes its own value.
                    textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seek)
                {
                }

                @Override

                public void onStopTrackingTouch(SeekBar seek)
                {

                }

            });

            // Dx is half the progress minus 15. Progress 0 gives -15.0, 30 gives 0.0 and 34 gives
            // 2.0.
            dxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override

                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
                {

                    shadowDx = progress / 2.0f;
                    shadowDx = shadowDx - 15;
                    dxLabel.setText(String.format("Dx: %s", shadowDx));
                    textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek)
                {
                }

                @Override

                public void onStopTrackingTouch(SeekBar seek)
                {

                }

            });

            // Dy uses the same mapping as dx: progress 26 gives -2.0, the default offset.
            dySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override

                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
                {
                    shadowDy = progress / 2.0f;
                    shadowDy = shadowDy - 15;
                    dyLabel.setText(String.format("Dy: %s", shadowDy));
                    textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek)
                {
                }

                @Override

                public void onStopTrackingTouch(SeekBar seek)
                {

                }

            });

            // The keyboard is hidden before the color dialog opens so the dialog is not partly
            // covered.
            textColorPicker.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                    {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    pickTextColor();
                }
            });

            shadowColorPicker.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                    {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    pickShadowColor();
                }
            });

            // Back discards only the shadow geometry, restoring radius 1 and offsets -2. Text
            // color, shadow color and fontIndex keep their new values.
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    shadowRadius = 1.0f;
                    shadowDx = -2.0f;
                    shadowDy = -2.0f;
                    txtDialog.cancel();
                }
            });

            // Confirm adds the overlay and then resets the shadow geometry the same way as back.
            checkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only a completely empty field is rejected; text made of spaces still becomes
                    // an overlay.
                    if (textInput.getText().toString().equals(""))
                        Toast.makeText(PEA.this, "Please! Add Text", Toast.LENGTH_SHORT).show();

                    else
                    {
                        if (overlayLayout.getVisibility() == View.GONE)
                        {
                            overlayLayout.setVisibility(View.VISIBLE);
                        }
                        // The overlay uses the static fontIndex, which still holds the font from
                        // an earlier dialog if none was picked this time. It is 0 before any pick.
                        addTextOverlay(textInput.getText().toString(), fontIndex);

                        shadowRadius = 1.0f;
                        shadowDx = -2.0f;
                        shadowDy = -2.0f;
                        txtDialog.cancel();
                    }

                }
            });

            // The grid lists the same fontPaths array that fontIndex indexes into, so a grid
            // position is a valid font index.
            FontGridAdapter adapter = new FontGridAdapter(this, ResourceLists.fontPaths);
            GridView gvTxtLst = txtDialog.findViewById(R.id.gvTxtLst);
            gvTxtLst.setAdapter(adapter);

            gvTxtLst.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    // A font can be chosen only after some text is typed; with an empty field the
                    // tap only shows a toast and fontIndex stays unchanged.
                    if (textInput.getText().toString().equals(""))
                        Toast.makeText(PEA.this, "Please! Add Text", Toast.LENGTH_SHORT).show();
                    else
                    {
                        currentTypeface = Typeface.createFromAsset(getAssets(), ResourceLists.fontPaths[position]);
                        textInput.setTypeface(currentTypeface);
                        fontIndex = position;
                    }
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Only direct children of overlayLayout are visited, and only StickerLayout children are
     * deselected. Other child types are skipped.
     */
    public void deselectAllOverlays()
    {

        for (int i = 0; i < overlayLayout.getChildCount(); i++)
        {
            if (overlayLayout.getChildAt(i) instanceof StickerLayout)
            {
                StickerLayout overlay = (StickerLayout) overlayLayout.getChildAt(i);
                overlay.deselect();
            }
        }


    }


    /**
     * Defaults restored by the back and confirm buttons of the text dialog.
     */
    private static float shadowRadius = 1.0f;
    private static float shadowDx = -2.0f;
    private static float shadowDy = -2;
    private static int textColor = Color.WHITE;
    private static int shadowColor = Color.BLACK;
    /**
     * Starts at 0, the first entry of ResourceLists.fontPaths.
     */
    private static int fontIndex;
    private EditText textInput;
    private TextView radiusLabel, dxLabel, dyLabel;
    private View shadowColorPicker, textColorPicker;
    private Typeface currentTypeface;
    /**
     * Not static, so ids restart at 1000 for each new screen instance. Every overlay takes the
     * next value: 1000, 1001 and so on.
     */
    private int nextViewId = 1000;


    ImageView backButton, checkButton;
    private SeekBar radiusSeekBar, dxSeekBar, dySeekBar;


    /**
     * Draws the text into a bitmap at 100 px size with the current color and shadow, then wraps it
     * in a new StickerLayout on overlayLayout. The overlay is therefore an image, and its text
     * cannot be edited later.
     */
    private void addTextOverlay(String text, int fontIndex)
    {

        try
        {
            Typeface tf = Typeface.createFromAsset(getAssets(), ResourceLists.fontPaths[fontIndex]);
            // Anti-aliasing smooths the glyph edges; bitmap filtering smooths any scaling of the
            // result.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(tf);
            paint.setTextSize(100); // Set font size
            paint.setColor(textColor);
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            // Adding 0.5 before the int cast rounds to nearest; for example, a measured width of
            // 412.6 becomes 413, not 412.
            int textWidth = (int) (paint.measureText(text) + 0.5f);
            // ascent() is negative above the baseline, so it is negated. An ascent of -92.8 gives
            // a height of 93.
            int textHeight = (int) (-paint.ascent() + 0.5f);
            int PADDING = 25; // Desired padding

            // Increase the width and height of the padded Bitmap
            // to include the desired padding
            int paddedWidth = textWidth + PADDING * 2;
            // Worked example: width 413 with padding 25 gives 463; height 93 plus descent 24 plus
            // 50 gives 167. The bitmap is then 463 by 167 pixels.
            int paddedHeight = textHeight + (int) paint.descent() + PADDING * 2;
            // Create a new Bitmap with the desired padding
            textBitmap = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.ARGB_8888);
            // The canvas draws straight into textBitmap.
            Canvas canvas = new Canvas(textBitmap);
            // Draw the text 20px from the left edge, on the ascent baseline
            canvas.drawText(text, 20, textHeight, paint);

            // The drawable is created with the app resources so it carries the display density.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), textBitmap);

            if (overlayLayout.getVisibility() == View.GONE)
            {
                overlayLayout.setVisibility(View.VISIBLE);
            }
            // The field is overwritten, so it always points at the newest text overlay.
            overlayView = new StickerLayout(this);
            overlayView.stickerImage.setImageDrawable(drawable);
            overlayLayout.addView(overlayView);
            // Each overlay gets a distinct id from the running counter.
            overlayView.setId(nextViewId++);
            overlayView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the overlay enables background taps again; see the click listener on
                    // overlayLayout in onCreate.
                    overlayLayout.setClickable(true);
                    deselectAllOverlays();
                    if (stickerGallery.getVisibility() == View.VISIBLE)
                        stickerGallery.setVisibility(View.GONE);

                    if (brightnessLayout.getVisibility() == View.VISIBLE)
                        brightnessLayout.setVisibility(View.GONE);
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Prepares an empty temp.jpg and starts the camera app with that location as EXTRA_OUTPUT,
     * request code 3. The result is read in handleCameraResult through tempFile.
     */
    private void launchCamera()
    {

        try
        {
            // Android 7 and above reject file URIs handed to other apps (FileUriExposedException),
            // so only this branch goes through FileProvider. Android 6 itself takes the else
            // branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            {
                // App-specific external directory; writing here needs no storage permission.
                File documentsDir = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                tempFile = new File(documentsDir, "temp.jpg");
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Returns without starting anything when no installed app can handle image
                // capture.
                if (takePictureIntent.resolveActivity(getPackageManager()) == null)
                {
                    return;
                }

                // Either way the file ends up newly created and empty, so an old capture can never
                // be mistaken for the new one.
                if (!tempFile.exists())
                {
                    try
                    {
                        tempFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    tempFile.delete();
                    try
                    {
                        tempFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (tempFile == null)
                    return;

                // The authority must match the FileProvider declared for this package, or
                // getUriForFile throws IllegalArgumentException.
                outputUri = FileProvider.getUriForFile(
                        this,
                        getPackageName() + ".fileprovider",
                        tempFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                // Request code 3 is matched as a literal in onActivityResult.
                startActivityForResult(takePictureIntent, 3);
            }
            else
            {
                // Uses the root of shared external storage, which relies on the
                // WRITE_EXTERNAL_STORAGE permission checked before this call.
                tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                if (!tempFile.exists())
                {
                    try
                    {
                        tempFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    tempFile.delete();
                    try
                    {
                        tempFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A plain file URI is used on these older versions.
                outputUri = Uri.fromFile(tempFile);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                startActivityForResult(takePictureIntent, 3);
            }


        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * From Android 6 on, missing permissions trigger a request with code 1, and the camera is then
     * started from onRequestPermissionsResult. Otherwise, including below Android 6 where
     * permissions are granted at install, the camera starts at once.
     */
    private void checkPermissionsAndCapture()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(PEA.this, permissions))
            {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
            else
            {
                launchCamera();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The intent data is not used; the image is read from tempFile, where EXTRA_OUTPUT told the
     * camera to write.
     */
    private void handleCameraResult(Intent data)
    {
        try
        {
            // Decoded toward 400 by 666 pixels to limit memory. If decoding returns null,
            // currentBitmap stays null and the photo view is not rebuilt.
            currentBitmap = decodeSampledBitmap(tempFile, 400, 666);
        }
        catch (Exception e)
        {
            try
            {

                e.printStackTrace();
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
                return;
            }

        }
        try
        {
            // A new photo view is built only when a bitmap was decoded.
            if (currentBitmap != null)

                showPhotoView(PEA.this, currentBitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Picks a power-of-two sample size that keeps both sides at or above the requested size.
     * Example: a 4000 by 3000 file with 400 by 666 requested grows to 2 (2000 by 1500), then to 4
     * (1000 by 750). It stops there because 3000 divided by 8 is 375, below 666, so the result is
     * 1000 by 750.
     */
    private static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight)
    {
        try
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            // The first stream has been consumed by the bounds pass, so a second stream is opened
            // for the real decode.
            boundsStream.close();

            // Calculate inSampleSize
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;

            // Images already within 400 by 666 on both sides keep inSampleSize 1 and decode at
            // full size.
            if (width > reqWidth || height > reqHeight)
            {
                // The loop tests the size the next doubling would give and stops before either
                // side would fall below its target.
                while ((width / inSampleSize / 2) >= reqWidth && (height / inSampleSize / 2) >= reqHeight)
                {
                    inSampleSize *= 2;
                }
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // A fresh Options object has inJustDecodeBounds false by default, so this pass decodes
            // pixels.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize;

            FileInputStream sampledStream = new FileInputStream(file);
            Bitmap sampled = BitmapFactory.decodeStream(sampledStream, null, options2);
            sampledStream.close();
            return sampled;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached only after an IOException. Callers treat a null result as no image.
        return null;
    }


    /**
     * Shows the frame thumbnails full screen. Picking one sets the frame background and closes the
     * dialog.
     */
    private void showFrameDialog()
    {
        try
        {
            final Dialog frmDialog = new Dialog(PEA.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            frmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            frmDialog.setContentView(R.layout.dlg_frm);
            frmDialog.setTitle("");
            // Touches outside do not close the dialog, but the back key still does, since it stays
            // cancelable.
            frmDialog.setCanceledOnTouchOutside(false);
            frmDialog.setCancelable(true);
            frmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            frmDialog.show();


            // The grid shows frameThumbIds, so grid positions line up with frameIds indices.
            FrameGridAdapter adapter = new FrameGridAdapter(this, frameThumbIds);
            GridView gFrmDlg = frmDialog.findViewById(R.id.gFrmDlg);
            gFrmDlg.setAdapter(adapter);

            gFrmDlg.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The same position indexes the full-size frame array.
                    frameImage.setBackgroundResource(frameIds[position]);
                    frmDialog.cancel();
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private static int[] frameThumbIds =
            {
                    R.drawable.frm_t01, R.drawable.frm_t02, R.drawable.frm_t03,
                    R.drawable.frm_t04, R.drawable.frm_t05, R.drawable.frm_t06,
                    R.drawable.frm_t07, R.drawable.frm_t08, R.drawable.frm_t09,
                    R.drawable.frm_t10, R.drawable.frm_t11, R.drawable.frm_t12,
                    R.drawable.frm_t13, R.drawable.frm_t14, R.drawable.frm_t15,
                    R.drawable.frm_t16, R.drawable.frm_t17, R.drawable.frm_t18,
                    R.drawable.frm_t19, R.drawable.frm_t20

            };



    /**
     * Request code for the gallery picker. The camera uses the literal 3, and the permission
     * request uses 1.
     */
    private static final int PICK_IMAGE_REQUEST = 2;

    /**
     * Opens the system picker over external images. The result arrives in onActivityResult with
     * code 2.
     */
    private void pickImageFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }


    /**
     * Reads the DATA column, a file path, from the first row of the query. It is used only on the
     * path before Android 10.
     */
    private String getRealPathFromUri(Uri contentUri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Returns false at the first permission not granted; an empty list counts as all granted.
     */
    private boolean hasPermissions(Context context, String... permissions)
    {
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the connectivity service exists and its active network reports connected. The
     * ad loads check this before each request.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connectivityManager != null)
        {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            {
                isAvailable = true;
            }
        }
        return isAvailable;
    }


    /**
     * Installs a fresh adapter over ResourceLists.stickerIds and a listener that adds one sticker
     * overlay per tap.
     */
    private void setupStickerGallery()
    {
        StickerGalleryAdapter adapter = new StickerGalleryAdapter(this, ResourceLists.stickerIds);
        stickerGallery.setAdapter(adapter);

        stickerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {

                if (overlayLayout.getVisibility() == View.GONE)
                {
                    overlayLayout.setVisibility(View.VISIBLE);
                }

                // This local variable shadows the overlayView field, so adding a sticker leaves
                // the field pointing at the last text overlay.
                StickerLayout overlayView = new StickerLayout(PEA.this);
                // The tapped position indexes the same stickerIds array the adapter was built
                // from.
                overlayView.stickerImage.setImageResource(ResourceLists.stickerIds[position]);
                overlayLayout.addView(overlayView);
                // Sticker overlays take ids from the same counter as text overlays, so every
                // overlay id is distinct.
                overlayView.setId(nextViewId++);

                overlayView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deselectAllOverlays();
                        if (stickerGallery.getVisibility() == View.VISIBLE)
                            stickerGallery.setVisibility(View.GONE);

                        if (brightnessLayout.getVisibility() == View.VISIBLE)
                            brightnessLayout.setVisibility(View.GONE);

                        // Like a text overlay tap, this clears selection, closes the panels and
                        // enables background taps again.
                        overlayLayout.setClickable(true);
                    }
                });


            }
        });

    }


    /**
     * Only successful results are handled. A cancelled pick or capture changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == PICK_IMAGE_REQUEST)
            {
                handleGalleryResult(data);
            }
            else if (requestCode == 3)
            {
                // Code 3 is the camera request started in launchCamera.
                handleCameraResult(data);
            }
        }
    }

    /**
     * The package URI selects this app's details page. The flags start it in its own task and keep
     * it out of history and recents.
     */
    private void openAppSettings()
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Requires a loaded photo. It closes both panels and clears selection before capturing
     * saveLayout's drawing cache, then writes it as a quality-100 JPEG.
     */
    private void saveScreenshot()
    {
        try
        {
            if (currentBitmap != null)
            {
                if (stickerGallery.getVisibility() == View.VISIBLE)
                    stickerGallery.setVisibility(View.GONE);

                if (brightnessLayout.getVisibility() == View.VISIBLE)
                    brightnessLayout.setVisibility(View.GONE);

                deselectAllOverlays();
                // Enabling the cache makes getDrawingCache return a bitmap of saveLayout's current
                // drawing.
                saveLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());


                // Save the screen capture to a file
                File screenshotFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PF_Save_" + System.currentTimeMillis() + ".jpg");
                if (screenshotFile.exists())
                {
                    screenshotFile.delete();
                }
                try
                {
                    // Creates the file if it is missing. FileOutputStream would also create it on
                    // open.
                    if (!screenshotFile.exists())
                    {
                        screenshotFile.createNewFile();
                    }
                    String path = screenshotFile.getPath();
                    FileOutputStream fos = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    // The cache is released only after the JPEG has been written.
                    saveLayout.setDrawingCacheEnabled(false);
                    saveLayout.destroyDrawingCache();
                    // Show a toast to indicate that the screenshot has been saved
                    Toast.makeText(getApplicationContext(), "Screenshot saved..!", Toast.LENGTH_SHORT).show();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Show a toast to indicate that bitmap is null
                Toast.makeText(getApplicationContext(), "Please choose image first!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (OutOfMemoryError oom)
        {
            oom.printStackTrace();
            Toast.makeText(getApplicationContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * From Android Q on, the image is read through the content resolver and decoded at full size.
     * Below Q, the MediaStore file path is resolved and sampled toward 400x666. currentBitmap is
     * cleared first; a failed pick puts the previous photo back and leaves the shown view
     * untouched.
     */
    private void handleGalleryResult(Intent data)
    {
        // The old photo is kept so a failed or empty pick can restore it.
        Bitmap previousBitmap = currentBitmap;
        currentBitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            try
            {
                if (data != null)
                {
                    Uri selectedImage;
                    selectedImage = data.getData();
                    if (selectedImage != null)
                    {
                        // On Android 10 and above the image is read through the content resolver
                        // instead of a file path.
                        InputStream inputStream = getContentResolver().openInputStream(selectedImage);
                        currentBitmap = BitmapFactory.decodeStream(inputStream);
                        // The stream is closed after decoding. openInputStream can return null,
                        // which is why the close is guarded.
                        if (inputStream != null)
                        {
                            inputStream.close();
                        }
                    }
                }
            }
            catch (IOException | OutOfMemoryError e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            if (data != null)
            {

                try
                {
                    // getRealPathFromUri is called with data.getData() as returned; any exception
                    // from the lookup is caught below.
                    String path = getRealPathFromUri(data.getData());
                    File file = new File(path);
                    currentBitmap = decodeSampledBitmap(file, 400, 666);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // A new view is shown only on success; otherwise the previous bitmap is put back.
        if (currentBitmap != null)
            showPhotoView(PEA.this, currentBitmap);
        else
            currentBitmap = previousBitmap;


    }

    /**
     * Writes the capture like saveScreenshot, but with the PF_Share_ prefix, and then opens a
     * chooser. If writing the file fails, no chooser opens.
     */
    private void shareScreenshot()
    {
        // Same capture and file-writing steps as saveScreenshot, with the PF_Share_ prefix and no
        // toast on success.
        try
        {
            if (currentBitmap != null)
            {
                if (stickerGallery.getVisibility() == View.VISIBLE)
                    stickerGallery.setVisibility(View.GONE);

                if (brightnessLayout.getVisibility() == View.VISIBLE)
                    brightnessLayout.setVisibility(View.GONE);

                deselectAllOverlays();
                saveLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());

                // Save the screen capture to a file
                File screenshotFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PF_Share_" + System.currentTimeMillis() + ".jpg");
                // The path is taken before any delete or create; the File object stays the same,
                // so the path does not change.
                String path = screenshotFile.getPath();
                if (screenshotFile.exists())
                {
                    screenshotFile.delete();
                }

                try
                {
                    if (!screenshotFile.exists())
                    {
                        screenshotFile.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    saveLayout.setDrawingCacheEnabled(false);
                    saveLayout.destroyDrawingCache();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    // Returning here means no chooser opens for a file that was not written.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return;
                }
                // Get the URI of the saved file
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", screenshotFile);

                // Share the image
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The wildcard image type lets any app that accepts images appear in the chooser.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, "" + ResourceLists.shareText);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // This grants the receiving app temporary read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(intent, "Share image using..."));

            }
            else
            {
                // Show a toast to indicate that bitmap is null
                Toast.makeText(getApplicationContext(), "Please choose image first!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (OutOfMemoryError oom)
        {
            oom.printStackTrace();
            Toast.makeText(getApplicationContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * For each denied permission, if no rationale should be shown, the settings dialog is flagged;
     * otherwise a toast is shown for that permission, so several toasts can stack. The camera
     * opens only when results came back and none was a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 1, the camera permission request, is handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1)
        {
            // An empty result array, as when the request is interrupted, counts as not granted.
            boolean allPermissionsGranted = grantResults.length > 0;
            boolean requiresSettings = false;
            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    allPermissionsGranted = false;

                    // After a denial, shouldShowRequestPermissionRationale returns false when the
                    // system will not ask again. Only the settings page can grant the permission
                    // then.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i]))
                    {

                        requiresSettings = true;
                    }
                    else
                    {
                        Toast.makeText(PEA.this, "Permission denied, Please accept permission for capture image!", Toast.LENGTH_SHORT).show();

                    }

                }
            }

            // The settings dialog appears at most once, however many permissions were blocked.
            if (requiresSettings)
            {
                showPermissionDialog();
            }


            // The camera starts only when every permission in the result was granted.
            if (allPermissionsGranted)
            {
                launchCamera();
            }
        }
    }

    /**
     * Opens the color picker at the current text color. A chosen color updates the preview, the
     * swatch and the static textColor, so later overlays use it. Cancel changes nothing.
     */
    public void pickTextColor()
    {
        ColorPickerDialog dialog = new ColorPickerDialog(this, textColor, new ColorPickerDialog.OnColorChangedListener()
        {

            @Override

            public void onColorChanged(ColorPickerDialog dialog, int color)
            {

                textInput.setTextColor(color);
                textColorPicker.setBackgroundColor(color);
                textColor = color;
            }

            @Override
            public void onCancel(ColorPickerDialog dialog)
            {

            }

        });
        dialog.show();
    }

    /**
     * Same as pickTextColor for the shadow color. The preview shadow is redrawn with the current
     * geometry.
     */
    public void pickShadowColor()
    {
        ColorPickerDialog dialog = new ColorPickerDialog(this, shadowColor, new ColorPickerDialog.OnColorChangedListener()
        {

            @Override

            public void onColorChanged(ColorPickerDialog dialog, int color)
            {

                shadowColorPicker.setBackgroundColor(color);
                shadowColor = color;
                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onCancel(ColorPickerDialog dialog)
            {

            }

        });
        dialog.show();
    }


    /**
     * Pauses the banner, hands the current photo back through PFA.frameBitmap, and then closes
     * with the slide animation.
     */
    @Override
    public void onBackPressed()
    {
        if (adView != null)
        {
            adView.pause();
        }

        PFA.frameBitmap = currentBitmap;
        super.onBackPressed();
        // Called after super.onBackPressed so it replaces the default exit transition.
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }

    /**
     * Builds the screen: installs the crash handler, sets up ads, binds views, shows the photo
     * from PFA.frameBitmap with the frame at SFA.selectedPosition, and wires the toolbar buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Installed before the layout is inflated, so it also covers failures during the rest of
        // onCreate. It applies to every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.ape);

        interstitialAd = new InterstitialAd(this);
        // The ad unit id must be set before any loadAd call.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id3));
        adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adView2);
        if (isNetworkAvailable())
        {
            adView.loadAd(adRequest);
            // Count 0 is included so the first visit loads an interstitial. A repeat visit loads
            // only at a milestone count, since actionCount is static.
            if (actionCount == 0 || (actionCount == 2) || (actionCount == 5) || (actionCount == 9) || (actionCount == 14))
            {
                interstitialAd.loadAd(adRequest);
            }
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
        shareButton = findViewById(R.id.ivSh);

        overlayLayout = findViewById(R.id.rlST);
        stickerGallery = findViewById(R.id.gStr);

        saveLayout = findViewById(R.id.rlSv);

        brightnessLayout = findViewById(R.id.rlBr);
        brightnessBar = findViewById(R.id.skBr);
        // This activity itself receives the brightness bar's changes through onProgressChanged.
        brightnessBar.setOnSeekBarChangeListener(this);


        // The photo is taken from the shared static field that onBackPressed and onDestroy write
        // back to.
        currentBitmap = PFA.frameBitmap;
        // SFA.selectedPosition must lie between 0 and 19 to index frameIds.
        frameImage.setBackgroundResource(frameIds[SFA.selectedPosition]);

        showPhotoView(PEA.this, currentBitmap);

        // setOnClickListener makes overlayLayout clickable. A background tap clears selection,
        // closes the panels and then turns its own clickability off until an overlay tap turns it
        // on again.
        overlayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deselectAllOverlays();
                if (stickerGallery.getVisibility() == View.VISIBLE)
                    stickerGallery.setVisibility(View.GONE);

                if (brightnessLayout.getVisibility() == View.VISIBLE)
                    brightnessLayout.setVisibility(View.GONE);

                overlayLayout.setClickable(false);

            }
        });


        // Each counted button follows the same order: the throttle check, then actionCount++, then
        // the ad method. The count is raised before the ad method reads it.
        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!throttleClicks()) return;
                    actionCount++;

                    showAdThenPickImage();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!throttleClicks()) return;
                    actionCount++;

                    showAdThenCapture();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        frameButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!throttleClicks()) return;
                    actionCount++;

                    showAdThenFrameDialog();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!throttleClicks()) return;
                    actionCount++;

                    showAdThenToggleGallery();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        });

        // Throttled like the others, but not counted and never gated by an ad.
        textButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!throttleClicks()) return;
                    onTextButtonClicked();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        brightnessButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The brightness toggle is counted and ad-gated like the gallery and camera
                    // buttons.
                    if (!throttleClicks()) return;
                    actionCount++;

                    showAdThenToggleBrightness();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!throttleClicks()) return;
                    actionCount++;

                    showAdThenSave();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!throttleClicks()) return;
                    actionCount++;

                    showAdThenShare();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Replaces whatever is in imageContainer with a new BrightnessImageView for the bitmap, at
     * wrap-content size.
     */
    private void showPhotoView(Context context, Bitmap bitmap)
    {
        try
        {
            // Clearing first keeps exactly one photo view in the container.
            imageContainer.removeAllViews();
            photoView = new BrightnessImageView(context, bitmap);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            photoView.setLayoutParams(layoutParams);
            photoView.setVisibility(View.VISIBLE);
            // photoView now points at the added view, so brightness changes reach it.
            imageContainer.addView(photoView);
        }
        catch (Exception e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Frees the banner and hands the photo back, as onBackPressed does, so it is also passed on
     * when the screen ends another way.
     */
    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        PFA.frameBitmap = currentBitmap;
        super.onDestroy();
    }

    /**
     * The banner is paused before the activity pauses.
     */
    @Override
    protected void onPause()
    {
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }


    /**
     * The banner resumes only after the activity has resumed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }


}
