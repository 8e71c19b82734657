/*
 * Robolectric tests of the DP maker flow, run with native graphics so bitmaps and drawables are
 * really drawn. DPA gets the photo, SFA_P picks one of 28 frames, and PEA_P edits the DP, saves it
 * and offers it to set as. Most scenarios go through the shared AppHarness checks, given this
 * flow's classes, the DCIM folder and DP_ file prefixes. The screens pass data through statics:
 * PEA_P reads the photo from DPA.dpBitmap and the frame index from SFA_P.selectedPosition. That is
 * why startEditor sets both before it builds the activity.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DP maker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DpMakerTest extends AppHarness {
    /**
     * Frame drawables in picker order, handed to the harness that cycles the editor's frame; index
     * 27 is the last, frmp28.
     */
    private static final int[] FRAMES = {
            R.drawable.frmp01, R.drawable.frmp02, R.drawable.frmp03, R.drawable.frmp04, R.drawable.frmp05,
            R.drawable.frmp06, R.drawable.frmp07, R.drawable.frmp08, R.drawable.frmp09, R.drawable.frmp10,
            R.drawable.frmp11, R.drawable.frmp12, R.drawable.frmp13, R.drawable.frmp14, R.drawable.frmp15,
            R.drawable.frmp16, R.drawable.frmp17, R.drawable.frmp18, R.drawable.frmp19, R.drawable.frmp20,
            R.drawable.frmp21, R.drawable.frmp22, R.drawable.frmp23, R.drawable.frmp24, R.drawable.frmp25,
            R.drawable.frmp26, R.drawable.frmp27, R.drawable.frmp28};

    /** PEA_P as SFA_P opens it: the photo in DPA.dpBitmap, the frame at SFA_P.selectedPosition. */
    private static PEA_P startEditor(boolean withPhoto) {
        // A null photo lets saveWithoutPhotoAsksForOne reach the editor's no-photo case; otherwise
        // it uses a 200x200 grey bitmap.
        DPA.dpBitmap = withPhoto ? solid(Color.rgb(50, 50, 50), 200, 200) : null;
        // Zero-based: 27 selects frmp28, the frame the display and save checks expect.
        SFA_P.selectedPosition = 27;
        // setup() runs create, start and resume, so both statics must be set before this call.
        return Robolectric.buildActivity(PEA_P.class).setup().get();
    }

    @Test
    public void startPicksFromGalleryOrCameraAndOpensTheDpFramePicker() throws IOException {
        sourceDialogHandsOnThePhoto(DPA.class, SFA_P.class, () -> DPA.dpBitmap);
    }

    @Test
    public void deniedPermissionsToastOrOfferSettings() {
        deniedSourceGivesToastOrSettings(DPA.class);
    }

    @Test
    public void dpFramePickerOpensTheEditorOnceThroughItsAd() {
        // The picker is expected to list 28 frames, the same count as FRAMES.
        framePickerOpensEditor(SFA_P.class, 28, PEA_P.class, () -> SFA_P.selectedPosition);
        // Reaching the editor through the picker must also record that its ad was shown.
        assertTrue(MA.peaPAdShown);
    }

    @Test
    public void editorShowsThePhotoUnderTheDpFrameAndEditsIt() throws IOException {
        PEA_P editor = startEditor(true);
        // The frame is the view's background, identified by the resource it was made from.
        assertEquals(R.drawable.frmp28, createdFrom(editor.findViewById(R.id.imgFrame).getBackground()));
        assertEquals(DPA.dpBitmap, shownPhoto(editor));
        editorChangesFrameBrightnessAndPhoto(editor, FRAMES);
        editor.onBackPressed();
        // Leaving the editor writes the edited photo back to the static, which no longer holds the
        // 200-pixel input.
        assertEquals(500, DPA.dpBitmap.getWidth());
        remadeEditorTakesTheCameraPhoto(PEA_P.class);
    }

    @Test
    public void editorCameraDeniedForGoodOffersSettings() {
        editorCameraDeniedOffersSettings(startEditor(true));
    }

    @Test
    public void editorStickersAndTextWorkAsInThePhotoFrameEditor() {
        PEA_P editor = startEditor(true);
        stickersAddDragAndSelect(editor);
        textDialogAddsStyledText(editor);
    }

    @Test
    public void saveWritesTheDpIntoTheDcimFolder() {
        // The saved DP lands in DCIM with the DP_Save_ prefix and must be composed with frmp28.
        saveWritesTheComposedImage(startEditor(true), Environment.DIRECTORY_DCIM, "DP_Save_", R.drawable.frmp28);
        saveWithoutPhotoAsksForOne(startEditor(false), Environment.DIRECTORY_DCIM);
    }

    @Test
    public void setAsOffersTheImageToAttachDataWithReadPermission() {
        PEA_P editor = startEditor(true);
        click(editor, R.id.ivSh);
        // Set-as first writes the image into the app's external DCIM folder under a DP_Set_ name,
        // and exactly one such file must appear.
        File[] written = editor.getExternalFilesDir(Environment.DIRECTORY_DCIM).listFiles((dir, name) -> name.startsWith("DP_Set_"));
        assertEquals(1, written.length);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The image is handed over as a FileProvider URI under the dcim path, named after the
        // written file, not as a file path.
        assertEquals(Uri.parse("content://com.mibelor.shivaphotoframesanddpmaker.fileprovider/dcim/" + written[0].getName()), setAs.getData());
        // The mask checks that the read grant is set without requiring the other flags to be
        // absent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void albumShowsSavedDpsNewestFirst() throws IOException {
        // Saved DPs are listed by CRA_P from DCIM, newest first, and opening the album records its
        // ad flag.
        albumShowsSavedImagesNewestFirst(DPA.class, CRA_P.class, Environment.DIRECTORY_DCIM, "DP_Save_");
        assertTrue(MA.peAdShown);
    }
}
