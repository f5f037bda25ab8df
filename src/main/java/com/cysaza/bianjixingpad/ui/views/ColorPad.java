package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of the colour picker. Saturation runs from 0 at the left edge to 1
 * at the right edge, value from 1 at the top to 0 at the bottom, for the hue set by setHue.
 */
public class ColorPad extends View {

	private final Paint paint = new Paint();
	private final float[] color = { 1.f, 1.f, 1.f };

	public ColorPad(Context context) {
		super(context);
	}

	public ColorPad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * hue in degrees, 0 to 360.
	 */
	public void setHue(float hue) {
		color[0] = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// White to the pure hue across, multiplied by white to black down.
		int hueColor = Color.HSVToColor(color);
		Shader valueShader = new LinearGradient(0.f, 0.f, 0.f, height, 0xffffffff, 0xff000000,
				Shader.TileMode.CLAMP);
		Shader saturationShader = new LinearGradient(0.f, 0.f, width, 0.f, 0xffffffff, hueColor,
				Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, width, height, paint);
	}
}
