/*
 * Wraps an ImageView in a padded RelativeLayout that handles its own touches. A down records where
 * the finger and the view started, and movement beyond the touch slop turns the gesture into a
 * drag that repositions the view. An up without a drag counts as a click. performClick draws a
 * cyan border into the padding, and deselect removes it.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * One sticker or text overlay in the editors. A drag moves it within its parent. A tap runs its
 * click listener, which deselects every overlay, and then selects this one, showing a border
 * until deselect is called.
 */
public class StickerLayout extends RelativeLayout {
    public ImageView stickerImage;
    private final int touchSlop;
    private float downX, downY, startX, startY;
    private boolean dragging;

    public StickerLayout(Context context) {
        super(context);
        // The slop is in pixels, so finger jitter below it still ends as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 4dp of padding leaves room around the image for the border stroke.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        stickerImage = new ImageView(context);
        addView(stickerImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates don't shift as the view itself moves, so offsets stay
                // measured from the first touch.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                // Claiming the down is what makes the move and up of this gesture arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, dragging stays true until the next down. Coming back near
                // the start still moves the view, and the up does not click.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) dragging = true;
                if (dragging) {
                    View parent = (View) getParent();
                    // Clamped to between 0 and the parent's size minus the sticker's own. From
                    // (0,0), a down at (10,10) moved to (70,50) puts the view at x 60, y 40. A
                    // sticker wider than its parent is pinned at 0 by the max.
                    setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // super runs the click listener first, which deselects every overlay, and only then is
        // this border set, so it survives.
        boolean handled = super.performClick();
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The stroke is half the padding plus one: 8 pixels of padding at density 2 gives a
        // 5-pixel border.
        border.setStroke(getPaddingLeft() / 2 + 1, Color.CYAN);
        setBackground(border);
        return handled;
    }

    public void deselect() {
        setBackground(null);
    }
}
