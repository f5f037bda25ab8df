/*
 * Builds the drag shadow for a grid cell by stretching the adapter's static dragBitmap to the
 * dragged view's size, with the touch point at its centre. The system calls onProvideShadowMetrics
 * before onDrawShadow, so shadowDrawable's bounds are set by the time it is drawn. dragBitmap must
 * already be non-null when a drag starts.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class CachedClipDragShadow extends View.DragShadowBuilder {

        /**
         * Static, so each new builder replaces the drawable that every instance draws; it holds no
         * bitmap.
         */
        private static Drawable shadowDrawable;

        public CachedClipDragShadow(View view) {
                super(view);
                shadowDrawable = new BitmapDrawable();
        }

        /**
         * Draws the drag shadow in a Canvas that the system constructs from
         * the dimensions passed in onProvideShadowMetrics().
         */
        @Override
        public void onDrawShadow(Canvas canvas) {
                // The source is the whole bitmap and the destination is the view's size, so a
                // 300x250 bitmap on a 150x125 view is drawn at half scale.
                canvas.drawBitmap(CachedClipAdapter.dragBitmap,
                                new Rect(0, 0, CachedClipAdapter.dragBitmap.getWidth(),
                                                CachedClipAdapter.dragBitmap.getHeight()),
                                new Rect(0, 0, getView().getWidth(), getView()
                                                .getHeight()), new Paint());
                shadowDrawable.draw(canvas);
        }

        /**
         * Define Drawable dimensions
         */
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {

                int width = getView().getWidth();
                int height = getView().getHeight();
                shadowDrawable.setBounds(0, 0, width, height);
                size.set(width, height);
                // Uses integer halves: a 150x125 view puts the touch point at (75, 62).
                touch.set(width / 2, height / 2);
        }

}
