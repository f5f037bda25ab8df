package com.cysaza.bianjixingpad.ui.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws ClipAdapter.dragBitmap stretched over the dragged view, so a clip cell must have been
 * touched before the drag starts.
 */
class ClipDragShadow extends View.DragShadowBuilder {
    
	
    // The drag shadow image, defined as a drawable thing
    private static Drawable shadowDrawable;

    public ClipDragShadow(View view) {
        super(view);
        shadowDrawable = new BitmapDrawable();
    }
    
    /**
     * Draws the drag shadow in a Canvas that the system constructs from the
     * dimensions passed in onProvideShadowMetrics().
     */
    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.drawBitmap(ClipAdapter.dragBitmap, new Rect(0, 0, ClipAdapter.dragBitmap.getWidth(),
        			ClipAdapter.dragBitmap.getHeight()), new Rect(0, 0, getView().getWidth(), 
        					getView().getHeight()), new Paint());
        shadowDrawable.draw(canvas);
    }

    /**
     * Defines a callback that sets the dimensions of the drag shadow. These
     * dimensions are used to center the shadow in the drag point.
     * 
     */
    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        // Defines local variables
        int width, height;

        // Sets the width of the shadow to the width of the original View
        width = getView().getWidth();

        // Sets the height of the shadow to the height of the original View
        height = getView().getHeight();

        // Sets the size parameter's width and height values. These get back to
        // the system through the size parameter.
        shadowDrawable.setBounds(0, 0, width, height);
        // For a 150 by 125 cell the shadow is 150 by 125, and the touch point below is (75, 62).
        size.set(width, height);

        // Sets the touch point's position to be in the middle of the drag
        // shadow
        touch.set(width/2, height/2);

    }
	

}
