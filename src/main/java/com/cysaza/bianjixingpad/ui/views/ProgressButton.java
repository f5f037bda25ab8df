/*
 * Button whose background can be swapped for a progress drawable whose fill tracks progress
 * against max. setProgressDrawable rebuilds the given drawable: bitmap layers become rounded,
 * tiled shapes, and a layer list's layer with id android.R.id.progress is wrapped in a
 * left-anchored horizontal ClipDrawable. setProgress clamps the value and sets that layer's level.
 * setProgressMode swaps the background between the saved original and the progress drawable. Call
 * setProgressMax before setProgress, since values are clamped to max, which starts at 0.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * ProgressButton 是具有进度条的Button控件。
 * <p>
 * 该类使用 Drawable 作为进度条样式，当设置了进度条的最大值后，使用者可以控制进度条的当前值。
 * 该类提供的 progressMode 属性用于指定当前是否处于进度模式。
 */
public class ProgressButton extends Button {
	
	private Drawable progressDrawable;
	private Drawable backgroundDrawable;
	private Bitmap bitmap;
	private int progress = 0;
	private int max = 0;
	
	public boolean progressMode = false;
	
	public ProgressButton(Context context) {
		super(context);
		init(context);		
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Layer lists are rebuilt layer by layer, keeping each layer's id. Bitmap drawables become
	 * ShapeDrawables painted with a shader that repeats the bitmap across and clamps it down.
	 * Anything else is returned unchanged. A top-level drawable is never primary, so a plain
	 * bitmap passed to setProgressDrawable gets no clip.
	 */
	private Drawable createProgressDrawable(Drawable drawable, boolean primary) {
		
		if (drawable instanceof LayerDrawable) {
			
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int N = layerDrawable.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[N];
            
            for (int i = 0; i < N; i++) {
                int id = layerDrawable.getId(i);
                outDrawables[i] = createProgressDrawable(layerDrawable.getDrawable(i), id == android.R.id.progress);
            }
            
            LayerDrawable newBg = new LayerDrawable(outDrawables);

            for (int i = 0; i < N; i++) {
                newBg.setId(i, layerDrawable.getId(i));
            }

            return newBg;
			
		} else if (drawable instanceof BitmapDrawable) {
			
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        Bitmap tileBitmap = bitmapDrawable.getBitmap();
	        // Keeps the first bitmap met across all calls; later conversions do not replace it.
	        if (bitmap == null) {
	            bitmap = tileBitmap;
	        }

	        ShapeDrawable shapeDrawable = new ShapeDrawable(getDrawableShape());
	        BitmapShader bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
	        shapeDrawable.getPaint().setShader(bitmapShader);

	        return (primary) ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
	        
		} else {
			return drawable;
		}
	}
	
	/***  
     * 修改按钮进度条.  
     *   
     * @param progress 按钮进度值  
     */
    private synchronized void applyProgress(int progress) {
    	
    	//百份比
    	float ratio = 0;
    	//按钮进度显示
    	
    	ratio= (max > 0) ? ((float) progress / max) : 0;
            
        if (progressDrawable != null) {

        	// Only the progress-id layer of a layer list is leveled; if there is no such layer, or
        	// the drawable is not a layer list, the whole drawable gets the level.
        	Drawable dr = null;
        	if(progressDrawable instanceof LayerDrawable){
        		
        		dr = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
        	}
        	
            if (dr == null) {
                dr = progressDrawable;
            }
            
            // Levels run from 0 to 10000. With max 200 and progress 50, the ratio is 0.25 and the
            // level 2500, so a clipped layer shows its left quarter.
            dr.setLevel((int) (ratio * 10000));

        } else {
            invalidate();
        }

    }
	
    private void init(Context context) {
		
	}

	private Shape getDrawableShape() {
		
		// Eight values give an x and y radius of 5 for each of the four corners; null inset and
		// inner radii make a filled rounded rectangle.
		float radius = 5;
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };

		return new RoundRectShape(radii, null, null);
	}

	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		
		// Clamps to the range 0..max, so while max is still 0 every value becomes 0. An unchanged
		// value skips applyProgress.
		if(progress < 0) progress = 0;
		if(progress > max) progress = max;
		
		if (progress != this.progress) {
			this.progress = progress;			
			applyProgress(this.progress);
	    }
	}

	public void setProgressDrawable(Drawable d) {
		this.progressDrawable = d;
		if (d != null) {
			this.progressDrawable = createProgressDrawable(d, false);
		}
	}

	public void setProgressMax(int max) {
		this.max = max;
	}

	public void setProgressMode(boolean progressMode) {
		this.progressMode = progressMode;
		
		// The current background is saved before being replaced, so turning the mode off can
		// restore it; if the mode was never on, turning it off leaves the background alone.
		if(progressMode){
			this.backgroundDrawable = this.getBackground();
			this.setBackgroundDrawable(this.progressDrawable);
		}else if(this.backgroundDrawable != null){
			this.setBackgroundDrawable(this.backgroundDrawable);
		}
	}

	public void setProgressResource(int id)
    {
		// The loaded drawable goes through the same conversion as setProgressDrawable.
		Drawable drawable = getContext().getResources().getDrawable(id);
        setProgressDrawable(drawable);
    }
}
