/*
 * Shows a default background bitmap stretched over the view and, above it, either the resource app
 * logo or a user-chosen image at logoRect with a white frame, and lets that logo be moved.
 * setupLogos must run first: it loads the bitmaps, resets alpha and hit state, takes bounds from
 * the layout params and places the logo. A move is one startDrag, which hit-tests the touch point,
 * saves undoRect and records the grab offset, followed by drag calls that shift logoRect. Every
 * change goes through setLogoRect, which stores the rect and invalidates so onDraw repaints.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.LogoManager;
import com.cysaza.bianjixingpad.core.BitmapUtils;

public class LogoEdit extends ImageButton {
	/**
	 * These match the values getAxis returns: 0 for pointers lined up vertically, 1 horizontally,
	 * 2 otherwise.
	 */
	public  static int AXIS_VERTICAL = 0;
	public  static int AXIS_HORIZONTAL = 1;
	public  static int AXIS_DIAGONAL = 2;
	
	public Bitmap defaultLogo;
	public Bitmap overlayBitmap;
	public Bitmap userLogo;
	public Bitmap appLogo;
	public Rect logoRect;
	/**
	 * Drawn as paint alpha 255 - alpha, so 0 shows the logo opaque and 255 hides it; setupLogos
	 * starts it at 255.
	 */
	public int alpha;

	public Rect bounds;
	public boolean useAppLogo;
	public Rect hitRect;
	public Point dragOffset;
	/**
	 * Result of hitTest at startDrag: -1 is a miss, 0 is inside logoRect and 9 is in the border
	 * band; drag moves the logo only when it is not -1.
	 */
	public int hitCode;
	public String logoPath;
	/**
	 * The logo rect before the last drag; undo puts it back.
	 */
	private Rect undoRect = null;
	
	private int lastX = 0;
	private int lastY = 0;
	private float startScale = 0;
	private float startDistance = 0;
	
	/**
	 * The white frame is drawn borderWidth outside logoRect and hitTest's border band is that
	 * wide; extraMargin works out to 4 - 3 = 1.
	 */
	int borderWidth = 3;
	int hitMargin = 4;
	int extraMargin = hitMargin - borderWidth;
	public Handler handler;
	
	
	public LogoEdit(Context context) {
		super(context);
		logoRect = new Rect();
		bounds = new Rect();
		hitRect = new Rect();
		dragOffset = new Point();
		logoPath = "";
		init();
	}
	
	public LogoEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		logoRect = new Rect();
		bounds = new Rect();
		hitRect = new Rect();
		dragOffset = new Point();
		logoPath = "";
		
		init();
	}

	/**
	 * Straight-line distance between pointers 0 and 1, so the event must carry at least two
	 * pointers.
	 */
	private float spanDistance(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * E.g. with logoRect (10,10,50,50), the point (8,30) misses the logo but lies in the band from
	 * 7 to 53, giving 9, while (5,30) gives -1.
	 */
	public int hitTest(Point location) {
		int logoX = logoRect.left;
		int logoY = logoRect.top;
		int logoWidth = logoRect.width();
		int logoHeight = logoRect.height();
		
		Rect rect = new Rect(logoX, logoY, logoX + logoWidth, logoY + logoHeight);
		if(rect.contains(location.x, location.y))
			return 0;
		
		// the logo rect grown by the border width on every side
		rect.left -= borderWidth;
		rect.top -= borderWidth;
		rect.right = rect.left + logoWidth + 2 * borderWidth;
		rect.bottom = rect.top + logoHeight + 2 * borderWidth;
		
		if(rect.contains(location.x, location.y))
			return 8 + 1;
		
		return -1;
	}
	

	/**
	 * Vertical when the vertical span is at least twice the horizontal one, horizontal for the
	 * reverse, diagonal between; e.g. spans 10 and 30 give 0, 30 and 10 give 1, 20 and 30 give 2.
	 */
	public int getAxis(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		float x0 = Math.abs(x);
		float y0 = Math.abs(y);
		
		if (x0 * 2 <= y0) {
			return 0; // vertical
		} else if (y0 * 2 <= x0) {
			return 1; // horizontal
		} else {
			return 2; // diagonal
		}
	}
	
	/**
	 * Recycles all four bitmaps and drops the rects and offset, so hitTest, startDrag and drag
	 * cannot run again until those fields are reassigned.
	 */
	public void releaseBitmaps() {
		BitmapUtils.recycleBitmap(defaultLogo);
		defaultLogo = null;
		BitmapUtils.recycleBitmap(overlayBitmap);
		overlayBitmap = null;
		BitmapUtils.recycleBitmap(userLogo);
		userLogo = null;
		BitmapUtils.recycleBitmap(appLogo);
		appLogo = null;
		
		logoRect = null;
		bounds = null;
		hitRect = null;
		dragOffset = null;
	}
	
	/**
	 * Passing the current rect back through setLogoRect only triggers a redraw with the new alpha.
	 */
	public void setAlphaValue(int value) {
		alpha = value;
		setLogoRect(logoRect);
	}
	
	public void startDrag(int id, Point location) {
		hitCode = hitTest(location);
		// Copied before any move so undo can restore the pre-drag position.
		undoRect = new Rect(logoRect);
		hitRect = new Rect(
			logoRect.left - borderWidth,
			logoRect.top - borderWidth,
			logoRect.right + borderWidth,
			logoRect.bottom + borderWidth);
		if (hitCode != -1) {
			// Adding borderWidth measures the offset from hitRect's corner, so drag can place
			// hitRect directly and trim the border off again.
			dragOffset.x = location.x - logoRect.left + borderWidth;
			dragOffset.y = location.y - logoRect.top + borderWidth;
		}
	}
	
    public void setLogoRect(Rect rect) {
        logoRect = rect;
        invalidate();
    }
	
	public void setUserLogo(String logoPath) {
		Bitmap logo = null;
		// An empty path leaves logo null, which clears the user logo; a null path would throw
		// here.
		if (!logoPath.isEmpty()) {
			int w = this.getWidth();
			int h = this.getHeight();
			// Before layout the view size is 0, so the decode falls back to the fixed arguments
			// 1280 and 0.
			if(w > 0 && h > 0)
				logo = BitmapUtils.decodeScaledFile(logoPath, w, h);
			else
				logo = BitmapUtils.decodeScaledFile(logoPath, 1280, 0);
		}
		this.logoPath = logoPath;
		BitmapUtils.recycleBitmap(userLogo);
		Rect r = logoRect;
		userLogo = logo;
		setLogoRect(r);
	}
	
	
	public void setUseAppLogo(boolean flag) {
        Rect r = logoRect;
		useAppLogo = flag;
		setLogoRect(r);
	}
	
    public void init() {
    	defaultLogo = null;
    	overlayBitmap = null;
    	userLogo = null;
        useAppLogo = false;
        handler = new LogoEditHandler(this);
    }
    
	 
	
	public void drag(int id, Point location) {
		if (hitCode != -1) {
			// right and bottom are set first because hitRect.width() and height() still use the
			// old left and top; e.g. logoRect (10,10,50,50) grabbed at (20,20) gives hitRect
			// (7,7,53,53) and offset (13,13), and a move to (30,25) gives hitRect (17,12,63,58)
			// and logoRect (20,15,60,55).
			hitRect.right = location.x - dragOffset.x + hitRect.width();
			hitRect.bottom = location.y - dragOffset.y + hitRect.height();
			hitRect.left = location.x - dragOffset.x;
			hitRect.top = location.y - dragOffset.y;
			Rect newRect = new Rect(hitRect.left + borderWidth, hitRect.top + borderWidth, hitRect.right - borderWidth, hitRect.bottom-borderWidth);
			setLogoRect(newRect);
		}	
	}
	
    public void setupLogos() {
        // recycleLogos frees the default, overlay and user bitmaps but not appLogo, which is
        // replaced below.
        recycleLogos();
        useAppLogo = false;
        alpha = 255;
        hitCode = -1;
       
    	// Needs layout params to be set; bounds are what layoutCorner scales against.
    	bounds = new Rect(0, 0, this.getLayoutParams().width, this.getLayoutParams().height);
    	defaultLogo = BitmapFactory.decodeResource(QditorActivity.appContext.getResources(), R.drawable.def_option_logo);
    	appLogo = BitmapUtils.decodeResource(QditorActivity.appContext.getResources(), R.drawable.keditor_logo);

    	setLogoRect(new Rect(10, 10, 50, 50));
    }
    

    
    public void recycleLogos()
    {
		BitmapUtils.recycleBitmap(defaultLogo);
		defaultLogo = null;
		BitmapUtils.recycleBitmap(overlayBitmap);
		overlayBitmap = null;
		BitmapUtils.recycleBitmap(userLogo);
		userLogo = null;
    }
    
    public void layoutCorner() {
    	float ratio = 0.09f;
    	float margin  = 0.97f;
    	// The logo's bottom-right corner sits at 97% of bounds, its height is 9% of the bounds
    	// height and its width is that times aspectRatio * 3/4; e.g. aspect ratio 1 and 800x600
    	// bounds give (722,528,776,582).
    	float left = margin - LogoManager.aspectRatio * ratio * 3 / 4;
    	float top = margin - ratio;
    	float right = margin;
    	float bottom = margin;
    	
        RectF r = new RectF(left, top, right, bottom);
        Rect newRect = new Rect((int)(r.left * bounds.width()), 
                         (int)(r.top * bounds.height()),
                         (int)(r.right * bounds.width()),
                         (int)(r.bottom * bounds.height()));
        // The position is only applied when a logo is on show.
        if (useAppLogo || userLogo != null)
            setLogoRect(newRect);
    }
    
    /**
     * Puts the logo back where it was before the last drag, or in the default corner when it
     * has not been dragged.
     */
    public void undo() {
        // undoRect is cleared after use, so a second undo moves the logo to the corner.
        if (undoRect != null) {
            setLogoRect(undoRect);
            undoRect = null;
        } else {
            layoutCorner();
        }
    }

    public void clearUserLogo() {
        BitmapUtils.recycleBitmap(userLogo);
        userLogo = null;
        setLogoRect(logoRect);
    }
    

    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (defaultLogo != null) {
    		Rect src = new Rect(0, 0, defaultLogo.getWidth(), defaultLogo.getHeight());
    		Rect dst = new Rect(0, 0, getWidth(), getHeight());
    		canvas.drawBitmap(defaultLogo, src, dst, new Paint());
    	}
    	
    	Bitmap logo = null;
        // useAppLogo picks the app logo even when a user logo is loaded.
        if (useAppLogo)
            logo = appLogo;
        else
            logo = userLogo;
        if (logo != null)
        {
            Rect pos_rect = new Rect(logoRect.left, logoRect.top, logoRect.right, logoRect.bottom);
            Paint paint = new Paint();
            paint.setAlpha(255 - alpha);
            Rect src_rect = new Rect(0, 0, logo.getWidth(), logo.getHeight());
            
            canvas.drawBitmap(logo, src_rect, pos_rect, paint);
		
			// w and h hold the right and bottom edges, not sizes; each frame line runs borderWidth
			// outside logoRect.
			int x = logoRect.left;
			int y = logoRect.top;
			int w = logoRect.right;
			int h = logoRect.bottom;
			
			int logoWidth = logoRect.width();
			int logoHeight = logoRect.height();
			
			Paint paint1 = new Paint();
			paint1.setColor(Color.WHITE);
			paint1.setStrokeWidth(borderWidth);
			
			canvas.drawLine(x - borderWidth, y - borderWidth, w + borderWidth, y - borderWidth, paint1);
			canvas.drawLine(w + borderWidth, y - borderWidth, w + borderWidth, h + borderWidth, paint1);
			canvas.drawLine(w + borderWidth, h + borderWidth, x - borderWidth, h + borderWidth, paint1);
			canvas.drawLine(x - borderWidth, h + borderWidth, x - borderWidth, y - borderWidth, paint1);
        }

    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
    }
	
}
