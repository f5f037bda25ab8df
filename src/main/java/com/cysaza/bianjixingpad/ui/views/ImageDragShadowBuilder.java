/*
 * Builds the drag shadow for a dragged image cell. The shadow is the size of the dragged view, is
 * held at its centre, and shows ImageListLayout.placeholderBitmap scaled to fill it.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 *
 * The class is a Drag Shadow Builder for the cell image drag and drop.
 *
 */
class ImageDragShadowBuilder extends View.DragShadowBuilder {

	private static Drawable shadow;

	public ImageDragShadowBuilder(View v) {
		super(v);
		shadow = new BitmapDrawable();
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
	    // The whole bitmap is scaled into the view's rectangle, so placeholderBitmap must be
	    // non-null before the drag starts; onShowPress sets it just before startDrag.
	    canvas.drawBitmap(
                ImageListLayout.placeholderBitmap, 
                new Rect(0, 0, ImageListLayout.placeholderBitmap.getWidth(), ImageListLayout.placeholderBitmap.getHeight()),
                new Rect(0, 0, getView().getWidth(), getView().getHeight()),
                new Paint());
	    shadow.draw(canvas);

	}

	@Override
	public void onProvideShadowMetrics(Point size, Point touch) {
		int width = getView().getWidth();
		int height = getView().getHeight();

		shadow.setBounds(0, 0, width, height);

		size.set(width, height);
		// The touch point is the centre of the view; for example, a 200 by 120 view is held at
		// (100, 60).
		touch.set(width / 2, height / 2);

	}

}
