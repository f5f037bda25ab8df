/*
 * Lays out and draws a vertical wheel for the scrolling logic of AbstractWheel, which calls
 * getItemDimension, getMotionPos and getAxisVelocity while it drags, flings and snaps. Item height
 * is the view's inner height split into visibleItems slots, or one text line plus padding before
 * the view has a height. onMeasure uses that natural height and the widest item text to size the
 * view. onDraw centres the current item, spaces its neighbours one item height apart, moves them
 * all by scrollingOffset and frames the middle slot with the selection divider. The text paint is
 * refreshed from the adapter before each measure or draw, so colour and size changes show there.
 */
package com.cysaza.bianjixingpad.ui.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.cysaza.bianjixingpad.AttrIds;

/**
 * A wheel whose items are stacked vertically; the current item is centred between two divider
 * lines. Without a fixed height the view is visibleItems items high.
 */
public class WheelVerticalView extends AbstractWheel {
	/**
	 * Thickness in pixels of each of the two divider bars, read from the style with 2 as the
	 * default.
	 */
	private int selectionDividerHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelVerticalView(Context context) {
		this(context, null, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.WheelVerticalView, defStyle, 0);
		selectionDividerHeight = a.getDimensionPixelSize(AttrIds.WheelVerticalView_selectionDividerHeight, 2);
		a.recycle();
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** sets the paint from the adapter's colour and size */
	private void preparePaint() {
		if (viewAdapter != null) {
			textPaint.setColor(viewAdapter.getTextColor());
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					viewAdapter.getTextSize(), getResources().getDisplayMetrics()));
		}
	}

	/** the height an item needs: one line of text plus itemsPadding above and below */
	private int getNaturalItemHeight() {
		// The paint must carry the adapter's text size before its font metrics are read.
		preparePaint();
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// At least 1, since AbstractWheel divides offsets by the item size.
		return Math.max(1, fm.descent - fm.ascent + 2 * itemsPadding);
	}

	@Override
	protected int getItemDimension() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height > 0 && visibleItems > 0) {
			// Example: 400 px of inner height and 4 visible items give 100 px items; the floor of
			// 1 covers a view shorter than its item count.
			return Math.max(1, height / visibleItems);
		}
		// Before layout the height is 0, so the text height is used instead.
		return getNaturalItemHeight();
	}

	@Override
	protected int getMotionPos(MotionEvent event) {
		return (int) event.getY();
	}

	@Override
	protected float getAxisVelocity(VelocityTracker tracker) {
		return tracker.getYVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthSize;
		// Unless the width is fixed, the widest item text plus side padding sets it, capped by an
		// AT_MOST limit.
		if (widthMode != MeasureSpec.EXACTLY) {
			preparePaint();
			float widest = 0;
			for (int i = 0; i < getItemsCount(); i++) {
				CharSequence text = getItemText(i);
				if (text != null) {
					widest = Math.max(widest, textPaint.measureText(text, 0, text.length()));
				}
			}
			width = (int) Math.ceil(widest) + 2 * itemsPadding + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Room for visibleItems natural items, and at least one.
			height = getNaturalItemHeight() * Math.max(1, visibleItems) + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		preparePaint();
		int itemHeight = getItemDimension();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		int centerY = (top + bottom) / 2;
		float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		// Moves every item down by a share of the item height, e.g. 20 percent of 100 px is 20 px.
		int shift = itemHeight * itemOffsetPercent / 100;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Half the sum of ascent and descent puts the glyphs' vertical middle on y rather than
		// their baseline.
		float baselineOffset = -(fm.ascent + fm.descent) / 2;
		int baseAlpha = textPaint.getAlpha();

		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
		// one extra item on each side, partly shown while the wheel moves
		int half = Math.max(1, visibleItems) / 2 + 1;
		for (int i = -half; i <= half; i++) {
			CharSequence text = getItemText(currentItem + i);
			// Past the ends of a closed wheel there is no text.
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + shift;
			boolean dimmed = i != 0 && !isAllVisible && !isScrollingPerformed;
			// Scaled by itemsDimmedAlpha out of 255, e.g. base 255 and 50 give 50; all items stay
			// full while the wheel moves or when isAllVisible is set.
			textPaint.setAlpha(dimmed ? baseAlpha * itemsDimmedAlpha / 255 : baseAlpha);
			canvas.drawText(text, 0, text.length(), centerX, y + baselineOffset, textPaint);
		}
		// Puts back the alpha from the adapter colour, which the loop changed per item.
		textPaint.setAlpha(baseAlpha);
		canvas.restore();

		if (selectionDivider != null) {
			selectionDivider.setAlpha(isScrollingPerformed ? selectionDividerActiveAlpha : selectionDividerDimmedAlpha);
			// The bars are drawn after the clip is removed, one just above and one just below the
			// middle slot.
			int upper = centerY - itemHeight / 2;
			int lower = centerY + itemHeight / 2;
			selectionDivider.setBounds(0, upper - selectionDividerHeight, getWidth(), upper);
			selectionDivider.draw(canvas);
			selectionDivider.setBounds(0, lower, getWidth(), lower + selectionDividerHeight);
			selectionDivider.draw(canvas);
		}
	}
}
