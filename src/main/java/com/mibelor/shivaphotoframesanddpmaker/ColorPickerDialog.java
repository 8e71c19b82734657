/*
 * Holds the colour being picked as one HSV array that three bars write into. Each bar change
 * repaints the preview from that array, and OK turns it back into a colour int. The bars, the
 * preview and the button handlers all share the array, so the colour handed on is exactly what the
 * bars show at that moment. Listener calls come only from OK and from the single cancel path.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

/**
 * Colour picker with hue, saturation and value bars over a preview of the colour. OK hands the
 * colour to onColorChanged; Cancel, back or a touch outside calls onCancel.
 */
public class ColorPickerDialog extends AlertDialog {
    public interface OnColorChangedListener {
        void onColorChanged(ColorPickerDialog dialog, int color);

        void onCancel(ColorPickerDialog dialog);
    }

    /**
     * Hue in degrees 0–360, then saturation and value as fractions 0–1. It is filled from the
     * initial colour before any bar is bound.
     */
    private final float[] hsv = new float[3];
    private final View preview;

    public ColorPickerDialog(Context context, int initialColor, final OnColorChangedListener listener) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_color, null);
        preview = view.findViewById(R.id.vPreview);
        // Hue keeps degrees with scale 1, while saturation and value scale by 100. So a bar at 100
        // means 1.0, and hue 120 at full saturation and value gives pure green.
        bindBar(view.findViewById(R.id.sbHue), 0, 1);
        bindBar(view.findViewById(R.id.sbSat), 1, 100);
        bindBar(view.findViewById(R.id.sbVal), 2, 100);
        preview.setBackgroundColor(Color.HSVToColor(hsv));
        setView(view);
        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorChanged(ColorPickerDialog.this, Color.HSVToColor(hsv));
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() fires the OnCancelListener set below, so the Cancel button, back and a
                // touch outside all reach listener.onCancel by one path.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
    }

    /** Ties a bar to one HSV component; the bar's progress is that component times scale. */
    private void bindBar(SeekBar bar, final int component, final float scale) {
        // The progress is set before the listener is attached, so the rounded value never writes
        // back. A saturation of 0.456 shows as 46 but stays 0.456 until the bar is moved.
        bar.setProgress(Math.round(hsv[component] * scale));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[component] = progress / scale;
                preview.setBackgroundColor(Color.HSVToColor(hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
