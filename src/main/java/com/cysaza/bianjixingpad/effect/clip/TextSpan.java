/*
 * One space-free run of glyphs on a line, as breakLine creates it, with bounds filled by
 * getSpanBounds.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.RectF;

public class TextSpan 
{
	public int startIndex;
    public int length;
    public int lineIndex;
    public RectF bounds;
    
    public TextSpan()
    {
    	this.startIndex = -1;
        this.length = 0;
        this.lineIndex = -1;
        this.bounds = new RectF(0, 0, 0, 0);
    }
}
