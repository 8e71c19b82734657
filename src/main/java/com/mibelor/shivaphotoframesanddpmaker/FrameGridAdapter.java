/*
 * Maps an array of drawable ids to fixed-height image cells. The position is both the item id and
 * the index into the array, and getItem returns the boxed id. newCell and cellSize are the hooks
 * StickerGalleryAdapter overrides or reuses to change only the cell's layout.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Image cells for the frame grids: one cell per drawable id, in the order given.
 */
public class FrameGridAdapter extends BaseAdapter {
    protected final Context context;
    private final int[] imageIds;

    public FrameGridAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any ImageView the list hands back is reused and only its image is swapped, so the size
        // and scaling set in newCell persist.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : newCell();
        cell.setImageResource(imageIds[position]);
        return cell;
    }

    /** The size of a cell, in pixels: 100dp. */
    protected int cellSize() {
        // At density 2 this is 200 pixels; the cast truncates, so 133.3 becomes 133.
        return (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    protected ImageView newCell() {
        ImageView cell = new ImageView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize()));
        cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.setPadding(4, 4, 4, 4);
        return cell;
    }
}
