/*
 * Lists the JPEGs in one app-specific external folder whose names start with a given prefix, and
 * shows them as a grid of thumbnails, newest first. folder() and prefix() are the only things a
 * subclass changes. onCreate reads them once while filtering, freezes the result into an array,
 * and hands it to an anonymous adapter that decodes a thumbnail each time a cell is drawn. The
 * on-screen back button and system back both go through onBackPressed, which plays the reverse
 * slide.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;

/**
 * Album of the photo-frame images that PEA saved (PF_Save_<ms>.jpg in the app's Pictures folder),
 * newest first. CRA_P shows the DP images through the same screen.
 */
public class CRA extends Activity {
    protected String folder() {
        return Environment.DIRECTORY_PICTURES;
    }

    protected String prefix() {
        return "PF_Save_";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.asf);
        // The frame picker uses this same layout and fills this ad slot; the album hides it.
        findViewById(R.id.adView).setVisibility(View.GONE);

        // The filter calls prefix() for every file, so a subclass override applies here; names
        // with another prefix or another ending are skipped.
        File[] images = getExternalFilesDir(folder()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().startsWith(prefix()) && file.getName().endsWith(".jpg");
            }
        });
        // listFiles gives null when the folder can't be listed, and an empty array then gives an
        // empty grid. The sort that follows compares whole paths as strings, so PF_Save_1000,
        // _3000 and _2000 come out as 3000, 2000, 1000.
        if (images == null) images = new File[0];
        // The names carry the save time in ms, so the reverse name order puts the newest first.
        Arrays.sort(images, Collections.reverseOrder());
        final File[] albumImages = images;

        GridView gridView = findViewById(R.id.grid);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return albumImages.length;
            }

            @Override
            public Object getItem(int position) {
                return albumImages[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                // Only a new cell gets its size and crop settings; a recycled cell keeps them and
                // just receives the next bitmap.
                if (cell == null) {
                    cell = new ImageView(CRA.this);
                    // 150dp high, which is 300 pixels at density 2; the width fills the column.
                    int size = (int) (150 * getResources().getDisplayMetrics().density);
                    cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, a sixteenth of the pixels, so a
                // 40×40 save becomes a 10×10 thumbnail that CENTER_CROP scales up to fill the
                // cell.
                options.inSampleSize = 4;
                cell.setImageBitmap(BitmapFactory.decodeFile(albumImages[position].getPath(), options));
                return cell;
            }
        });
        findViewById(R.id.ivB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the reverse slide replaces the default closing animation.
        overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
    }
}
