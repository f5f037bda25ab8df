/*
 * Draws a white background clipped to its bounds, with two light grey horizontal bars at one third
 * and two thirds of the height, each lineWidth pixels tall. Calls to set alpha or a colour filter
 * change nothing.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class DividerDrawable extends Drawable {

    private float lineWidth = 1;
    Paint paint = new Paint();

    public DividerDrawable(float lineWidth) {
        this.lineWidth = lineWidth;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // Saving before clipping and restoring to that count afterwards leaves the caller's canvas
        // clip as it was before drawing.
        int sc = canvas.save();
        canvas.clipRect(r);
        canvas.drawColor(0xffffffff);
        // Integer division is used, so a height of 100 puts the lines at 33 and 66 below the top.
        float y = r.top + r.height() / 3;
        paint.setColor(0xffd8d8d8);
        canvas.drawRect(r.left, y, r.right, y + lineWidth, paint);

        // The multiply comes before the divide, so a height of 101 puts the bar at 67, where
        // 2*(101/3) would give 66.
        y = r.top + r.height() * 2 / 3;
        canvas.drawRect(r.left, y, r.right, y + lineWidth, paint);
        
        canvas.restoreToCount(sc);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

}
