/*
 * Button that draws an icon and its own text label on top of the standard button drawing, arranged
 * by a layout mode read from styled attributes. readAttributes fills the public fields only from
 * the two-argument constructor; the one-argument constructor leaves icon null, so nothing extra is
 * drawn. While detached, the icon is parked in detachedIcon and icon is null. Icon and text sizes
 * are fifteenths of the view height.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cysaza.bianjixingpad.AttrIds;
import com.cysaza.bianjixingpad.R;

public class CustomButton extends Button {
	public String text;
	public Drawable icon;

	public int layoutMode;
	public int iconSize;
	public int textSizeScale;
	public int textColor;
	public int selectedTextColor;
	public boolean fakeBold;
	public int textOffset;
	public int iconPaddingRight;
	/**
	 * Holds the icon between onDetachedFromWindow and onAttachedToWindow, and is null otherwise.
	 */
	private Drawable detachedIcon;

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	/**
	 * Reads attribute slots 0 to 9 by index, so their order must match AttrIds.CustomButton.
	 * iconSize and textSizeScale default to 9 and 4 fifteenths.
	 */
	public void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				AttrIds.CustomButton, R.attr.customButtonStyle, 0);
		icon = a.getDrawable(0);
		text = a.getString(1);
		layoutMode = a.getInteger(2, 0);
		iconSize = a.getInteger(3, 9);
		textSizeScale = a.getInteger(4, 4);
		textColor = a.getInteger(5, Color.rgb(0xf0, 0xf0, 0xf0));
		selectedTextColor = a.getInteger(6, Color.rgb(0x0f, 0x9b, 0xf0));
		fakeBold = a.getBoolean(7, false);
		textOffset = (int) a.getDimension(8, 0);
		iconPaddingRight = (int) a.getDimension(9, 0);
		a.recycle();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores the parked icon only if no new icon was assigned while detached.
		if (icon == null) {
			icon = detachedIcon;
		}
		detachedIcon = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detachedIcon = icon;
		icon = null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every layout mode lives inside this check, so without an icon the custom text label is
		// skipped too.
		if (icon != null) {
			canvas.save();

			int bWidth = 0;
			int bHeight = 0;
			int left = 0;
			int top = 0;
			int width = this.getWidth();
			int height = this.getHeight();

			switch (layoutMode) {
			case 1: // 图标与文字居中，图标在左侧
				Paint paint = new Paint();
				Path path = new Path();
				RectF rect = new RectF();
				// With height 60 and scale 4 the text is 16 px. The block width is the icon width
				// plus half the text size plus the text width, centered horizontally.
				int textSize = this.textSizeScale * height / 15;
				paint.setTextSize(textSize);
				paint.setFakeBoldText(fakeBold);
				if (this.text.length() != 0) {
					// The path is laid out on baseline 0, so rect.top is negative and (height -
					// rect.top) / 2 centers the glyphs vertically. text must be non-null here.
					paint.getTextPath(this.text, 0, this.text.length(), 0, 0,
							path);
				}
				path.computeBounds(rect, true);
				bHeight = iconSize * height / 15;
				// Icon height is iconSize fifteenths of the view height, and the width keeps the
				// intrinsic aspect ratio: height 60, iconSize 9 and a 24x24 icon give 36x36.
				bWidth = icon.getIntrinsicWidth() * bHeight
						/ icon.getIntrinsicHeight();
				left = (width - (bWidth + (textSize >> 1)
						+ ((int) rect.width())) >> 1);
				top = (height - bHeight) >> 1;
				if (isSelected()) {
					paint.setColor(selectedTextColor);
				} else {
					paint.setColor(textColor);
				}
				canvas.drawText(text, left + bWidth + textSize / 5,
						((height - rect.top) / 2.0f), paint);
				break;
			case 2: // 图标在左侧，文字在右侧（不进行居中）；
				Paint paint2 = new Paint();
				Path path2 = new Path();
				RectF rect2 = new RectF();
				int textSize2 = this.textSizeScale * height / 15;
				paint2.setTextSize(textSize2);
				if (this.text.length() != 0) {
					paint2.getTextPath(this.text, 0, this.text.length(), 0, 0,
							path2);
				}
				path2.computeBounds(rect2, true);
				bHeight = iconSize * height / 15;
				bWidth = icon.getIntrinsicWidth() * bHeight
						/ icon.getIntrinsicHeight();
				left = textOffset;
				top = (height - bHeight) >> 1;
				if (isSelected()) {
					paint2.setColor(selectedTextColor);
				} else {
					paint2.setColor(textColor);
				}
				canvas.drawText(text, (left + bWidth) + (textSize2 >> 2),
						((height - rect2.top) / 2.0f), paint2);
				break;
			case 3: // 图标在右侧，文字在左侧。
				Paint paint3 = new Paint();
				Path path3 = new Path();
				RectF rect3 = new RectF();
				paint3.setTextSize(textSizeScale * height / 15);
				if (this.text.length() != 0) {
					paint3.getTextPath(this.text, 0, this.text.length(), 0, 0,
							path3);
				}
				path3.computeBounds(rect3, true);
				bHeight = iconSize * height / 15;
				bWidth = icon.getIntrinsicWidth() * bHeight
						/ icon.getIntrinsicHeight();
				left = width - iconPaddingRight - bWidth;
				top = (height - bHeight) >> 1; // 图标居中放置。
				// This mode follows the pressed state with fixed colors, ignoring selection and
				// the textColor fields.
				if (isPressed()) {
					paint3.setColor(Color.rgb(0x0f, 0x9b, 0xf0));
				} else {
					paint3.setColor(Color.rgb(0xf0, 0xf0, 0xf0));
				}
				canvas.drawText(text, textOffset, ((height - rect3.top) / 2.0f),
						paint3);
				break;
			case 4: // 文字居中，图标位于 textOffset 处。
				Paint paint4 = new Paint();
				Path path4 = new Path();
				RectF rect4 = new RectF();
				paint4.setTextSize(textSizeScale * height / 15);
				paint4.setFakeBoldText(fakeBold);
				if (this.text.length() != 0) {
					paint4.getTextPath(this.text, 0, this.text.length(), 0, 0,
							path4);
				}
				path4.computeBounds(rect4, true);
				bHeight = iconSize * height / 15;
				bWidth = icon.getIntrinsicWidth() * bHeight
						/ icon.getIntrinsicHeight();
				int tleft = (width - (int) rect4.width()) >> 1;
				// Text is centered on its own with a 2 px upward nudge, and the icon is placed
				// independently at textOffset.
				int ttop = ((height - (int) rect4.top) >> 1) - 2;
				if (isSelected()) {
					paint4.setColor(selectedTextColor);
				} else {
					paint4.setColor(textColor);
				}
				canvas.drawText(text, tleft, ttop, paint4);
				left = textOffset;
				top = (height - bHeight) >> 1;
				break;
			default: // 图标居中
				bHeight = iconSize * height / 15;
				bWidth = icon.getIntrinsicWidth() * bHeight
						/ icon.getIntrinsicHeight();
				// For a 200 px wide, 60 px high view with a 36x36 icon this gives left 82 and top
				// 12.
				left = (width - bWidth) >> 1;
				top = (height - bHeight) >> 1;
				break;
			}

			icon.setBounds(left, top, left + bWidth, top + bHeight);

			// Only one state is applied, in the priority selected, pressed, focused, then none, so
			// a state-list drawable shows the matching image.
			if (this.isSelected()) {
				icon.setState(new int[] { android.R.attr.state_selected });
			} else if (this.isPressed()) {
				icon.setState(new int[] { android.R.attr.state_pressed });
			} else if (this.isFocused()) {
				icon.setState(new int[] { android.R.attr.state_focused });
			} else {
				icon.setState(new int[] { android.R.attr.state_empty });
			}
			icon.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Repaints on every touch event so the pressed colors and icon state follow the finger.
		invalidate();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		invalidate();
		super.onVisibilityChanged(changedView, visibility);
	}
}
