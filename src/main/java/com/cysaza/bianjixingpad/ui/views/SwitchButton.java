/*
 * Draws a two-state switch by showing a thumb-wide window into a wider strip bitmap. Drags set
 * scrollOffset and request a redraw. onDraw shifts thumbRect by that offset and snaps it at either
 * end: the left end means on, the right end means off. At the ends the plain on or off bitmap is
 * drawn; in between, the windowed slice of the strip is drawn clipped to a pill shape. thumbRect,
 * scrollOffset, checked and locked are package-visible state shared with the handler, which
 * receives message 0 on a release away from an end and message 1 while locked.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;

/**
 * SwitchButton 是提供"开关"两种状态的控件。
 * <p>
 * 该类提供以下成员方法和监听器，用于提供对"开关"状态的操作：<br> 
 * 1. {@link SwitchButton#setOnOff setOnOff}：用于设置控件显示状态<br>
 * 2. {@link SwitchButton#isChecked isChecked}：获取控件当前显示状态<br>
 * 3. {@link SwitchButton#setOnButtonClickListener setOnButtonClickListener}：<br> 
 *    设置"开关"状态改变监听器 {@link OnSwitchChangeListener OnSwitchChangeListener}<br>
 */
public class SwitchButton extends View {
	
	/**
	 * Messages 0 and 1 sent from touch handling and drawing are processed by this handler.
	 */
	private final Handler handler = new SwitchHandler(this);
	
	private static final String superStateKey = null;
	private static final String stateKey = null;
	
	private OnSwitchChangeListener listener;
	private int switchHeight;
	
	private Rect clipRect;
    private RectF roundRect;
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Bitmap switchBitmap;
    
    /**
     * Its horizontal span is the slice of switchBitmap on show, from 0 (on) to switchWidth minus
     * thumbWidth (off).
     */
    Rect thumbRect;
    int switchWidth;
    int scrollOffset;
    int thumbWidth;
    private int downX;
     
    boolean checked;
    boolean locked;
    
	public SwitchButton(Context context) {
		super(context);
		init();
	}
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Draws into an offscreen bitmap of the destination size, so the SRC_IN step only affects that
	 * bitmap. The gray rounded rectangle sets the alpha mask, and the source slice keeps only
	 * pixels inside it. If allocation fails or any exception occurs, the frame simply has no
	 * switch body.
	 */
	private static void drawRoundedBitmap(Canvas canvas, Bitmap src, Rect srcRect, Rect dstRect, RectF roundRect) {
    	
    	// Half the height gives pill-shaped ends; for example, a height of 40 gives a radius of
    	// 20.
    	float radius = roundRect.height() / 2;
    	
    	try {
            Bitmap output = BitmapUtils.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
            Canvas cavans = new Canvas(output);

            Paint paint = new Paint();
            
            paint.setAntiAlias(true);
            cavans.drawARGB(0, 0, 0, 0);
            
            paint.setColor(0xFF424242);
            cavans.drawRoundRect(roundRect, radius, radius, paint);            
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            cavans.drawBitmap(src, srcRect, dstRect, paint);
            canvas.drawBitmap(output, 0, 0, null);            
            BitmapUtils.recycleBitmap(output);
        } catch (OutOfMemoryError e) {
    		
        } catch (Exception e) {
            
        }
	}
	
	/**
	 * Starts checked with the thumb at the left. The widths come from the bitmaps: switchWidth is
	 * the whole strip and thumbWidth is the visible window, so clipRect and roundRect are fixed at
	 * the visible size.
	 */
	private void init() {
		
		setClickable(true);
		
		checked = true;
		          
		Resources r = getResources();
		
		switchBitmap = BitmapUtils.decodeResource(r, R.drawable.switchbutton_onoff);
		onBitmap = BitmapUtils.decodeResource(r, R.drawable.switchbutton_on);
        offBitmap = BitmapUtils.decodeResource(r, R.drawable.switchbutton_off);

        switchWidth = switchBitmap.getWidth();
        switchHeight = switchBitmap.getHeight();

        thumbWidth = onBitmap.getWidth();

        thumbRect = new Rect(0, 0, thumbWidth, switchHeight);
        clipRect = new Rect(0, 0, thumbWidth, switchHeight);

        roundRect = new RectF(0, 0, thumbWidth, switchHeight);
	}

	 /**
	  * Reports the current checked value; setOnOff does not call it.
	  */
	 final void notifyChecked() {
        if (listener != null)
            listener.onSwitchChanged(this, checked);
    }
	
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
			
		// Set when a locked switch lands at an end; message 1 is sent only after the canvas is
		// restored.
		boolean flag1 = false;
                
        canvas.save();
        // The offset is added on every draw and not cleared here, so each redraw moves the window
        // again until it reaches an end or the offset is reset elsewhere.
        thumbRect.left += scrollOffset;
        thumbRect.right += scrollOffset;
        
