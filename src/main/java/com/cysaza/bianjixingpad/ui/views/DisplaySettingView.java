/*
 * Shows a photo centered on a white background and lets the user paint an effect onto it with a
 * circular brush, working on five same-sized bitmaps. sourceBitmap keeps the untouched copy,
 * dataBitmap is what onDraw shows and what brush stamps and native filters change, and tabBitmap
 * is a snapshot of dataBitmap taken at the first touch and used for intensity changes and
 * nativeApplyFilter. previewBitmap and strokeBitmap are the layers that brush stamps copy from.
 * The mode picks the effect: 1-2 grayScale, 3-4 generateAverage, 5-6 gaussianBlur, with odd modes
 * stamping from previewBitmap, even modes from strokeBitmap, and mode 0 painting nothing.
 * initBitmaps must run first, and the Context must be a DisplaySettingActivity, which holds the
 * undo states and stroke records this view fills.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.bmp.BmpImage;
import com.cysaza.bianjixingpad.effect.process.ImageProcess;
import com.cysaza.bianjixingpad.ui.activities.DisplaySettingActivity;

public class DisplaySettingView extends ImageButton {
	private float touchX;
	private float touchY;
	protected Rect bounds = null; 
	public Bitmap sourceBitmap = null;
	public Bitmap tabBitmap = null;
	public Bitmap dataBitmap = null;
	public Bitmap strokeBitmap = null;
	public Bitmap previewBitmap = null;

	/**
	 * Pixel size of the bitmaps, also used as the on-screen size, since onDraw and onTouchEvent
	 * center the image without scaling.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	private int rotation= 0;
	private byte mode = 0;
	private int brushSize = 0;
	/**
	 * Effect strength; every effect call adds 5 to it, so 0 still gives radius 5.
	 */
	private int intensity = 0;
	public int saturation = 0;
	public int brightness = 0;
	public int contrast = 0;
	/**
	 * Slider value with 50 as the neutral point, read by applyFilterWithDialog.
	 */
	public int progress=0;
	public int feather=0;
	
	/**
	 * ARGB colors whose red, green and blue channels are summed separately in
	 * applyFilterWithDialog.
	 */
	public int filterColor1=0;
	public int filterColor2=0;
	public int filterColor3=0;
	
	/**
	 * Set on the first in-image ACTION_DOWN so the undo and snapshot setup runs once; nothing in
	 * this class sets it back to false.
	 */
	public boolean touchStarted = false;
	
	private Context context;
	
	public DisplaySettingView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		initHandler();
	}
	public DisplaySettingView(Context c)
	{
		super(c);
		context =c;
		initHandler();
	}

	/**
	 * Rebuilds the gray preview: copies dataBitmap into strokeBitmap and previewBitmap (drawOnto
	 * takes source then target, as reset uses it), then runs grayScale on previewBitmap with a new
	 * 32-bit BmpImage of the bitmap size.
	 */
	private synchronized void refreshPreview() {
		BmpImage original = new BmpImage(bitmapWidth, bitmapHeight, 32);
		BitmapUtils.drawOnto(dataBitmap, strokeBitmap);
		BitmapUtils.drawOnto(dataBitmap, previewBitmap);
		ImageProcess.grayScale(previewBitmap, original);
	}
	/**
	 * Same as refreshPreview, but averages previewBitmap at intensity + 5, e.g. 23 after reset
	 * sets intensity to 18.
	 */
	private synchronized void refreshPreviewScaled() {
		BmpImage original = new BmpImage(bitmapWidth, bitmapHeight, 32);
		BitmapUtils.drawOnto(dataBitmap, strokeBitmap);
		BitmapUtils.drawOnto(dataBitmap, previewBitmap);
		ImageProcess.generateAverage(previewBitmap, original, intensity + 5);
	}
	/**
	 * Blur variant: gaussianBlur at intensity + 5 into previewBitmap; when scale is true,
	 * previewBitmap is then overwritten by drawBlurred's native fast blur of dataBitmap at the
	 * same radius.
	 */
	private synchronized void setEmptyDataSimple(boolean scale) {
		BmpImage original = new BmpImage(bitmapWidth, bitmapHeight, 32);
		BitmapUtils.drawOnto(dataBitmap, strokeBitmap);
		BitmapUtils.drawOnto(dataBitmap, previewBitmap);
		ImageProcess.gaussianBlur(previewBitmap, original, (float)(intensity+5));
		
		if(scale){
			drawBlurred(dataBitmap, previewBitmap, bitmapWidth, bitmapHeight, intensity+5);
		}
	}	
	
	/**
	 * Stamps a brush circle at a bitmap-space point; onTouchEvent passes the brush radius in the
	 * lumaConstant slot, and the bitmap size is appended for the native side.
	 */
	public int drawTransCircle(Bitmap target, Bitmap source, int lumaConstant, int centerX, int centerY)
	{
		return nativeDrawTransCircle(target, source, lumaConstant, centerX, centerY, bitmapWidth, bitmapHeight);
	}
	
	/**
	 * Returns a blurred copy that the caller must recycle, or null when radius is below 1; source
	 * itself is not blurred.
	 */
	public Bitmap blurBitmap(Bitmap source, int radius)
	{
		Bitmap copy = null;
		if(radius < 1) return null;

		copy = BitmapUtils.copyBitmap(source);
		nativeFastBlur(copy, copy.getWidth(), copy.getHeight(), radius);

		return copy;
	}
	
	/**
	 * After this onDraw draws nothing, and initBitmaps must run again before the other methods are
	 * used.
	 */
	public void recycleBitmaps() {
		bounds = null;
		BitmapUtils.recycleBitmap(sourceBitmap);
		sourceBitmap = null;
		BitmapUtils.recycleBitmap(tabBitmap);
		tabBitmap = null;
		BitmapUtils.recycleBitmap(dataBitmap);
		dataBitmap = null;
		BitmapUtils.recycleBitmap(strokeBitmap);
		strokeBitmap = null;
		BitmapUtils.recycleBitmap(previewBitmap);
		previewBitmap = null;
	}
	
	/**
	 * Only stores the values; the preview is not rebuilt until a redraw method or reset runs.
	 */
	public void setMode(byte option, int size, int intensity) {
		mode = option;
		brushSize = size; 
		this.intensity = intensity;
	}
	
	public void clearFilter(int power) {
		nativeClearFilter(dataBitmap, power, bitmapWidth, bitmapHeight);
	}
	/**
	 * Stores the intensity and rebuilds the preview only when state equals the current mode: modes
	 * 3-4 copy tabBitmap into previewBitmap and average it at intensity + 5, and modes 5-6 blur
	 * tabBitmap into previewBitmap only when flag is set (setIntensity passes true, reset passes
	 * false).
	 */
	public void applyIntensity(int value, int state, boolean flag) {
		intensity = value; 
		
		if(state == mode)
		{
			if(mode == 3 || mode == 4)
			{
		BmpImage original = new BmpImage(bitmapWidth, bitmapHeight, 32); 
		Canvas c = new Canvas(previewBitmap);
		c.drawBitmap(tabBitmap, 0, 0, new Paint());
		ImageProcess.generateAverage(previewBitmap, original, intensity + 5);
		invalidate();
			}
			else if((mode == 5 || mode == 6))
			{
				if(flag)
				{ 
					drawBlurred(tabBitmap, previewBitmap, bitmapWidth, bitmapHeight, intensity+5);
					invalidate();
				}
			}
		}
	}

	/**
	 * Does nothing for a null bitmap. Otherwise makes five copies of bmp and recycles bmp, so the
	 * caller must not use it afterwards; w and h should match its size, because native calls
	 * receive them as the pixel size.
	 */
	public void initBitmaps(Bitmap bmp, int w, int h, int r) {
		if(bmp!=null)
		{	
			bitmapWidth = w;
			bitmapHeight = h;
			rotation = r;
			sourceBitmap = BitmapUtils.copyBitmap(bmp);
			dataBitmap = BitmapUtils.copyBitmap(bmp);
			tabBitmap = BitmapUtils.copyBitmap(bmp);
			strokeBitmap = BitmapUtils.copyBitmap(bmp);
			previewBitmap = BitmapUtils.copyBitmap(bmp);
			BitmapUtils.recycleBitmap(bmp);
			bounds = new Rect(0,0,w,h);
		}
	}

	public void copyDataToTab() {
		BitmapUtils.drawOnto(dataBitmap, tabBitmap);
	}

	/**
	 * Draws a blurred temporary copy of source stretched to target's full size, then recycles the
	 * copy; radius must be at least 1, since blurBitmap returns null below that.
	 */
	public void drawBlurred(Bitmap source, Bitmap target, int width, int height, int radius) {
		Bitmap blurredMask = blurBitmap(source, radius);
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(blurredMask, new Rect(0, 0, blurredMask.getWidth(), blurredMask.getHeight()), new Rect(0, 0, target.getWidth(), target.getHeight()), new Paint());
		BitmapUtils.recycleBitmap(blurredMask);
	}

	/**
	 * True when the native call returns 0.
	 */
	public boolean saturate(int power) {
		return (nativeSaturate(dataBitmap, power, bitmapWidth, bitmapHeight) == 0);
	}

	/**
	 * Restores every working bitmap from sourceBitmap, empties the activity's undo list, sets
	 * brush size 50 and intensity 18, then rebuilds the preview for the current mode (modes 5-6
	 * without the extra fast blur) and redraws.
	 */
	public void reset() {
		BitmapUtils.drawOnto(sourceBitmap, dataBitmap);
		BitmapUtils.drawOnto(sourceBitmap, tabBitmap);
		BitmapUtils.drawOnto(sourceBitmap, strokeBitmap);
		BitmapUtils.drawOnto(sourceBitmap, previewBitmap);
		
		int size = ((DisplaySettingActivity)context).undoStates.size();
		// Removing index 0 size times empties the list.
		for(int l = 0; l < size; l++)
		{
			((DisplaySettingActivity)context).undoStates.remove(0);
		}
		
		setSize(50);
		applyIntensity(18, mode, false);
		
		switch(mode)
		{
		case 1: case 2:
			refreshPreview();
			break;
		case 3:
		case 4:
			refreshPreviewScaled();
			break;
		case 5:
		case 6:
			setEmptyDataSimple(false);
			default: break;
		}
		invalidate();
	}

	/**
	 * Synchronized public entry points that rebuild the preview for one mode group and schedule a
	 * redraw.
	 */
	public synchronized void redrawPreview() {
		refreshPreview();
		invalidate();
	}

	public synchronized void redrawScaled() {
		refreshPreviewScaled();
		invalidate();
	}

	public synchronized void redrawEmpty() {
		setEmptyDataSimple(true);
		invalidate();
	}

	public Handler handler;
	/**
	 * Both constructors call this, so handler is set once construction finishes.
	 */
	public void initHandler() {
		handler = new ViewRefreshHandler(this);
	}

	public Bitmap getData() {
		return dataBitmap;
	}
	
	public int getState()
	{
		return mode;
	}

	public Bitmap getTabData() {
		return tabBitmap;
	}
	/**
	 * Runs on the calling thread: the progress dialog is shown, then the native filter, the
	 * saturation and the progress step run here before the dialog is dismissed.
	 */
	public synchronized void applyFilterWithDialog() {	
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ProgressBar progressBar = new ProgressBar(context);
		dialog.setContentView(progressBar);
		dialog.setOnCancelListener(new DisplaySettingCancelListener(this));
		dialog.show();
		
		// Each sum covers three 0-255 channels, so it ranges 0 to 765; e.g. three pure reds give
		// red 765, green 0, blue 0.
		int color = Color.red(filterColor1) + Color.red(filterColor2) + Color.red(filterColor3);
		int color1 = Color.green(filterColor1) + Color.green(filterColor2) + Color.green(filterColor3);
		int color2 = Color.blue(filterColor1) + Color.blue(filterColor2) + Color.blue(filterColor3);
		
		nativeApplyFilter(dataBitmap, tabBitmap, contrast, brightness, saturation, color, color1, color2, feather, bitmapWidth, bitmapHeight);
		saturate(saturation);
		// 50 is neutral. Above it clearFilter gets 29 - (progress - 50) / 3, e.g. 80 gives 19 and
		// 100 gives 13; below it dataBitmap is replaced by a blur of radius 7 - progress / 7, e.g.
		// 0 gives 7 and 14 gives 5.
		if(progress==50)
		{
			dialog.dismiss();
		}
		else
		{
			if(progress>50)
			{
				clearFilter(29-((progress-50)/3));
			}
			else if(progress<50)
			{
				Bitmap blurredMask = blurBitmap(dataBitmap, (7-(progress/7)));
				BitmapUtils.drawOnto(blurredMask, dataBitmap);
				BitmapUtils.recycleBitmap(blurredMask);
			}
			dialog.dismiss();
		}

	}
	public native int nativeApplyFilter(Bitmap data, Bitmap tab, int contrast, int brightness, int saturation, int color1, int color2, int color3,  int alpha, int width, int height);
	public native int nativeClearFilter(Bitmap target, int pct, int width, int height);
	public native int nativeDrawTransCircle(Bitmap target, Bitmap source, int lumaConstant, int centerX, int centerY, int width, int height);
	public native int nativeFastBlur(Bitmap target, int width, int height, int radius);
	public native int nativeSaturate(Bitmap target, int percent, int width, int height);
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		if(dataBitmap != null) {

			int width = getWidth();
			int height = getHeight();

			// A rotated copy is made on every draw and recycled right after it is drawn.
			Matrix m = new Matrix();
			m.setRotate(rotation);

			Bitmap result = BitmapUtils.cropBitmap(dataBitmap, 0, 0, dataBitmap.getWidth(), dataBitmap.getHeight(), m, false);

			c.drawRGB(255, 255, 255);

			int currWidth = bitmapWidth;
			// For a quarter turn the width is scaled by height/width while the height stays
			// bitmapHeight, e.g. 400x300 becomes 300 / 400 * 300 = 225 wide by 300 high, keeping
			// the rotated aspect ratio.
			if(rotation == 90 || rotation == 270) {
				currWidth = (int) (bitmapHeight / ((float)bitmapWidth) * bitmapHeight);
			}
			// Centers the image, with >> 1 halving: a 1000-wide view and a 225-wide image give
			// left 387 and right 612.
			Rect dest = new Rect((width - currWidth) >> 1, (height - bitmapHeight) >> 1, (width + currWidth) >> 1, (height + bitmapHeight) >> 1);
			c.drawBitmap(result, new Rect(0, 0, result.getWidth(), result.getHeight()), dest, new Paint());
			BitmapUtils.recycleBitmap(result);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		
		if(mode == 0) {
			result = super.onTouchEvent(event);
			return result;
		}
		
		// On-screen rectangle of the unrotated image, matching onDraw's centering; touches outside
		// it paint nothing.
		int deltaX = (this.getWidth() - bitmapWidth) >> 1;
		int deltaY = (this.getHeight() - bitmapHeight) >> 1;

		int right = (this.getWidth() + bitmapWidth) >> 1;
		int bottom = (this.getHeight() + bitmapHeight) >> 1;

		float x = event.getX();
		float y = event.getY();
		
		if(x < deltaX || y < deltaY || x > right || y > bottom)
		{
			result = super.onTouchEvent(event);
			return result;
		}
		
		// First in-image press: empties the undo states, saves one fresh state, snapshots
		// dataBitmap into tabBitmap and resets the activity's sliders.
		if(touchStarted == false)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				MediaConfig.logError("FirstDown" ,"Touch");
				int size = ((DisplaySettingActivity)context).undoStates.size();
				for(int l = 0; l < size; l++)
				{
					((DisplaySettingActivity)context).undoStates.remove(0);
				}
				MediaConfig.logError("FirstDown Size" ,""+((DisplaySettingActivity)context).undoStates.size());
				((DisplaySettingActivity)context).saveUndoState();
				BitmapUtils.drawOnto(dataBitmap, tabBitmap);
				((DisplaySettingActivity)context).resetSliders();
				((DisplaySettingActivity)context).resetColorSliders();
				touchStarted = true;
			}
		}

		// Screen coordinates to bitmap coordinates.
		x -= deltaX;
		y -= deltaY;

		// 55 after reset, which sets brush size 50.
		int radius = brushSize + 5;

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((DisplaySettingActivity)context).strokeRecords.clear();
			// Odd modes copy from previewBitmap, even modes from strokeBitmap.
			if(mode == 1 || mode == 3 || mode == 5){
				drawTransCircle(dataBitmap, previewBitmap, radius, (int) x, (int) y);
			} else{
				drawTransCircle(dataBitmap, strokeBitmap, radius, (int) x, (int) y);
			}
			((DisplaySettingActivity)context).addStrokeRecord((int)x, (int)y, radius, mode);
			invalidate();

			touchX = x;
			touchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = x - touchX;
			float moveY = y - touchY;
			// Stamps are spaced about half a radius apart so the stroke has no gaps: radius 55 and
			// a 110-pixel move give count = 110 * 2 / 55 = 4 steps of 27.5 pixels.
			int count = (int) (((float) Math.sqrt(moveX * moveX + moveY * moveY) * 2.0f / (float) radius)); 
			float posX = touchX;
			float posY = touchY;
			if(count > 0) {

				moveX /= count;
				moveY /= count;

				for(int i = 0; i < count; i++) {
					posX += moveX;
					posY += moveY;
					if(mode == 1 || mode == 3 || mode == 5){
						drawTransCircle(dataBitmap, previewBitmap, radius, (int) posX, (int) posY);
					} else {
						drawTransCircle(dataBitmap, strokeBitmap, radius, (int) posX, (int) posY);
					}
					((DisplaySettingActivity)context).addStrokeRecord((int)posX, (int)posY, radius, mode);
				}

			}
			// If the steps did not land exactly on the touch point, including count 0 for short
			// moves, one more stamp is placed there.
			if(posX != x || posY != y){
				if(mode == 1 || mode == 3 || mode == 5){
					drawTransCircle(dataBitmap, previewBitmap, radius, (int) x, (int) y);
				} else {
					drawTransCircle(dataBitmap, strokeBitmap, radius, (int) x, (int) y);
				}
				((DisplaySettingActivity)context).addStrokeRecord((int)x, (int)y, radius, mode);
			}
			invalidate();

			// The next move interpolates from this point.
			touchX = x;
			touchY = y;

			break;
		}
		result = super.onTouchEvent(event);
		return result;
	}

	public void setIntensity(int value) {
		applyIntensity(value, mode, true);
	}
	public void setSize(int value) {
		brushSize = value; 
	}
	/**
	 * Overwrites every working bitmap except sourceBitmap, so reset still returns to the original
	 * image.
	 */
	public void setTabData(Bitmap data)
	{
		BitmapUtils.drawOnto(data, tabBitmap);
		BitmapUtils.drawOnto(data, dataBitmap);
		BitmapUtils.drawOnto(data, strokeBitmap);
		BitmapUtils.drawOnto(data, previewBitmap);
	}
}
