/*
 * Draws one text label on a Canvas. fitTextToWidth first picks a font size that leaves room within
 * the width limit. drawText then places the text bounds by alignment flags and paints a background
 * band, shadow, outline and fill, in that order, through EditorUtil.
 */
package com.cysaza.bianjixingpad.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class TextDrawer {

	/**
	 * Binary-searches a size between 2 and 140 at which the text width equals newWidth minus the
	 * size, so the size doubles as a margin; for newWidth 300 it aims at width 300 - s. The chosen
	 * size stays set on paint, and drawText reads it back.
	 */
	private static String fitTextToWidth(String text, float newWidth, Paint paint) {
		float w = 0;
		float mid, left = 2.0f, right = 140.0f;
		mid = (right + left) / 2;
		try {
			while ( (right - left) > 0.5 ) {
				mid = (right + left) / 2;
				paint.setTextSize(mid);
				w = paint.measureText(text);
				if (w < newWidth - mid) {
					left = mid;
				} else if (w > newWidth - mid) {
					right = mid;
				} else {
					break;
				}
			}
			// If the search ends too wide, the size shrinks in 0.5 steps; on reaching 2 it stops
			// and cuts the text with breakText to fit newWidth minus 2.
			if (w > newWidth - mid) {
				while ( mid > 2.0f && w > newWidth - mid ) {
					mid -= 0.5f;
					if (mid <= 2.0f) {
						paint.setTextSize(2.0f);
						return text.substring(0, paint.breakText(text, true, newWidth - 2.0f, null));
					}
					paint.setTextSize(mid);
					w = paint.measureText(text);
				}
			}
		} catch (Exception e) {
			// keep the text unchanged if measuring fails
		}

		return text;
	}
	
	public static void drawText(Canvas canvas, String text, String fontName, boolean bold, boolean italic, boolean underline, 
			long align, Point position, float widthLimit, int color, int border, int shadow, int background, long bgOpacity, long opacity)
	{
		Paint paint = new Paint();
		paint.setFakeBoldText(bold);
		paint.setTypeface(EditorUtil.typefaceCache.getTypeface(fontName));
		if ( italic ) {
			paint.setTextSkewX(-0.25f);
		}
		paint.setUnderlineText(underline);
		Rect rectTemp = new Rect();
		Rect text_bounds = new Rect();
		
		text = fitTextToWidth(text, widthLimit, paint);
		int fontSize = (int)paint.getTextSize();

		paint.getTextBounds(text, 0, text.length(), text_bounds);

		// align flags: 4 left, 1 horizontal center, 8 right, 0x10 top, 2 vertical center, 0x20 bottom
		if ( ( 4L & align ) != 0 )
			rectTemp.left = position.x;
		// Within each axis a later check overwrites an earlier one, so right beats center and
		// center beats left; with no flag set, the edge stays 0.
		if ( ( 1L & align ) != 0 )
			rectTemp.left = position.x - (text_bounds.width() >> 1);
		if ( ( 8L & align ) != 0 )
			rectTemp.left = position.x - text_bounds.width();
		if ( ( 0x10L & align ) != 0 )
			rectTemp.top = position.y;
		if ( ( 2L & align ) != 0 )
			rectTemp.top = position.y - (text_bounds.height() >> 1);
		if ( ( 0x20L & align ) != 0 )
			rectTemp.top = position.y - text_bounds.height();

		rectTemp.right = (rectTemp.left + text_bounds.width());
		rectTemp.bottom = (rectTemp.top + text_bounds.height());

		// a color of -1 means "not drawn"
		if ( background != -1 ) {
			Paint bgPaint = new Paint(paint);
			bgPaint.setColor(background);
			bgPaint.setAlpha((int)bgOpacity);
			// The band spans the full design width and reaches 7 pixels above and below the text.
			canvas.drawRect(new Rect(0, rectTemp.top - 7, EditorUtil.designWidth, rectTemp.bottom + 7), bgPaint);
		}

		// Half the font size; it sets both the shadow offset and the outline stroke width.
		int borderSize = fontSize >> 1;
		if ( shadow != -1 ) {
			int padding = EditorUtil.getTextPadding(borderSize);
			
			Paint sdPaint = new Paint(paint);
			sdPaint.setColor(shadow);
			sdPaint.setAlpha((int)opacity);
			// The rectangle is shifted only for the shadow and then restored, so the outline and
			// fill use the original position.
			rectTemp.offset(padding, padding);
			EditorUtil.drawMultilineText(canvas, rectTemp, text, (byte) 1, sdPaint, (int)opacity);
			rectTemp.offset(-padding, -padding);
		}

		if ( border != -1 ) {
			int size = EditorUtil.getSdkScale(borderSize);
			Paint boPaint = new Paint(paint);
			boPaint.setColor(border);
			boPaint.setAlpha((int)opacity);
			boPaint.setStyle(Paint.Style.STROKE);
			boPaint.setUnderlineText(false);
			boPaint.setStrokeWidth(size);
			EditorUtil.drawMultilineText(canvas, rectTemp, text, (byte) 1, boPaint, (int)opacity);
			if ( underline ) {
				boPaint.setUnderlineText(underline);
				// A second stroked pass with underline turned on, at a hundredth of the outline
				// width.
				boPaint.setStrokeWidth((float) size / 100);
				EditorUtil.drawMultilineText(canvas, rectTemp, text, (byte) 1, boPaint);
			}
		}

		// The fill is drawn last so it sits above the shadow and outline.
		paint.setColor(color);
		paint.setAlpha((int)opacity);
		EditorUtil.drawMultilineText(canvas, rectTemp, text, (byte) 1, paint, (int)opacity);
	}
}
