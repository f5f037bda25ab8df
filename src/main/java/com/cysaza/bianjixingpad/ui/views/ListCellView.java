/*
 * Image view drawing one cell of a clip list. The layers are a background icon, the clip bitmap or
 * a loading message, a corner icon chosen by whether the clip has a next clip, a shortened
 * file-name caption and a highlight border. Sizes come from setSize, not from measurement. Each
 * onDraw also rewrites the clip's first caption from its source path and col, so drawing changes
 * the clip's data.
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
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effect.clip.Clip;

public class ListCellView extends ImageView {
	private int width = 1 , height = 1; 
	/**
	 * Null for cells built with the one-argument constructor. Code that feeds touches to it needs
	 * the two-argument form.
	 */
	public GestureDetector gestureDetector = null;
	private Drawable fixedIcon = null, cornerIcon1 = null, cornerIcon2 = null;
	/**
	 * Any value other than 0, including this -1 default, is appended to the caption in
	 * parentheses.
	 */
	private int col = -1;
	private Clip clip = null;
	private Paint paint = new Paint();
	private boolean highlighted = false;
	private int listType;
	
	public ListCellView(Context context) {
		super ( context );
	}

	public ListCellView ( Context context ,GestureDetector.OnGestureListener onGestureListener) {
		super ( context );
		this.gestureDetector = new GestureDetector( context, onGestureListener );
	}

	public void setSize ( int width, int height ) {
		this.width = width;
		this.height = height;
	}

	protected void onDraw ( Canvas canvas ) {
		super.onDraw(canvas);
		
		// One-pixel inset box shared by the icon and the thumbnail, then reused for the border
		// bands.
		Rect r = new Rect ( 1, 1, width-1, height-1 );
		if ( fixedIcon != null ) {
			fixedIcon.setBounds( r );
			fixedIcon.draw( canvas );
		}

		if ( clip != null ){
			// Draw thumbnail
			
				int iw, ih;
				Bitmap bmp = EditorUtil.getClipBitmap(clip);
				if ( bmp != null ) {
					iw = bmp.getWidth();
					ih = bmp.getHeight();
					
					// The whole bitmap is stretched into the inset box without keeping its aspect
					// ratio.
					Rect srcRect = new Rect(0, 0, iw, ih);
					canvas.drawBitmap(bmp, srcRect, r, paint);

				} else { // The bitmap is out of cache
					paint.setTextSize(height/6);
					paint.setColor(Color.rgb(255, 255, 255));
					String msg = getContext().getString(R.string.msg_loading);
					EditorUtil.drawMultilineText(canvas, r, msg, (byte)1, paint );
				}
			
			// List type 11 keeps the corner icon 5 pixels from the edges; other types use 4.
			int s = 0; 
			if (listType == 11)
				s = 5;
			else 
				s = 4;
			// The icon is height/5 tall, and its width keeps cornerIcon1's aspect ratio. At height
			// 100 with a 40x20 icon and s=4, it is 40 wide, giving dx = width-44 and dy = 76.
			// cornerIcon1 is read here, so it must be set whenever a clip is.
			int dx = width-s-height/5*cornerIcon1.getIntrinsicWidth()/cornerIcon1.getIntrinsicHeight();
			int dy = height-s-height/5;
			// Both corner icons share the same bounds. The second marks a clip linked to a next
			// clip.
			if ( clip.nextClip == null ) {
				if ( cornerIcon1 != null ) {
					cornerIcon1.setBounds(dx,dy,width-s, height-s);
					cornerIcon1.draw (canvas );
				}
			} else {
				if ( cornerIcon2 != null ) {
					cornerIcon2.setBounds(dx, dy,width-s, height-s);
					cornerIcon2.draw (canvas );
				}
			}

			// With a source path, the caption is overwritten on every draw. If getFileName returns
			// clip.mp4 and col is 2, the caption becomes clip.mp4 (2).
			if (clip.sourcePath != null )
			{
				if (col != 0)
				{
					clip.caption[0] = String.format("%s (%d)",MediaFiles.getFileName(clip.sourcePath), col);
					
				}
				else
				{
					clip.caption[0] = MediaFiles.getFileName(clip.sourcePath);
				}
			}
			
			int textSize = height/5;

			// List type 11 draws no caption.
			if (listType!=11)
			{
				String cStr = clip.caption[0];
				Rect m = EditorUtil.measureText(canvas, cStr, null, false, false, false, textSize, false);
				// Each pass cuts 6 characters and appends "...", a net loss of 3, until the text
				// fits the width or fewer than 6 characters remain.
				while ( m.width() > width && cStr.length() >= 6 )
				{
					cStr = cStr.subSequence(0, cStr.length() - 6) + "...";
					m = EditorUtil.measureText(canvas, cStr, null, false, false, false, textSize, false);
				}	
				
				// The shortened caption is anchored at (10, textSize), near the top-left of the
				// cell.
				EditorUtil.drawStyledText(canvas, cStr, null, false, false, false, 6L, textSize, new Point(10, textSize), Color.rgb(255, 255, 255), Color.BLACK, Color.BLACK, 
						Color.BLACK, 0L, 255L, false );
			}			
		}
		
		
		// The border appears only on a highlighted cell that has a clip, as four 3-pixel white
		// bands over the full width-by-height box.
		if (clip!=null && highlighted )
		{
			paint.setColor(Color.rgb(255, 255, 255));
			r.set(0,0, width, 3);
			canvas.drawRect(r, paint );
			r.set(0,height-3, width, height);
			canvas.drawRect(r, paint );
			r.set(0,0, 3, height);
			canvas.drawRect(r, paint );
			r.set(width-3,0, width, height);
			canvas.drawRect(r, paint );
		}
	}

	public void setClip(Clip c) {
		clip = c;
	}

	public void setCol(int inCol) {
		col = inCol;
	}

	public void setCornerIcon1(Drawable d) {
		cornerIcon1 = d;
	}
	
	public void setCornerIcon2(Drawable d) {
		cornerIcon2 = d;
	}

	public void setFixedIcon(Drawable d) {
		fixedIcon = d;
	}

	public void setHighlighted(boolean b) {
		highlighted  = b;
	}

	public void setListType(int type) {
		this.listType = type;	
	}
}
