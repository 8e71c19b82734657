/*
 * Collects shared Robolectric scenarios for the app's screens. Each static method builds or
 * receives an activity, drives it through views, dialogs, permission results and activity results,
 * and asserts what the app then shows, starts or writes. Concrete tests pass in screen classes,
 * ids, folders and suppliers, so one scenario covers both the photo-frame and the DP flows.
 * resetAppState runs before every test and clears the shared static fields and the FileProvider
 * cache. Most actions go through tap or click, which space taps a second apart and run the main
 * looper, so the app's follow-up work has happened before the asserts.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app's tests share: a clean start for the app's static state, and short ways to act. */
abstract class AppHarness {
    /**
     * grantAll grants all three together, and the denial scenario sets the rationale flag for all
     * three, whatever a given request asks for.
     */
    static final String[] ALL_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static fields outlive a single test in the same sandbox. A shown-ad flag left true, for
     * example, would let a later picker test open its editor without the ad and fail its first
     * assert.
     */
    @Before
    public void resetAppState() throws ReflectiveOperationException {
        // FileProvider keeps its roots for the process; each test has its own external folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so access is opened first and get(null) reads it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Every static flag, count, index and bitmap the screens share goes back to false, 0 or
        // null.
        MA.dpAdShown = MA.pfAdShown = MA.sfAdShown = MA.peAdShown = MA.peaPAdShown = false;
        SFA.clickCount = PEA.actionCount = PEA_P.clickCount = 0;
        SFA.selectedPosition = SFA_P.selectedPosition = 0;
        PFA.frameBitmap = DPA.dpBitmap = null;
    }

    /** Runs what the main looper has due: a closing ad, a layout pass. */
    static void idle() {
        // Robolectric's paused main looper runs nothing until told to; idle runs the tasks due at
        // the current clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's taps come at least a second apart, as the screens' click guards ask. */
    static void tap(View view) {
        // Under Robolectric this moves the emulated clock forward, so consecutive taps are a
        // second apart on SystemClock.
        SystemClock.sleep(1000);
        view.performClick();
    }

    /**
     * The screen must be an Activity or a Dialog; anything else fails the cast. The looper runs
     * after the tap so the dialogs, toasts and starts it causes are in place for the next assert.
     */
    static void click(Object screen, int id) {
        tap(screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id));
        idle();
    }

    static void tapItem(AdapterView<?> view, int position) {
        // A fresh cell is built from the adapter, and the position is passed as the id, matching
        // adapters whose getItemId returns the position. Unlike tap, there is no one-second wait.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        idle();
    }

    static String nextStarted(Activity activity) {
        // Each call takes the next started intent off the queue, so a second call sees the start
        // after it, or null when none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL_PERMISSIONS);
    }

    /**
     * An ARGB_8888 bitmap filled with one colour, used as the photo content for picks and
     * captures.
     */
    static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At quality 95 the dimensions come through exactly, so the tests can compare widths with
        // assertEquals; only the colours drift.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Whether two colours differ by at most 12 in each of red, green and blue (JPEG is lossy). */
    static boolean near(int expected, int actual) {
        // Alpha is ignored. Expected 50 against actual 61 passes; against 63 it fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
    }

