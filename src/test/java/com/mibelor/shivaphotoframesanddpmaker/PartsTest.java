/*
 * Robolectric tests of parts several screens share: ColorPickerDialog's starting position and its
 * cancel path, StickerLayout's clamping while dragged, and the double-tap guard on five screens'
 * buttons. They build a bare Activity or the app's screens and check dialogs and views directly,
 * apart from the harness's larger flows.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Rules of the parts the screens share: the colour picker, a sticker's drag and the click guards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest extends AppHarness {
    @Test
    public void colorPickerStartsAtTheGivenColourAndCancelKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records listener callbacks in order, so the test can check that cancel fires alone.
        final List<String> calls = new ArrayList<>();
        ColorPickerDialog picker = new ColorPickerDialog(activity, Color.rgb(0, 0, 255), new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(ColorPickerDialog dialog, int color) {
                calls.add("changed");
            }

            @Override
            public void onCancel(ColorPickerDialog dialog) {
                calls.add("cancel");
            }
        });
        picker.show();
        // Pure blue is hue 240 at full saturation and value, so the three bars start at 240, 100
        // and 100, saturation and value on a 0–100 scale.
        assertEquals(240, ((SeekBar) picker.findViewById(R.id.sbHue)).getProgress());
        assertEquals(100, ((SeekBar) picker.findViewById(R.id.sbSat)).getProgress());
        assertEquals(100, ((SeekBar) picker.findViewById(R.id.sbVal)).getProgress());

        ((SeekBar) picker.findViewById(R.id.sbHue)).setProgress(0);
        // The hue was moved just before, so this shows cancel reports no colour change even after
        // an edit.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal and the listener call run on the main looper, so it is drained before
        // checking.
        idle();
        assertFalse(picker.isShowing());
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void aDraggedStickerStaysInsideItsParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        // The parent is fixed at 200x200, which gives the drag known bounds.
        activity.setContentView(parent, new RelativeLayout.LayoutParams(200, 200));
        StickerLayout sticker = new StickerLayout(activity);
        sticker.stickerImage.setImageResource(R.drawable.str01);
        parent.addView(sticker);
        // Layout must run so the sticker has a real width for the right-hand bound.
        idle();

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A move of +890 and −910 from the down point pushes past both the right and top edges.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 900, -900, 0);
        sticker.dispatchTouchEvent(down);
        sticker.dispatchTouchEvent(move);
        // Clamped to the right edge: x is 200 minus the sticker's width, and y stops at 0.
        assertEquals(200 - sticker.getWidth(), sticker.getX(), 0.5);
        assertEquals(0, sticker.getY(), 0.5);
    }

    /** Each screen's click guard: a second tap within a second of the first does nothing. */
    @Test
    public void aSecondTapWithinASecondDoesNothing() {
        grantAll();
        // Both editors need a photo in their static to start.
        PFA.frameBitmap = DPA.dpBitmap = solid(Color.GRAY, 200, 200);
        // Pairs each screen with a button that opens a dialog.
        Object[][] buttons = {{MA.class, R.id.ivRate}, {PFA.class, R.id.ivSt}, {DPA.class, R.id.ivSt},
                {PEA.class, R.id.ivTxt}, {PEA_P.class, R.id.ivTxt}};
        for (Object[] screen : buttons) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            int dialogsBefore = ShadowDialog.getShownDialogs().size();
            View button = activity.findViewById((Integer) screen[1]);
            tap(button);
            // The second tap follows the first at once, well inside the one-second guard, so only
            // one dialog may open.
            button.performClick();
            idle();
            // Counting against the number before the taps ignores dialogs the screen opened on
            // start.
            assertEquals(screen[0] + " opens one dialog", dialogsBefore + 1, ShadowDialog.getShownDialogs().size());
        }
    }
}
