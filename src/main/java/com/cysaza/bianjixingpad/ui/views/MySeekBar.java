/*
 * Seek bar that maps a long value onto a fixed 0..1000 progress range and paints its own track,
 * filled part and thumb in onDraw instead of the framework drawables. setDrawables must run first;
 * until then onDraw draws nothing.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
	Drawable progressDrawable = null;
	Drawable thumbDrawable = null;
	Drawable backgroundDrawable = null;
	Paint paint = new Paint();
	
	long maxValue = 9999;
	
	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setFilterBitmap(true);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setFilterBitmap(true);
		
	}

	public long getMaxValue() {
		return maxValue;
	}
	
	public void setDrawables(int drawableId, int drawableId2, int thumbId) {
		Resources r = getResources();
		backgroundDrawable = r.getDrawable(drawableId2);
		progressDrawable = r.getDrawable(drawableId);
		thumbDrawable = r.getDrawable(thumbId);
        // The framework background and progress drawables are cleared so only the custom drawing
        // shows; the range is fixed at 1000 steps.
        setMax(1000);
        setBackgroundDrawable(null);
        setProgressDrawable(null);
        Drawable drawable = getContext().getResources().getDrawable(thumbId);
        setThumb(drawable);
        setThumbOffset(0);
	}
	
	public void setMaxValue(long max) {
		maxValue = max;
	}
	
	public void setValue(long value) {
		long current = value;
		// Scales value over maxValue into 0..1000; e.g. 5000 of 9999 gives 500.
		this.setProgress((int)((float)current / maxValue * 1000));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (backgroundDrawable != null) {
			Rect r = new Rect();
			// The side inset is half the height and the track a tenth of it, centered; e.g. a
			// 300x40 bar gets track (20,18,280,22) and, at progress 500, a fill to x 150 and a 40
			// px thumb from 130 to 170, centered on the fill's end.
			int x = getHeight() >> 1;
			int h = getHeight() / 10;
			r.left = x;
			r.top = (getHeight() - h) >> 1;
			r.right = getWidth() - x;
			r.bottom = r.top + h;
			backgroundDrawable.setBounds(r);
			backgroundDrawable.draw(canvas);
			
			x = getHeight() >> 1;
			h = getHeight() / 10;
			r.left = x;
			r.top = (getHeight() - h) >> 1;
			r.right = x + (int)(((float)(getWidth() - 2 * x)) * getProgress() / getMax());
			r.bottom = r.top + h;
			progressDrawable.setBounds(r);
			progressDrawable.draw(canvas);
			
			int thumbX = (int)(((float)(getWidth() - 2 * x)) * getProgress() / getMax());
			h = getHeight();
			r.left = thumbX;
			r.right = thumbX + 2 * x;
			r.top = 0;
			r.bottom = h;
			thumbDrawable.setBounds(r);
			thumbDrawable.draw(canvas);
		}
	}
}
