/*
 * Builds the drag shadow for a timeline view. The shadow is a square whose side is the view's
 * height, with the touch point at its centre, and it shows EffectView.dragShadowBitmap when one is
 * set.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class DragShadow extends View.DragShadowBuilder {

	private static Drawable shadowDrawable;

	public DragShadow(View view, Rect rect, int pos) {
		super(view);
		shadowDrawable = new BitmapDrawable();
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		if (EffectView.dragShadowBitmap != null)
			canvas.drawBitmap(EffectView.dragShadowBitmap, 0, 0, new Paint());
		shadowDrawable.draw(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		int width, height;

		width = getView().getWidth();
		height = getView().getHeight();

		shadowDrawable.setBounds(0, 0, width, height);

		// For a 300x80 view the shadow is 80x80 with the touch point at (40, 40), while the
		// drawable bounds span the full width.
		shadowSize.set(height, height);
		shadowTouchPoint.set(height / 2, height / 2);
	}
}
