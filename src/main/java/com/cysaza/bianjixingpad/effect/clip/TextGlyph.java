/*
 * Holds one laid-out character: its style, metrics, bounds and outline path, filled in by measure
 * through EditorUtil.measureChar.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Path;
import android.graphics.RectF;

import com.cysaza.bianjixingpad.core.EditorUtil;

public class TextGlyph
{
  public String text;
  public char character;
  public int sourceIndex= -1;
  public int style= 0;
  public boolean bold= false;
  public boolean italic= false;
  public boolean underline= false;
  
  public int lineIndex= -1;
  public int charIndex= -1;    
  
  public float advance= 0.0f;
  public float ascent= 0.0f;
  public float descent= 0.0f;
  
  public RectF bounds;
  public Path path;
  
  public TextGlyph()
  {
    bounds= new RectF(0,0,0,0);
    path= new Path();    
  }
  
  /**
   * Despite the names, text stores the font family and style stores the font size. The previous
   * character is passed only when lastGlyph matches in family, size and flags; the family is
   * compared by reference. The five outputs become advance, ascent, descent and the width and
   * height of bounds, which is anchored at 0,0.
   */
  public void measure(byte flags, String fontFamily, int fontSize, boolean bold, boolean italic, boolean underline, char lastCharacter, TextGlyph lastGlyph)
  {
    text= fontFamily;
    style= fontSize;
    this.bold= bold;
    this.italic= italic;
    this.underline= underline;
    
    char lastChar= 0;
    if( lastGlyph!=null &&
        text==lastGlyph.text &&
        style==lastGlyph.style &&
        this.bold==lastGlyph.bold &&
        this.italic==lastGlyph.italic &&
        this.underline==lastGlyph.underline )
    {
      lastChar= lastGlyph.character;
    }
    float[] o= new float[5];
    EditorUtil.measureChar(flags, this.character, lastChar, fontFamily, fontSize, bold, italic, underline, o, path, true);
    advance= o[0];
    ascent= o[1];
    descent= o[2];
    bounds.set(0, 0, o[3], o[4]);
  }
}
