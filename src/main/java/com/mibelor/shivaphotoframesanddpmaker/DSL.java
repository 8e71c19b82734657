/*
 * RelativeLayout that measures its children with the width spec in both directions and then sets
 * its own height to that width size, whatever height its parent offers.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DSL extends RelativeLayout {
    public DSL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Keeps the layout square: the height follows the measured width.
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }
}
