/*
 * Gallery that dims every unselected child to 30% opacity and slows flings, vertical ones far more
 * than horizontal ones. Each constructor enables static transformations so the gallery calls
 * getChildStaticTransformation for each child. The rotation and zoom values are only stored and
 * returned here.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A simple carousel-style gallery wrapper.
 */
public class CoverFlow extends Gallery {
  private int maxRotationAngle = 30;
  private int maxZoom = -120;

  public CoverFlow(Context context) {
    super(context);
    setStaticTransformationsEnabled(true);
  }

  public CoverFlow(Context context, AttributeSet attrs) {
    super(context, attrs);
    setStaticTransformationsEnabled(true);
  }

  public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setStaticTransformationsEnabled(true);
  }

  /**
   * Returning false tells the gallery the Transformation was not used, so only the alpha change
   * takes effect.
   */
  @Override
  protected boolean getChildStaticTransformation(View child, Transformation t) {
	  // fade out every child except the selected one
	  if(child.isSelected()){
		  child.setAlpha(1.0f);
	  }else{
		  child.setAlpha(0.3f);
	  }

    return false;
  }

  public void setAnimationEnabled(boolean enabled){
  }

  public int getMaxRotationAngle() {
    return maxRotationAngle;
  }

  public int getMaxZoom() {
    return maxZoom;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Scales velocities before passing them on: a horizontal fling of 1500 px/s becomes 1000, and
    // a vertical one of 800 px/s becomes 100.
    return super.onFling(e1,e2,velocityX/1.5f,velocityY/8f);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }



  public void setMaxRotationAngle(int maxRotationAngle) {
    this.maxRotationAngle = maxRotationAngle;
  }

  public void setMaxZoom(int maxZoom) {
    this.maxZoom = maxZoom;
  }




}
