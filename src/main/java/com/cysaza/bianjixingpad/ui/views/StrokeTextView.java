package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn with a dark outline under the fill, so it stays readable over
 * video frames.
 */
public class StrokeTextView extends TextView {

	private int strokeColor = Color.BLACK;
	private float strokeWidth = 3.f;

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline pass draws the text layout with a stroked paint; the normal pass then fills
		// it with the text colour.
		Layout layout = getLayout();
		if (layout != null) {
			Paint paint = getPaint();
			Paint.Style style = paint.getStyle();
			float width = paint.getStrokeWidth();
			int color = paint.getColor();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			canvas.save();
			canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
			layout.draw(canvas);
			canvas.restore();
			paint.setStyle(style);
			paint.setStrokeWidth(width);
			paint.setColor(color);
		}
		super.onDraw(canvas);
	}
}