    /** Lets a camera app answer ACTION_IMAGE_CAPTURE. */
    static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Registers a handler so that resolving an ACTION_IMAGE_CAPTURE intent returns this entry.
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Answers the gallery pick that the activity started with a picked JPEG of the given size. */
    static void answerPick(Activity activity, int width, int height) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Takes the next request for a result off the queue, and it must be a gallery pick.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The width in the URI keeps picks of different sizes apart.
        Uri image = Uri.parse("content://media/external/images/media/" + width);
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(jpeg(solid(Color.BLUE, width, height))));
        // Robolectric matches the request by its intent, finds the request code the app used, and
        // calls onActivityResult with RESULT_OK and the URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Answers the capture that the activity started as a camera app would: the JPEG in its output file. */
    static void answerCapture(Activity activity, int width, int height) throws IOException {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture must target temp.jpg under the FileProvider's documents root; the file
        // written below is the one behind that URI.
        assertEquals("content://com.mibelor.shivaphotoframesanddpmaker.fileprovider/documents/temp.jpg", output.toString());
        File temp = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "temp.jpg");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(jpeg(solid(Color.RED, width, height)));
        }
        // The result data is null because the photo is only in the output file, so the app must
        // read it from there.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /**
     * The start button's source dialog. A gallery pick and a camera capture each hand the decoded
     * photo on and open the frame picker; cancel closes the dialog.
     */
    static void sourceDialogHandsOnThePhoto(Class<? extends Activity> screen, Class<?> picker, Supplier<Bitmap> photo) throws IOException {
        grantAll();
        installCamera();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity activity = controller.get();

        click(activity, R.id.ivSt);
        Dialog source = latestDialog();
        click(source, R.id.ivGal);
        answerPick(activity, 300, 200);
        assertEquals(300, photo.get().getWidth());
        assertFalse(source.isShowing());
        assertEquals(picker.getName(), nextStarted(activity));

        click(activity, R.id.ivSt);
        source = latestDialog();
        click(source, R.id.ivCam);
        answerCapture(activity, 1600, 1400);
        // Sampled by 2: one more halving would leave 350 rows, under the 666 asked for.
        assertEquals(800, photo.get().getWidth());
        assertFalse(source.isShowing());
        assertEquals(picker.getName(), nextStarted(activity));

        click(activity, R.id.ivSt);
        source = latestDialog();
        click(source, R.id.ivCan);
        assertFalse(source.isShowing());

        // A screen made anew while the gallery or the camera is open still hands the photo on.
        click(activity, R.id.ivSt);
        click(latestDialog(), R.id.ivGal);
        // recreate() destroys the screen and builds a new one, and the result goes to the new
        // instance. Anything the app needs to handle that result must survive in the saved state
        // or on disk, not only in the old instance's fields.
        activity = controller.recreate().get();
        answerPick(activity, 300, 200);
        assertEquals(picker.getName(), nextStarted(activity));
        click(activity, R.id.ivSt);
        click(latestDialog(), R.id.ivCam);
        activity = controller.recreate().get();
        answerCapture(activity, 1600, 1400);
        assertEquals(picker.getName(), nextStarted(activity));
    }

    /**
     * Denied permissions. While the system may still ask, each denial toasts; denied for good, the
     * storage or camera dialog offers the app's settings page.
     */
    static void deniedSourceGivesToastOrSettings(Class<? extends Activity> screen) {
        installCamera();
        // No grantAll here, so both the gallery and the camera buttons must ask for permissions
        // first.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        PackageManager packageManager = activity.getPackageManager();
        click(activity, R.id.ivSt);
        Dialog source = latestDialog();

        click(source, R.id.ivGal);
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        // Storage uses request code 2 and camera uses 1; the results below are sent back with the
        // same codes.
        assertEquals(2, storage.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // While a rationale can still be shown, the system may ask again, so a denial only toasts
        // and the source dialog stays the latest one.
        for (String permission : ALL_PERMISSIONS) shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, true);
        activity.onRequestPermissionsResult(2, storage.requestedPermissions, denied);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission denied"));
        assertEquals(source, latestDialog());

        // With no rationale left after a denial, the permission counts as denied for good, which
        // brings up the storage settings dialog.
        for (String permission : ALL_PERMISSIONS) shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, false);
        activity.onRequestPermissionsResult(2, storage.requestedPermissions, denied);
        Dialog storageDialog = latestDialog();
        assertTrue(((Button) storageDialog.findViewById(R.id.btnS)).getText().toString().contains("storage"));
        click(storageDialog, R.id.btnS);
        assertFalse(storageDialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        click(source, R.id.ivCam);
        ShadowActivity.PermissionsRequest camera = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, camera.requestCode);
        // Android sends an empty result array when a request is interrupted. No capture may start,
        // and the loop drains every start queued so far.
        activity.onRequestPermissionsResult(1, camera.requestedPermissions, new int[0]);
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals("an interrupted request starts no camera", MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
        // The first result is denied and the rest granted (0 is PERMISSION_GRANTED). The rationale
        // is still false, so the camera dialog appears, and ivC closes it.
        activity.onRequestPermissionsResult(1, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        Dialog cameraDialog = latestDialog();
        assertTrue(((Button) cameraDialog.findViewById(R.id.btnS)).getText().toString().contains("camera"));
        click(cameraDialog, R.id.ivC);
        assertFalse(cameraDialog.isShowing());
    }

    /** The first tap on a frame opens the editor when the ad closes, a later one at once. */
    static void framePickerOpensEditor(Class<? extends Activity> picker, int frames, Class<?> editor, IntSupplier selected) {
        Activity activity = Robolectric.buildActivity(picker).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(frames, grid.getAdapter().getCount());

        // Taps the last cell directly, with no one-second wait and no idle, so the ad is still
        // open at the first assert.
        grid.performItemClick(grid.getAdapter().getView(frames - 1, null, grid), frames - 1, frames - 1);
        assertNull("the ad is showing", nextStarted(activity));
        // Running the looper lets the ad close, after which the editor starts.
        idle();
        assertEquals(editor.getName(), nextStarted(activity));
        // The supplier reads the picker's static index, which must already hold the tapped
        // position.
        assertEquals(frames - 1, selected.getAsInt());

        // The shown-ad flag is now set, so this tap opens the editor with no ad.
        tapItem(grid, 3);
        assertEquals(editor.getName(), nextStarted(activity));
        assertEquals(3, selected.getAsInt());
    }

    static ImageView photoView(Activity editor) {
        // The photo view is the first child of flImg; its drawable is a BitmapDrawable once a
        // photo has been set.
        return (ImageView) ((FrameLayout) editor.findViewById(R.id.flImg)).getChildAt(0);
    }

    static Bitmap shownPhoto(Activity editor) {
        return ((BitmapDrawable) photoView(editor).getDrawable()).getBitmap();
    }

    static int createdFrom(Drawable drawable) {
        // Robolectric records the resource id a drawable was loaded from, which identifies the
        // frame or sticker without comparing pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int pixelOf(View view, int x, int y) {
        // The view itself is drawn, so its colour filter applies; the drawable's bitmap would
        // still hold the unfiltered pixels.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /**
     * The frame dialog swaps the frame, the brightness bar lights the photo's pixels, and a new
     * photo comes from the gallery or the camera.
     */
    static void editorChangesFrameBrightnessAndPhoto(Activity editor, int[] frames) throws IOException {
        ImageView frame = editor.findViewById(R.id.imgFrame);
        click(editor, R.id.ivFrm);
        Dialog frameDialog = latestDialog();
        GridView grid = frameDialog.findViewById(R.id.gFrmDlg);
        assertEquals(frames.length, grid.getAdapter().getCount());
        // Picks the third frame: the frame view's background must come from that resource, and the
        // dialog must close.
        tapItem(grid, 2);
        assertEquals(frames[2], createdFrom(frame.getBackground()));
        assertFalse(frameDialog.isShowing());

        click(editor, R.id.ivOp);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlBr).getVisibility());
        ((SeekBar) editor.findViewById(R.id.skBr)).setProgress(255 + 100);
        // The bar's progress minus 255 is the brightness, so 355 gives +100 and 205 gives −50. The
        // expected 150 and 0 fit a photo pixel of 50 per channel, raised to 150 and lowered and
        // clamped to 0.
        assertEquals(Color.rgb(150, 150, 150), pixelOf(photoView(editor), 10, 10));
        ((SeekBar) editor.findViewById(R.id.skBr)).setProgress(255 - 50);
        assertEquals(Color.rgb(0, 0, 0), pixelOf(photoView(editor), 10, 10));

        click(editor, R.id.ivGl);
        // The editor starts its own pick, and a 120×90 photo replaces the one shown.
        answerPick(editor, 120, 90);
        assertEquals(120, shownPhoto(editor).getWidth());

        // The camera needs its permission and a handler in place before ivCr is tapped.
        grantAll();
        installCamera();
        click(editor, R.id.ivCr);
        answerCapture(editor, 500, 300);
        assertEquals(500, shownPhoto(editor).getWidth());
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime and eventTime are 0 with no meta state. The raw coordinates equal x and y, and
        // those are what StickerLayout reads.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event came from obtain's pool, so it is returned once dispatched.
        event.recycle();
    }

    /**
     * The sticker button toggles the gallery; a tapped sticker is added, drags, and is selected by
     * a tap; a tap on the empty overlay deselects it.
     */
    static void stickersAddDragAndSelect(Activity editor) {
        Gallery gallery = editor.findViewById(R.id.gStr);
        click(editor, R.id.ivStr);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(ResourceLists.stickerIds.length, gallery.getAdapter().getCount());
        tapItem(gallery, 1);
        RelativeLayout overlays = editor.findViewById(R.id.rlST);
        // The new sticker is the last child of the overlay layout.
        StickerLayout sticker = (StickerLayout) overlays.getChildAt(overlays.getChildCount() - 1);
        assertEquals(ResourceLists.stickerIds[1], createdFrom(sticker.stickerImage.getDrawable()));
        // The layout pass gives the sticker its size, which the drag clamp subtracts from the
        // parent's.
        idle();

        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        // A 60, 40 move is past the touch slop, so this is a drag: from (0,0) the sticker ends at
        // (60,40), and the up does not click.
        touch(sticker, MotionEvent.ACTION_MOVE, 70, 50);
        touch(sticker, MotionEvent.ACTION_UP, 70, 50);
        assertEquals(60, sticker.getX(), 0.5);
        assertEquals(40, sticker.getY(), 0.5);
        assertNull("a drag selects nothing", sticker.getBackground());

        // Down and up at the same point mean no drag, so the up clicks, which selects the sticker
        // and, as asserted, hides the gallery.
        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
        touch(sticker, MotionEvent.ACTION_UP, 5, 5);
        assertNotNull("a tap selects", sticker.getBackground());
        assertEquals(View.GONE, gallery.getVisibility());

        // Clicking the empty overlay layout clears the selection border.
        click(editor, R.id.rlST);
        assertNull(sticker.getBackground());

        // ivStr toggles the gallery: shown, then hidden again.
        click(editor, R.id.ivStr);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        click(editor, R.id.ivStr);
        assertEquals(View.GONE, gallery.getVisibility());
    }

    private static void pickColor(Dialog textDialog, int swatch, int hue) {
        // Opens the ColorPickerDialog for that swatch. With saturation and value at full, hue 120
        // gives Color.GREEN and hue 240 gives Color.BLUE exactly.
        click(textDialog, swatch);
        ColorPickerDialog picker = (ColorPickerDialog) latestDialog();
        ((SeekBar) picker.findViewById(R.id.sbHue)).setProgress(hue);
        ((SeekBar) picker.findViewById(R.id.sbSat)).setProgress(100);
        ((SeekBar) picker.findViewById(R.id.sbVal)).setProgress(100);
        // OK is pressed through the real button so the dialog's own handler hands the colour on.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The text dialog refuses empty text; fonts, shadow bars and both colour pickers change the
     * preview; the check button adds the text as a sticker, drawn in its colour.
     */
    static void textDialogAddsStyledText(Activity editor) {
        RelativeLayout overlays = editor.findViewById(R.id.rlST);
        int overlaysBefore = overlays.getChildCount();
        click(editor, R.id.ivTxt);
        Dialog text = latestDialog();
        // With empty text, the check button toasts and leaves the dialog open.
        click(text, R.id.ivCheck);
        assertEquals("Please! Add Text", ShadowToast.getTextOfLatestToast());
        assertTrue(text.isShowing());

        EditText input = text.findViewById(R.id.etTxt);
        input.setText("Om");
        // Text width identifies the typeface: after font 1 is picked, the same text must measure
        // differently.
        float firstFontWidth = input.getPaint().measureText("Om Om");
        tapItem((GridView) text.findViewById(R.id.gvTxtLst), 1);
        float pickedFontWidth = input.getPaint().measureText("Om Om");
        assertNotEquals(firstFontWidth, pickedFontWidth, 0.5);
        ((SeekBar) text.findViewById(R.id.txt_dlg_sb_shadow_radius)).setProgress(10);
        assertEquals(5, input.getShadowRadius(), 0);
        assertEquals("Radius: 5.0", ((TextView) text.findViewById(R.id.tvRadius)).getText().toString());
        ((SeekBar) text.findViewById(R.id.txt_dlg_sb_shadow_dx)).setProgress(30);
        assertEquals(0, input.getShadowDx(), 0);
        ((SeekBar) text.findViewById(R.id.txt_dlg_sb_shadow_dy)).setProgress(40);
        assertEquals(5, input.getShadowDy(), 0);
        pickColor(text, R.id.txt_dlg_color_picker, 120);
        assertEquals(Color.GREEN, input.getCurrentTextColor());
        pickColor(text, R.id.txt_dlg_shadow_color_picker, 240);
        assertEquals(Color.BLUE, input.getShadowColor());

        // Now with text, check closes the dialog and adds one overlay, at the index just after the
        // existing ones.
        click(text, R.id.ivCheck);
        assertFalse(text.isShowing());
        assertEquals(overlaysBefore + 1, overlays.getChildCount());
        StickerLayout added = (StickerLayout) overlays.getChildAt(overlaysBefore);
        Bitmap drawn = ((BitmapDrawable) added.stickerImage.getDrawable()).getBitmap();
        boolean green = false;
        // Stops at the first exactly green pixel. Anti-aliased edges blend, but the interior of a
        // glyph must be pure green.
        for (int x = 0; x < drawn.getWidth() && !green; x++) {
            for (int y = 0; y < drawn.getHeight() && !green; y++) green = drawn.getPixel(x, y) == Color.GREEN;
        }
        assertTrue("the text is drawn in the picked colour", green);

        // Opened again, the preview shows the font that the check button will use.
        click(editor, R.id.ivTxt);
        EditText again = latestDialog().findViewById(R.id.etTxt);
        again.setText("Om");
        assertEquals(pickedFontWidth, again.getPaint().measureText("Om Om"), 0.5);
    }

    /**
     * Save writes a JPEG of the composed square: the photo in the middle, the frame at the edge, a
     * sticker on top.
     */
    static void saveWritesTheComposedImage(Activity editor, String folder, String prefix, int frame) {
        // Adds sticker 0 and taps it, so it is selected and has a border at the moment of saving.
        click(editor, R.id.ivStr);
        tapItem((Gallery) editor.findViewById(R.id.gStr), 0);
        View sticker = ((RelativeLayout) editor.findViewById(R.id.rlST)).getChildAt(0);
        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5);
        touch(sticker, MotionEvent.ACTION_UP, 5, 5);
        click(editor, R.id.ivSv);
        assertEquals("Screenshot saved..!", ShadowToast.getTextOfLatestToast());
        // Only names with the screen's prefix ending in .jpg count, and exactly one must exist.
        File[] saved = editor.getExternalFilesDir(folder).listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        View square = editor.findViewById(R.id.rlSv);
        // The saved image is square, both sides equal to the width of rlSv.
        assertEquals(square.getWidth(), image.getWidth());
        assertEquals(square.getWidth(), image.getHeight());
        // Near the corner, the saved pixel must be close to the frame image's own corner pixel,
        // since the frame lies at the edge.
        int frameColor = BitmapFactory.decodeResource(editor.getResources(), frame).getPixel(2, 2);
        assertTrue(near(frameColor, image.getPixel(3, 3)));
        assertTrue(near(Color.rgb(50, 50, 50), image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));
        // Just inside the sticker's corner is where its selection border would fall, and that
        // pixel must not be cyan.
        assertFalse("a selected sticker's border is not saved", near(Color.CYAN, image.getPixel((int) sticker.getX() + 1, (int) sticker.getY() + 1)));
        int stickerColor = BitmapFactory.decodeResource(editor.getResources(), ResourceLists.stickerIds[0]).getPixel(48, 48);
        assertTrue(near(stickerColor, image.getPixel((int) sticker.getX() + sticker.getWidth() / 2, (int) sticker.getY() + sticker.getHeight() / 2)));
    }

    static void saveWithoutPhotoAsksForOne(Activity editor, String folder) {
        // Counts every file in the folder, not only the prefixed ones, before and after the save.
        int before = editor.getExternalFilesDir(folder).list().length;
        click(editor, R.id.ivSv);
        assertEquals("Please choose image first!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, editor.getExternalFilesDir(folder).list().length);
    }

    /** A camera photo taken while the editor is made anew still reaches it. */
    static void remadeEditorTakesTheCameraPhoto(Class<? extends Activity> screen) throws IOException {
        grantAll();
        installCamera();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        // With permissions granted, ivCr starts the capture at once; the editor is then recreated
        // before the answer arrives.
        click(controller.get(), R.id.ivCr);
        Activity editor = controller.recreate().get();
        answerCapture(editor, 640, 480);
        assertEquals(640, shownPhoto(editor).getWidth());
    }

    /** A camera denied for good in the editor offers the app's settings page. */
    static void editorCameraDeniedOffersSettings(Activity editor) {
        click(editor, R.id.ivCr);
        ShadowActivity.PermissionsRequest camera = shadowOf(editor).getLastRequestedPermission();
        assertEquals(1, camera.requestCode);
        // Denied with no rationale set, the camera counts as denied for good and the settings
        // dialog opens.
        editor.onRequestPermissionsResult(1, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        Dialog settings = latestDialog();
        assertTrue(((Button) settings.findViewById(R.id.btnS)).getText().toString().contains("camera"));
        click(settings, R.id.btnS);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
        assertFalse(settings.isShowing());
    }

    /** The album button opens the album through its ad; the album lists its saves newest first. */
    static void albumShowsSavedImagesNewestFirst(Class<? extends Activity> owner, Class<? extends CRA> album,
                                                 String folder, String prefix) throws IOException {
        grantAll();
        Activity screen = Robolectric.buildActivity(owner).setup().get();
        // A tap with no idle: the ad is up and nothing has started yet.
        tap(screen.findViewById(R.id.ivAlb));
        assertNull("the ad is showing", nextStarted(screen));
        idle();
        assertEquals(album.getName(), nextStarted(screen));

        File dir = screen.getExternalFilesDir(folder);
        // Written out of order, plus one name with another prefix that the album must skip.
        for (String name : new String[]{prefix + "1000.jpg", prefix + "3000.jpg", prefix + "2000.jpg", "Other_4000.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(jpeg(solid(Color.YELLOW, 40, 40)));
            }
        }
        // The album reads its folder in onCreate, so the files must exist before it is built.
        CRA shown = Robolectric.buildActivity(album).setup().get();
        GridView grid = shown.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(prefix + "3000.jpg", ((File) grid.getAdapter().getItem(0)).getName());
        assertEquals(prefix + "1000.jpg", ((File) grid.getAdapter().getItem(2)).getName());
        // A 40×40 file decoded at inSampleSize 4 still yields a drawable for the cell.
        assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
        click(shown, R.id.ivB);
        // ivB goes through onBackPressed, which finishes the album.
        assertTrue(shown.isFinishing());
    }
}
