/*
 * Reuses FrameGridAdapter's binding and cell styling, and swaps only the layout params for square
 * Gallery ones three quarters of the grid cell size.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.content.Context;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Image cells for the sticker Gallery, which needs its own layout params.
 */
public class StickerGalleryAdapter extends FrameGridAdapter {
    public StickerGalleryAdapter(Context context, int[] stickerIds) {
        super(context, stickerIds);
    }

    @Override
    protected ImageView newCell() {
        ImageView cell = super.newCell();
        // Multiplying before dividing keeps precision: a 150-pixel cell gives 450 / 4 = 112,
        // whereas dividing first would give 111.
        cell.setLayoutParams(new Gallery.LayoutParams(cellSize() * 3 / 4, cellSize() * 3 / 4));
        return cell;
    }
}
