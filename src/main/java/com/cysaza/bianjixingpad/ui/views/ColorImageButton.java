/*
 * Image button that paints a solid color bar over its image, placed at fixed fractions of its
 * layout width. initBounds sets the bar geometry and red, and setColor changes the color and
 * repaints.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ColorImageButton  extends ImageButton{

	 private Rect bounds;
	 private int color;
	 public ColorImageButton(final Context context) {
		    super(context);
	}
	
	public ColorImageButton(final Context context , AttributeSet atts) {
    super(context , atts);
	}

	/**
	 * Must run after layout params are set and before the first draw, because onDraw uses bounds.
	 * For a width of 96 the bar is Rect(26, 72, 72, 78).
	 */
	public void initBounds(){
		color = Color.RED;
		int size = this.getLayoutParams().width;
		bounds = new Rect((int)(26.0f / 96 * size) , (int)(size * (72.0f / 96)) , (int)(size * (72.0f / 96)) , (int)(size * (78.0f / 96)));
	}
	
	public void setColor(int color){
		this.color = color;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(bounds, paint);
	}
	

}
