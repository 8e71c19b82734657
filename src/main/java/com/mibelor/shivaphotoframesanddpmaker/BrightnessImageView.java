/*
 * Shows a bitmap and lightens or darkens it as it is drawn, through a colour filter, leaving the
 * bitmap's own pixels as they were.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Shows the photo in the editors. setBrightProgress adds its value, -255 to 255, to the red,
 * green and blue of every pixel as it is drawn.
 */
public class BrightnessImageView extends ImageView {
    public BrightnessImageView(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
    }

    public void setBrightProgress(int brightness) {
        // The fifth column adds brightness to red, green and blue on the 0–255 scale, and each
        // result is clamped. So a channel of 200 at +100 draws as 255, and 30 at −50 draws as 0.
        // The alpha row passes alpha through unchanged.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
