/*
 * Plain view whose fill is its background color, set through setColor, with a thin gray outline
 * drawn over it in onDraw.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

	public ColorView(Context context) {
		super(context);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setColor(int color){
		setBackgroundColor(color);
		invalidate();
	}
	 @Override
     protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Style.STROKE);
        // The stroke is centered on the view edges, so about half of the 1.5 px line falls outside
        // the canvas.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
     }   

}
