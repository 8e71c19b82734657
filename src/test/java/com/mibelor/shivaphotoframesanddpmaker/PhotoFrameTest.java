/*
 * Robolectric tests of the photo-frame maker: PFA gets the photo, SFA picks one of 20 frames, and
 * PEA edits, saves and shares the framed photo. Like the DP maker tests, most scenarios go through
 * the AppHarness checks with this flow's classes, the Pictures folder and PF_ file prefixes. PEA
 * reads its photo from PFA.frameBitmap and its frame from SFA.selectedPosition, so startEditor
 * sets both statics before setup creates the activity. Native graphics mode makes bitmaps and
 * drawables really draw, so the composed images can be checked.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo-frame maker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest extends AppHarness {
    /**
     * Frame drawables in picker order, handed to the harness that cycles the editor's frame.
     */
    private static final int[] FRAMES = {
            R.drawable.frm01, R.drawable.frm02, R.drawable.frm03, R.drawable.frm04, R.drawable.frm05,
            R.drawable.frm06, R.drawable.frm07, R.drawable.frm08, R.drawable.frm09, R.drawable.frm10,
            R.drawable.frm11, R.drawable.frm12, R.drawable.frm13, R.drawable.frm14, R.drawable.frm15,
            R.drawable.frm16, R.drawable.frm17, R.drawable.frm18, R.drawable.frm19, R.drawable.frm20};

    /** PEA as SFA opens it: the photo in PFA.frameBitmap, the frame at SFA.selectedPosition. */
    private static PEA startEditor(boolean withPhoto) {
        // A null photo lets saveWithoutPhotoAsksForOne reach the no-photo case; otherwise it uses
        // a 200x200 grey bitmap.
        PFA.frameBitmap = withPhoto ? solid(Color.rgb(50, 50, 50), 200, 200) : null;
        // Zero-based: 4 selects frm05, the frame the display and save checks expect.
        SFA.selectedPosition = 4;
        return Robolectric.buildActivity(PEA.class).setup().get();
    }

    @Test
    public void startPicksFromGalleryOrCameraAndOpensTheFramePicker() throws IOException {
        sourceDialogHandsOnThePhoto(PFA.class, SFA.class, () -> PFA.frameBitmap);
    }

    @Test
    public void deniedPermissionsToastOrOfferSettings() {
        deniedSourceGivesToastOrSettings(PFA.class);
    }

    @Test
    public void framePickerOpensTheEditorWithTheTappedFrame() {
        // The picker is expected to list 20 frames, as many as FRAMES holds.
        framePickerOpensEditor(SFA.class, 20, PEA.class, () -> SFA.selectedPosition);
    }

    @Test
    public void editorShowsThePhotoUnderTheFrameAndChangesThem() throws IOException {
        PEA editor = startEditor(true);
        // The frame is the view's background, identified by the resource it was made from.
        assertEquals(R.drawable.frm05, createdFrom(editor.findViewById(R.id.imgFrame).getBackground()));
        assertEquals(PFA.frameBitmap, shownPhoto(editor));
        editorChangesFrameBrightnessAndPhoto(editor, FRAMES);
        editor.onBackPressed();
        // Back from the editor writes the edited photo to PFA.frameBitmap, which no longer holds
        // the 200-pixel input.
        assertEquals(500, PFA.frameBitmap.getWidth());
        remadeEditorTakesTheCameraPhoto(PEA.class);
    }

    @Test
    public void editorCameraDeniedForGoodOffersSettings() {
        editorCameraDeniedOffersSettings(startEditor(true));
    }

    @Test
    public void stickersAreAddedDraggedAndSelected() {
        stickersAddDragAndSelect(startEditor(true));
    }

    @Test
    public void textDialogAddsStyledText() {
        AppHarness.textDialogAddsStyledText(startEditor(true));
    }

    @Test
    public void saveWritesTheFramedPhoto() {
        // The saved image goes to Pictures with the PF_Save_ prefix and must be composed with
        // frm05.
        saveWritesTheComposedImage(startEditor(true), Environment.DIRECTORY_PICTURES, "PF_Save_", R.drawable.frm05);
        saveWithoutPhotoAsksForOne(startEditor(false), Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void shareWritesTheImageAndOffersItWithTheShareText() throws IOException {
        PEA editor = startEditor(true);
        click(editor, R.id.ivSh);
        // Sharing first writes one PF_Share_ file into the app's external Pictures folder.
        File[] shared = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.startsWith("PF_Share_"));
        assertEquals(1, shared.length);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share carries the app's share text along with the image stream.
        assertEquals(ResourceLists.shareText, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider URI under the pictures path, named after the shared file.
        assertEquals(Uri.parse("content://com.mibelor.shivaphotoframesanddpmaker.fileprovider/pictures/" + shared[0].getName()), stream);
        try (InputStream in = editor.getContentResolver().openInputStream(stream)) {
            // Reading through the content resolver must yield the file's exact bytes, so the URI
            // really serves that file.
            assertArrayEquals(Files.readAllBytes(shared[0].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void albumShowsSavedPhotoFramesNewestFirst() throws IOException {
        // Saved frames are listed by CRA from Pictures, newest first, and the album records
        // MA.sfAdShown.
        albumShowsSavedImagesNewestFirst(PFA.class, CRA.class, Environment.DIRECTORY_PICTURES, "PF_Save_");
        assertTrue(MA.sfAdShown);
    }
}
