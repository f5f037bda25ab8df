/*
 * Abstract base for text clips that holds the shared label, font path, size, style flags, colours,
 * opacity and audio flag. Both constructors set identical defaults. copyFrom and transferXml
 * extend Clip's versions: the fields are written as attributes of a textclip element, with the
 * label as its text, and read back the same way. Subclasses supply drawFrame; TextBaseClip adds
 * its own element after this one.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Color;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaFiles;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class TextClip extends Clip
{//文本基类
  /**
   * Defaults to appear.mp3 under the effects assets folder. copyFrom copies it, but transferXml
   * neither writes nor reads it.
   */
  public String backgroundMusicPath = MediaFiles.effectsAssetsPath + "/" + "BackgroundMusic" + "/" + "appear.mp3";
  /**
   * Opacity and font size are longs and round-trip through Long.parseLong. The colours are packed
   * ARGB ints, saved as signed decimal text.
   */
  public long opacity;
  public long fontSize;
  
  public boolean isBold;
  public boolean isItalic;
  public boolean isUnderline;
  public boolean isAudio;
  
  public int textColor;
  public int shadowColor;
  public int strokeColor;
  public int fillColor;
  public String fontFamily;
  public int baseClipType;
  public int textEffectType;
  /**
   * Renders one frame into the cache at timeOffset from the clip start.
   */
  public abstract int drawFrame(FrameCache renderingCache, long timeOffset);
  /**
   * QditorActivity.appContext must be set before construction, because the default label comes
   * from its string resources.
   */
  public TextClip()
  {
    super(0L, 0L, 0L);
    opacity= 0xffL;
    fontSize= 36L;
    isBold= false;
    isItalic= false;
    isUnderline= false;
    textColor= Color.rgb(0, 0, 0);
    shadowColor= -1;
    strokeColor= -1;
    fillColor= 0xFF54C3F1;
    label= QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
    fontFamily= "/system/fonts/DroidSans.ttf";
    sourceLength= 3600000L;
    isAudio= false;
    textEffectType = 0;
  }
  
    /**
     * Applies the same defaults as the no-argument constructor, and also passes start, length and
     * default length to Clip and stores the given effect type.
     */
    public TextClip(long start, long length, long defaultLength, long effectType)
  {
    super(start, length, defaultLength);
    
    this.effectType = effectType;
    opacity= 0xffL;
    fontSize= 36L;
    isBold= false;
    isItalic= false;
    isUnderline= false;
    textColor= Color.rgb(0, 0, 0);
    shadowColor= -1;
    strokeColor= -1;
    fillColor= 0xFF54C3F1;
    label = QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
    fontFamily= "/system/fonts/DroidSans.ttf";
    sourceLength= 3600000L;
    isAudio= false;
    textEffectType = 0;
  }
  
  /**
   * Runs after Clip's own copy. Strings are shared by reference, and Java strings are immutable.
   * baseClipType is not copied here.
   */
  public void copyFrom(TextClip me)
  {
    super.copyFrom(me);
    this.opacity= me.opacity;
    this.fontSize= me.fontSize;
    this.isBold= me.isBold;
    this.isItalic= me.isItalic;
    this.isUnderline= me.isUnderline;
    this.textColor= me.textColor;
    this.shadowColor= me.shadowColor;
    this.strokeColor= me.strokeColor;
    this.fillColor= me.fillColor;
    this.label= me.label;
    this.fontFamily= me.fontFamily;
    this.isAudio= me.isAudio;
    this.textEffectType = me.textEffectType;
    this.backgroundMusicPath = me.backgroundMusicPath;
  }
    /**
     * Writes after Clip's data, in the order the read branch consumes it. Every attribute name
     * read below must match the one written here, including the mixed-case textEffectType.
     */
    @Override
    public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean writeMode) throws IOException
    {
      super.transferXml(serializer, parser, writeMode);
      
      if( writeMode )
      {
        serializer.startTag(null, "textclip");
        serializer.attribute(null, "opacity", String.valueOf(opacity));
        serializer.attribute(null, "fontsize", String.valueOf(fontSize));
        serializer.attribute(null, "isbold", String.valueOf(isBold));
        serializer.attribute(null, "isitalic", String.valueOf(isItalic));
        serializer.attribute(null, "isunderline", String.valueOf(isUnderline));       
        serializer.attribute(null, "textcolor", String.valueOf(textColor));
        serializer.attribute(null, "shadowcolor", String.valueOf(shadowColor));
        serializer.attribute(null, "strokecolor", String.valueOf(strokeColor));
        serializer.attribute(null, "fillcolor", String.valueOf(fillColor));
        serializer.attribute(null, "familyname", fontFamily);
        serializer.attribute(null, "textEffectType", String.valueOf(textEffectType));
        serializer.attribute(null, "isaudio", String.valueOf(isAudio));
        // The label goes in as element text, which XmlSerializer only accepts after all attribute
        // calls on the tag.
        serializer.text( label );
        serializer.endTag(null, "textclip");
      }
      else
      {
        // Scans siblings until it finds a textclip element or reaches the enclosing end tag,
        // skipping other elements whole. An absent attribute keeps the constructor default, and
        // any parse exception ends reading quietly with earlier fields already applied.
        try
        {
          while (parser.next() != XmlPullParser.END_TAG)
          {
            if( parser.getEventType() != XmlPullParser.START_TAG )continue;
            String name= parser.getName();
            if( !name.equals("textclip") )
            {
              EditorUtil.skipElement(parser);
              continue;
            }
            
            parser.require(XmlPullParser.START_TAG, null, "textclip");
            
            String value= parser.getAttributeValue(null, "opacity");          
            if( value!=null )
            {
              opacity= Long.parseLong(value);
            }
            value= parser.getAttributeValue(null, "fontsize");
            if( value!=null )
            {
              fontSize= Long.parseLong(value);
            }   
            value= parser.getAttributeValue(null, "isbold");          
            if( value!=null )
            {
              isBold= Boolean.parseBoolean(value);
            }
            value= parser.getAttributeValue(null, "isitalic");          
            if( value!=null )
            {
              isItalic= Boolean.parseBoolean(value);
            }
            value= parser.getAttributeValue(null, "isunderline");          
            if( value!=null )
            {
              isUnderline= Boolean.parseBoolean(value);
            }
            value= parser.getAttributeValue(null, "textcolor");          
            if( value!=null )
            {
              textColor= Integer.parseInt(value);
            }
            value= parser.getAttributeValue(null, "shadowcolor");          
            if( value!=null )
            {
              shadowColor= Integer.parseInt(value);
            }            
            value= parser.getAttributeValue(null, "strokecolor");          
            if( value!=null )
            {
              strokeColor= Integer.parseInt(value);
            }            
            value= parser.getAttributeValue(null, "fillcolor");          
            if( value!=null )
            {
              fillColor= Integer.parseInt(value);
            }      
            value= parser.getAttributeValue(null, "familyname");          
            if( value!=null )
            {
              fontFamily= value;
            }             
            value= parser.getAttributeValue(null, "textEffectType");          
            if( value!=null )
            {
              textEffectType= Integer.parseInt(value);
            }
            value= parser.getAttributeValue(null, "isaudio");          
            if( value!=null )
            {
              isAudio= Boolean.parseBoolean(value);
            }
            
            // Inside textclip, text events set the label and nested elements are skipped, leaving
            // the parser on textclip's end tag for the require below.
            while( parser.next()!=XmlPullParser.END_TAG )
            {
              int event= parser.getEventType();
              if( event!=XmlPullParser.START_TAG )
              {
                if( event==XmlPullParser.TEXT )
                {
                  String text= parser.getText();
                  if( text!=null )
                  {
                    label= text;
                  }
                }
                continue;
              }
              EditorUtil.skipElement(parser);
            }
            parser.require(XmlPullParser.END_TAG, null, "textclip");
            return;
          }          
        }
        catch (Exception e)
        {
          return;
        }
      }
    }
}
