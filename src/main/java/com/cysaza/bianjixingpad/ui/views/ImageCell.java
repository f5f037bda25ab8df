/*
 * Pairs one clip with a bounds rectangle for a cell of ImageListLayout. release hands the clip to
 * EditorUtil.releaseClip and sets bounds to null, so bounds must not be read after a release.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.graphics.Rect;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;

/**
 * 
 * The class represents a cell in the ImageListLayout class.
 * 
 */
public class ImageCell{
    final ImageListLayout owner;
    public Clip effect;
    public Rect bounds;

    
    public ImageCell(ImageListLayout owner){
        this.owner = owner;
        this.effect = null;
        bounds = new Rect();
    }

    public void release() {
        EditorUtil.releaseClip(effect);
        bounds = null;
    }
}
