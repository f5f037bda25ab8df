/*
 * Holds one line's layout data: index, alignment, order, column, width, position and bounds.
 * measure stores the given width and passes the label, width and style flags to
 * EditorUtil.measureChar with a zero character and no path.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.RectF;

import com.cysaza.bianjixingpad.core.EditorUtil;

public class TextLine
{
  public int lineIndex= -1;
  public int align= 0;
  public int order= -1;
  public int columnIndex= 0;
  public int lineWidth= 0;
  
  public float posX= 0.0f;
  public float posY= 0.0f;
  public float boundsWidth= 0.0f;
  public float boundsHeight= 0.0f;
  public byte layoutMode= 1;
  
  public RectF bounds;
  
  public TextLine()
  {
    bounds= new RectF(0,0,0,0);
  }
  
  public void measure(byte flags, String label, int lineWidth, boolean bold, boolean italic, boolean underline)
  {
    this.lineWidth= lineWidth;
    float[] o= new float[5];
    EditorUtil.measureChar(flags, (char)0, (char)0, label, lineWidth, bold, italic, underline, o, null, true);
  }
}