        // Past the right end the window is pinned to the last thumbWidth pixels and the state
        // becomes off; past the left end it is pinned to 0 and becomes on.
        if (thumbRect.right >= switchWidth) {
            
        	thumbRect.left = switchWidth - thumbWidth;
        	thumbRect.right = switchWidth;        	
        	checked = false;
        	
        	if(locked){
        		
        		flag1 = true;
        	}
        	
            canvas.drawBitmap(offBitmap, 0, 0, null);
            
        } else if (thumbRect.left <= 0) {
        	 
        	thumbRect.left = 0;
        	thumbRect.right = thumbWidth;        	
        	checked = true;
        	        	
        	if(locked){
        		
        		flag1 =  true;
        	}
        	
            canvas.drawBitmap(onBitmap, 0, 0, null);        	
        	
        } else {

        	drawRoundedBitmap(canvas, switchBitmap, thumbRect, clipRect, roundRect);
        }
                
        canvas.restore();
        
        if(flag1) handler.sendEmptyMessage(1);
	}

	@Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		 int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		 int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		 int widthSize;
		 int heightSize;

		 // AT_MOST and UNSPECIFIED both take the bitmap sizes, switchHeight tall and thumbWidth
		 // wide, whatever the limit; only EXACTLY uses the given size.
		 switch(heightMode){
		
		 	case MeasureSpec.AT_MOST:
		         heightSize = switchHeight;                     
		         break;
		 		
		 	case MeasureSpec.UNSPECIFIED:
		 		// 未指定模式下使用位图尺寸
		 		heightSize = switchHeight;
		 		break;
		 		
		 	case MeasureSpec.EXACTLY:
		 		heightSize = MeasureSpec.getSize(heightMeasureSpec);                     
		         break;
		         
		 	default:
		         heightSize = 0;	 
		 }

		 switch(widthMode){
		    
			case MeasureSpec.AT_MOST:
		         widthSize = thumbWidth;
		         break;
		         
		 	case MeasureSpec.UNSPECIFIED:
		 		// 未指定模式下使用位图尺寸
		 		widthSize = thumbWidth;
		 		break;
		         
		 	case MeasureSpec.EXACTLY:
		 		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		         break;
		   	    
		 	default:
		         widthSize = 0;	 
		 }
		 
		 setMeasuredDimension(widthSize, heightSize);
	 }

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		
		Bundle b = (Bundle) state;
	
		checked = b.getBoolean(stateKey);
        		
		scrollOffset = 0;
		
		int left;
		int right;

		// The thumb position is rebuilt from checked alone with the offset cleared, the same way
		// setOnOff places it.
		if (!checked) {
		     
			left = switchWidth - thumbWidth;
		    right = switchWidth;
		    
		} else {
		     
			left = 0;
		    right = thumbWidth;
		}
		 
		if (thumbRect == null) { 
			thumbRect = new Rect(left, 0, right, switchHeight);
		    
		} else {
		    
			thumbRect.left = left;
		    thumbRect.right = right;
		}
		 
		 super.onRestoreInstanceState(b.getParcelable(superStateKey));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
	
		Bundle b = new Bundle();
		
		b.putParcelable(superStateKey, super.onSaveInstanceState());
		b.putBoolean(stateKey, checked);
		
		return b;
	}

	@Override
	 public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		  
			 case MotionEvent.ACTION_DOWN:
				 
				 // A touch on a locked switch only sends message 1; move and release handling skip
				 // the drag logic while locked.
				 if(locked) handler.sendEmptyMessage(1);
				 
				 downX = (int) ev.getX();
				 break;
				 
			 case MotionEvent.ACTION_UP:
			 case MotionEvent.ACTION_CANCEL:
			     
				 if(!locked){
					 
					 // A release with the thumb already at the on end and a leftover offset
					 // pushing further on, or at the off end pushing further off, just clears the
					 // offset and reports the state. Any other release sends message 0.
					 if(thumbRect.left == 0 && scrollOffset < 0) {
						 
						 scrollOffset = 0;
						 notifyChecked();
						 break;
					 }
					 else if(thumbRect.right == switchWidth && scrollOffset > 0) {
						 
						 scrollOffset = 0;
						 notifyChecked();
						 break;
					
					 } else {
										 
						 handler.sendEmptyMessage(0);
					 }
				 }

				 break;

			 case MotionEvent.ACTION_MOVE:
				 
				 if(locked) return super.onTouchEvent(ev);

				 int newX = (int) ev.getX();
                 
				 // Moves of 10 px or less are ignored. Because downX then jumps to the new point,
				 // each offset is the step since the last accepted point: from 100 to 80 gives 20,
				 // which moves the window right, toward off.
				 if (Math.abs(downX - newX) > 10){
					 
					 scrollOffset = downX - newX;
					 downX = newX;
					 invalidate();
				 }
				 
				 break;
		   }

		   return super.onTouchEvent(ev);
	 }

	
	public void setOnButtonClickListener(OnSwitchChangeListener l) {
		
		listener = l;
	}

	
	
	/**
	 * Places the thumb at the matching end and redraws; the listener is not notified.
	 */
	public void setOnOff(boolean on) {
		
        int left;
        int right;
        
        checked = on;

        if (checked) {
            left = 0;
            right = thumbWidth;
            
        } else {
            
        	left = switchWidth - thumbWidth;
            right = switchWidth;
        }
                                
        thumbRect.left = left;
        thumbRect.right = right;
        scrollOffset = 0;
                
        invalidate();
    }
}
