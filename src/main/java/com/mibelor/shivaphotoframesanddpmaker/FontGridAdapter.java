/*
 * Adapts an array of asset font paths to grid cells, each showing the word "Text" centred in black
 * in that font. The item is the path itself, so a click handler can read the font back through
 * getItem.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font grid of the text dialogs: a sample word in each font, given by its asset path.
 */
public class FontGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fontPaths;

    public FontGridAdapter(Context context, String[] fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public int getCount() {
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is restyled in full, because every cell shares the same text, size
        // and padding and only the typeface differs.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setText("Text");
        cell.setTextSize(22);
        cell.setTextColor(Color.BLACK);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        // A new Typeface is loaded from assets on every getView, including for recycled cells.
        cell.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        return cell;
    }
}
