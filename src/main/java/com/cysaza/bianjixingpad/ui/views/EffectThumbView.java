/*
 * Image view that paints an effect thumbnail for a clip. It shows one of four things: a fixed
 * icon, a default background, the clip's bitmap with its caption, or a loading message. onDraw
 * uses the width and height passed to setSize rather than the measured size, so callers set size,
 * margin and icons before drawing. A white highlight border and a corner badge for hidden clips
 * are painted over the thumbnail, then the ImageView's own drawable is drawn last.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.widget.ImageView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;

public class EffectThumbView extends ImageView {
	private Paint paint = new Paint();
	private int width, height;
	/**
	 * Public so touch handling outside the view can feed it events. It is built in the constructor
	 * from the caller's gesture listener.
	 */
	public GestureDetector gestureDetector;
	private Clip clip = null;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private boolean highlighted;
	private Drawable fixedIcon;
	private Drawable changedIcon;
	private int drawMargin;
	private int adapterFlag;
	private Bitmap defaultBg;
	/**
	 * Set only by setDefaultBg. Once true, onDraw never draws the clip bitmap, even if the bitmap
	 * passed was null.
	 */
	private boolean hasDefaultBg;
	
	public EffectThumbView(Context context, GestureDetector.OnGestureListener onGestureListener) {
		super(context);
		this.gestureDetector = new GestureDetector(context, onGestureListener);
		// Smooths bitmap scaling, since every thumbnail is stretched from its source size into the
		// margin-inset box.
		paint.setFilterBitmap(true);
	}

	public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
	}
	
	/**
	 * Draws four 3-pixel white bands along the edges of the width-by-height box, only while
	 * highlighted. For example, a height of 60 gives rows 0 to 3 and 57 to 60.
	 */
	private void drawHighlightBorder(Canvas canvas)
	{
		if (highlighted)
			{
				paint.setColor(Color.rgb(255, 255, 255));
				dstRect.set(0,0, width, 3);
				canvas.drawRect(dstRect, paint );
				dstRect.set(0,height-3, width, height);
				canvas.drawRect(dstRect, paint );
				dstRect.set(0,0, 3, height);
				canvas.drawRect(dstRect, paint );
				dstRect.set(width-3,0, width, height);
				canvas.drawRect(dstRect, paint );
			}
	}
	
	protected void onDraw(Canvas canvas)
	{
		// With no clip, only the fixed icon is drawn, inset by the margin, and neither border nor
		// badge follows. The fixed icon must therefore be set before a clipless draw.
		if ( clip == null )
		{
			fixedIcon.setBounds(drawMargin, drawMargin, width-drawMargin, height-drawMargin);
			fixedIcon.draw(canvas);
		}
		else
		{
			// Default-background mode replaces the clip bitmap entirely. A non-null bitmap is
			// scaled from its full size into the inset box.
			if ( hasDefaultBg ) {
				dstRect.set(drawMargin, drawMargin, width - drawMargin, height
						- drawMargin);
				if ( defaultBg == null 
						|| adapterFlag == 21
						|| adapterFlag == 22 ) { // Just draw background in black,
						// do not draw default image.
					paint.setColor(Color.BLACK);
					canvas.drawRect(dstRect, paint);
				} else {
					srcRect.set(0, 0, defaultBg.getWidth(),
							defaultBg.getHeight());
					canvas.drawBitmap(defaultBg, srcRect, dstRect, paint);

				}
			}
			else {
				// getClipBitmap can return null. The else branch then shows the fixed icon with a
				// loading message.
				Bitmap bmp = EditorUtil.getClipBitmap(clip);
				if ( bmp != null )
				{
					srcRect.set(0,0, bmp.getWidth(), bmp.getHeight());
					dstRect.set(drawMargin, drawMargin, width-drawMargin, height-drawMargin);
					canvas.drawBitmap(bmp, srcRect, dstRect, paint);
					
					// Flag 12 suppresses the caption. Otherwise the first caption is drawn with
					// height/5 at the point (width/2, height - height/6); a 120-pixel-high view
					// gives 24 and y 100.
					if (adapterFlag != 12)
						EditorUtil.drawStyledText(canvas, clip.caption[0], null, false, false, false, 3L, height/5, new Point(width>>1, height - height/6), Color.rgb(255, 255, 255), Color.BLACK, Color.BLACK, 
							Color.BLACK, 0L, 255L, false );
					
				} else {
					dstRect.set(drawMargin, drawMargin, width-drawMargin, height-drawMargin);
					if ( fixedIcon != null ) {
						fixedIcon.setBounds(dstRect);
						fixedIcon.draw(canvas);
					}
					
					// Loading text is a sixth of the height and is confined to the top half. The
					// box bottom moves to height/2 minus the margin, e.g. 56 for height 120 and
					// margin 4.
					paint.setTextSize(height/6);
					paint.setColor(Color.rgb(255, 255, 255));
					String msg = getContext().getString(R.string.msg_loading);
					dstRect.bottom = (height>>1)-drawMargin;
					EditorUtil.drawMultilineText(canvas, dstRect, msg, (byte) 1, paint );
				}
			}
			
			// Border and badge come after every thumbnail branch, so they sit on top of it.
			drawHighlightBorder(canvas);
			
			// A hidden clip gets a square badge one third of the height, two margins in from the
			// right. For example, 150x90 with margin 5 gives bounds 110,5 to 140,35.
			if ( clip.hidden && changedIcon != null )
			{
				int s = height/3;
				changedIcon.setBounds(width-drawMargin*2-s, drawMargin, width-drawMargin*2, s+drawMargin);
				changedIcon.draw(canvas);
			}
		}
			
		super.onDraw(canvas);
	}

	public void setAdapterFlag(int flag) {
		this.adapterFlag = flag;
	}

	public void setChangedIcon(Drawable d) {
		this.changedIcon = d;
	}

	public void setClip(Clip clip) {
		this.clip = clip;
	}

	public void setDefaultBg(Bitmap bmp) {
		this.defaultBg = bmp;
		// This switches onDraw to default-background mode for good, because nothing resets
		// hasDefaultBg.
		this.hasDefaultBg = true;
	}

	public void setDrawMargin(int margin) {
		this.drawMargin = margin;	
	}

	public void setFixedIcon(Drawable fixedIcon) {
		this.fixedIcon = fixedIcon;
	}

	public void setHighlighted(boolean b) {
		highlighted = b;
	}
}
