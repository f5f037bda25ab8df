/*
 * Renders a text caption onto a frame bitmap using one of eight timed effects chosen by
 * effectType: static text, a left-to-right reveal, fades, a slide in from the right, a two-sided
 * fly-in, and per-character fade-out or shrink-in. drawFrame turns the normalized position into
 * pixels and fills a horizontal strip, taken from the glyph layout, behind the text. When the clip
 * is selected, drawFrame freezes time at a preview point and outlines the strip. The per-character
 * effects read glyphs from layout, which updateTextLayout rebuilds and loadThumbnail calls before
 * building a looping preview from numbered asset images. transferXml stores the position after the
 * inherited text attributes.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TextBaseClip extends TextClip
{
  /**
   * Per-frame display times in milliseconds for each base clip type's thumbnail animation.
   * loadThumbnail loads one numbered image per entry, so the array length is the frame count;
   * typingDurations, for example, loads images 1 to 3 at 1000 ms each.
   */
  private static final int[] basicDurations= {10000};
  private static final int[] typingDurations= {1000, 1000, 1000};
  private static final int[] appearDisappearDurations= {500,500,500,1000,500};
  private static final int[] appearanceDurations= {700,700,700,900};
  private static final int[] slideDurations= {300, 300, 300, 300, 900, 300, 300, 300};
  private static final int[] centerDurations= {180, 180, 180, 180, 180, 180, 180, 1200, 540};
  private static final int[] hourglassDurations= {600, 600, 600, 600, 600};
  private static final int[] xiushaoDurations= {230,230,230,230,230,230,230,230,230,230, 700};
  /**
   * Text anchor as a fraction of the frame, 0 to 1 on each axis. drawFrame multiplies it by the
   * frame size, so the default (0.5, 0.5) on a 1280x720 frame lands at pixel (640, 360).
   */
  public PointF position;
  
  /**
   * Scratch curves for effects 7 and 8: drawFrame replaces their keys each time before evaluating
   * them once per character.
   */
  private KeyframeCurve alphaCurve;
  private KeyframeCurve scaleCurve;
  /**
   * Glyph layout built by updateTextLayout; drawFrame reads its strip rect, bounds, lines and
   * chars.
   */
  public TextLayout layout;
  
  /**
   * Passes 0 as the effect type, so drawFrame takes its default branch and draws only the fill
   * strip. baseClipType stays 0, so loadThumbnail falls back to the basic assets. Unlike TextClip,
   * opacity starts at 0 and text colour at white.
   */
  public TextBaseClip()
  {
    super(0L, 0L, 0x33L, 0L);
    position= new PointF(0.5f, 0.5f);
    opacity= 0x00L;
    textColor= Color.rgb(255, 255, 255);
    alphaCurve= new KeyframeCurve();
    scaleCurve= new KeyframeCurve();
    layout= new TextLayout();
  }
  
  /**
   * clipType becomes both the effect type that drawFrame switches on and baseClipType, which picks
   * the thumbnail assets, so the two start out matching.
   */
  public TextBaseClip(long startTime, long duration, int clipType)
  {
    super(startTime, duration, 0x33L, clipType);
    position= new PointF(0.5f, 0.5f);
    baseClipType= clipType;
    opacity= 0x00L;
    textColor= Color.rgb(255, 255, 255);
    alphaCurve= new KeyframeCurve();
    scaleCurve= new KeyframeCurve();
    layout= new TextLayout();
  }
  
  /**
   * Forwards the rate to the layout; nothing is redrawn here.
   */
  public void updateSpacing(double spacingRate)
  {
    layout.scale(spacingRate);
  }
  
  /**
   * Ignores the clip's own position and reports the whole window as the drawing area by
   * overwriting rect in place.
   */
  @Override
  public void draw(Rect rect, int windowWidth, int windowHeight)
  {
    rect.left= 0;
    rect.right= windowWidth;
    rect.top= 0;
    rect.bottom= windowHeight;
  }

  /**
   * Copies the inherited text fields and the position values. The layout, both curves and
   * baseClipType keep this clip's own values, so updateTextLayout is needed before the
   * per-character effects reflect the copied label.
   */
  public void copyBaseClipFrom(TextBaseClip me) {
    super.copyFrom(me);
    
    // Values go into the existing PointF rather than sharing the source object, so later edits to
    // either clip stay separate.
    position.x = me.position.x;
    position.y = me.position.y;

  }
  

  
    /**
     * The inherited data is handled first so the textclip element comes before textbaseclip, the
     * same order the read branch consumes.
     */
    @Override
    public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean writeMode) throws IOException
    {
      super.transferXml(serializer, parser, writeMode);
      
      if (writeMode)
      {
        serializer.startTag(null, "textbaseclip");
        serializer.attribute(null, "xpos", String.valueOf(position.x));
        serializer.attribute(null, "ypos", String.valueOf(position.y));        
        serializer.endTag(null, "textbaseclip");
      }
      else
      {
        // Scans sibling elements, skipping any not named textbaseclip, until it finds one or
        // reaches the enclosing end tag. A missing attribute keeps the current coordinate, and any
        // exception, such as a malformed float, ends reading quietly with whatever was already
        // set.
        try
        {
          while (parser.next() != XmlPullParser.END_TAG)
          {
            if( parser.getEventType() != XmlPullParser.START_TAG )
            {
              continue;
            }
            String name= parser.getName();
            if( !name.equals("textbaseclip") )
            {
              EditorUtil.skipElement(parser);
              continue;
            }
            
            parser.require(XmlPullParser.START_TAG, null, "textbaseclip");
            
            String value= parser.getAttributeValue(null, "xpos");          
            if( value!=null )
            {
              position.x= Float.parseFloat(value);
            }
            value= parser.getAttributeValue(null, "ypos");
            if( value!=null )
            {
              position.y= Float.parseFloat(value);
            }
            
            // Consumes any child elements so the parser stops on textbaseclip's own end tag, which
            // the require below checks.
            while( parser.next()!=XmlPullParser.END_TAG )
            {
              if( parser.getEventType()!=XmlPullParser.START_TAG )continue;
              EditorUtil.skipElement(parser);
            }
            parser.require(XmlPullParser.END_TAG, null, "textbaseclip");
            return;
          }          
        }
        catch (Exception e)
        {
          return;
        }
      }
    }
  
  /**
   * Draws one frame into frameCache.bitmap at timeOffset, counted from the clip start in the same
   * units as duration. Every timed effect divides by duration, so duration must be nonzero. The
   * method returns 0 on every path.
   */
  @Override
  public int drawFrame(FrameCache frameCache, long timeOffset)
  {
    if(!pending)
    {
      markPending();      
    }
    // 选中时以固定的时间点预览效果
    if(visible)
    {
      // The preview time depends on the effect: the end, the midpoint or zero. At the midpoint,
      // effect 3 is in its full-opacity hold and effect 5 sits centred.
      switch((int)this.effectType)
      {
      case 1:
        timeOffset = this.duration;
        break;
      case 2://逐个显示
        timeOffset = this.duration;
        break;
      case 3://淡入淡出
        timeOffset = this.duration >> 1;
        break;
      case 4://逐渐出现
        timeOffset = this.duration;
        break;
      case 5://飞入飞出
        timeOffset = this.duration >> 1;
        break;
      case 6:
        timeOffset = this.duration >> 1;
        break;
      case 7:
        timeOffset = 0;
        break;
      case 8:
        timeOffset = this.duration;
        break;
      default://
        break;
      }
    }
    Canvas canvas = new Canvas(frameCache.bitmap);
    // The pixel anchor used by every drawStyledText call and as the centre of the per-character
    // layouts.
    Point posPixel= new Point((int)(this.position.x* frameCache.frameWidth),
        (int)(this.position.y* frameCache.frameHeight ));
    Rect textRect = new Rect();
    // Only this rect's width is used, by effects 5 and 6, so a slide can start and end fully
    // off-frame.
    textRect = EditorUtil.measureText(canvas, this.label,
        this.fontFamily, this.isBold, this.isItalic,this.isUnderline,this.fontSize,true);
    // Despite its name, this holds the frame width; the slide effects use it and its half as their
    // horizontal range.
    int textHeight = frameCache.frameWidth;
    
    // The strip is sized against the whole frame, then moved to the left edge and centred
    // vertically on the anchor. A 100 px strip with anchor y 360 spans 310 to 410.
    RectF rectfire= this.layout.getStripRect( new RectF(0, 0, frameCache.frameWidth, frameCache.frameHeight ));
    
    float texheigh= posPixel.y - rectfire.height() / 2;
    
    rectfire.offsetTo(0,texheigh);      

    EditorUtil.fillRect(canvas, rectfire, fillColor , opacity);
    
    // Selection outline: the strip inset by 3 px on each side and spanning EditorUtil.designWidth
    // rather than the frame width. It is drawn only when visible.
    Rect rt= new Rect( 3, 3 + (int)Math.ceil(rectfire.top), EditorUtil.designWidth - 3, (int)Math.floor(rectfire.bottom) - 3 );
    switch((int)this.effectType)
    
    {
    case 1:
      
      EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, posPixel,
          textColor, strokeColor, shadowColor, -1, opacity, (long)255,true);
      break;
    case 2: // 从左到右逐个显示
    {
      // The number of characters shown grows linearly with time, plus one, and is capped at the
      // label length. A 10-character label over 2000 at time 500 shows 10*500/2000 + 1 = 3
      // characters, and time 0 already shows one.
      int strLen = (int)((int)(this.label.length() * timeOffset) / this.duration + 1);
      if(strLen >= this.label.length())
        strLen = this.label.length();
      String tempLabel = this.label.substring(0, strLen);
      EditorUtil.drawStyledText(canvas, tempLabel, fontFamily, isBold, isItalic, isUnderline, 3,
          fontSize, posPixel, textColor, strokeColor, shadowColor, -1,
          opacity, (long) 255,true);
    }
    break;
    case 3: // 淡入后逐出
    {
      // Maps time onto 0..768 in thirds: the first third rises to 255, the middle third is held at
      // 255, and the last third falls as 768 minus the value. With duration 3000, time 500 gives
      // 128, time 1500 gives 255 and time 2500 gives 768-640 = 128.
      long opacityN = (timeOffset * 256 * 3) / this.duration;
      if(opacityN > 2 * 256)
        opacityN = (3 * 256) - opacityN;
      else if(opacityN >= 256){
        opacityN =  255;
      }
      
      EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3,fontSize, posPixel,
          textColor, strokeColor, shadowColor, -1,  opacity, opacityN,true);
    }
    break;
    case 4: // 逐渐出现
    {
      // Linear ramp from 0 at the clip start to 255 at its end.
      long opacityN = (timeOffset * 255) / this.duration;
      EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3,fontSize, posPixel,
          textColor, strokeColor, shadowColor, -1, opacity,opacityN,true);
    }
    break;
    case 5: // 飞入飞出
    {
      // Time is rescaled to 0..2800, and the >>10 makes each slide take 1024 units. Below 1024 the
      // text moves from W+width to W/2; from 1024 to 1776 it holds at W/2; it then moves on to
      // -width by 2800, where W is the frame width. With W 1280 and width 200, it starts at 1480,
      // holds at 640 and ends at -200.
      long times = (timeOffset * 2800) / this.duration;
      
      if(times < 1024){
        int vertc = (int)(times * ((textHeight >> 1) + textRect.width()) >> 10);
        posPixel.x= textHeight + textRect.width() - vertc;
      }
      else if(times < 1776){
        posPixel.x= textHeight >> 1;
      }
      else{
        posPixel.x= (textHeight >> 1) - (int)((times - 1776) * ((textHeight >> 1) + textRect.width()) >> 10);
      }      
      EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3,fontSize, posPixel,
          textColor, strokeColor, shadowColor, -1, opacity, (long) 255,true);
    }
    break;
    case 6:   // 从两侧飞入，居中后淡出
    {
      // Uses the same timing as effect 5, but the incoming phase draws two half-alpha copies. One
      // enters from the right and a mirrored one starts at -width; both reach W/2 at 1024, where
      // they overlap.
      long times = (timeOffset * 2800) / this.duration;
      if(times < 1024){
        int vertc = (int)(times * ((textHeight >> 1) + textRect.width()) >> 10);
        posPixel.x= textHeight  + textRect.width() - vertc;
        EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3,fontSize, posPixel,
            textColor, strokeColor, shadowColor, -1, opacity, (long) 128,true);
        posPixel.x= -textRect.width() + vertc;

        EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3,fontSize, posPixel,
            textColor, strokeColor, shadowColor, -1, opacity, (long) 128,true);
      }
      else{
              // Holds at 255 until 1800, then (2800-times)*255/1000 runs from 255 down to 0.
              int textAlpha = times < 1800? 255: (int)((2800 - times) * 255 / 1000);
              posPixel.x= textHeight >> 1;
              EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3,fontSize, posPixel,
                      textColor, strokeColor, shadowColor, -1, opacity, (long) textAlpha,true);
            }
    }
    break;
    case 7: // 逐字淡出
    {
      // Keys fade from 1.0 to 0.0 over the first half, given as fractions; scale is then called
      // with duration and 255.
      double[] ctimes= {0.0, 0.5};
      double[] cvalues= {1.0, 0.0};
      
      alphaCurve.setData(ctimes, cvalues, cvalues.length);
      alphaCurve.scale(this.duration, 255.0);
       
      
      // Character starts are spread evenly so the last one begins at half the duration. Duration
      // 4000 with 5 characters gives a step of 500 and starts at 0, 500, 1000, 1500 and 2000; a
      // single character gets step 0.
      double interval= 0.5 * (double)this.duration;
      
      
      int charCount= layout.chars.size();
      double ti= charCount > 1 ? interval / (double)(charCount - 1) : 0.0;
      double currentTime= 0.0;
      for (int i= 0; i < charCount; i++)
      {
        // The curve is read at the time since this character's own start, so each character runs
        // the same fade shifted by its start time.
        float alpha= (float)alphaCurve.valueAt( timeOffset - currentTime);
        currentTime+= ti;
        
        TextGlyph glyph= layout.chars.get(i);
        TextLine line= layout.lines.get(glyph.charIndex);
        
        // Each glyph gets its own saved transform: the anchor, minus half the layout bounds to
        // centre the block, plus the line offset and the glyph offset. restore undoes it before
        // the next character.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.translate( posPixel.x, posPixel.y);
        
        canvas.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
        
        canvas.translate( layout.getLineX(line), layout.getLineY(line) );
        
        canvas.translate( glyph.bounds.left, glyph.bounds.top );
        
        EditorUtil.drawStyledText(canvas, glyph, new PointF(0,0), textColor, strokeColor, shadowColor, (long)alpha, true);
        
        canvas.restore();
        
      }
    }
    break;
    case 8: // 逐字缩小淡入
    {
      int n= layout.chars.size(); 
      // An empty layout has nothing to draw, and the division by n below would fail.
      if( n==0 )break;
      
      // Each character's animation lasts duration/n, divided as integers before conversion to
      // double.
      double interval= this.duration/n;
      {
      // Scale shrinks from 2.5 to 1.0 and alpha rises from 0 to 255 over one character's interval.
      double[] ctimes= {0.0, interval};
      double[] cvalues= {2.5, 1.0};
      scaleCurve.setData(ctimes, cvalues, cvalues.length);
      }
      {
      double[] ctimes= {0.0, interval};
      double[] cvalues= {0.0, 255.0};
      alphaCurve.setData(ctimes, cvalues, cvalues.length);
      }
      
      int charCount= layout.chars.size();
      // Starts are spaced so the last character begins at duration minus interval and finishes
      // exactly at duration. Duration 3000 with 3 characters gives interval 1000, step 1000 and
      // starts at 0, 1000 and 2000.
      double ti= charCount > 1 ? ((double)this.duration - interval) / (double)(charCount - 1) : 0.0;
      double currentTime= 0.0;
      for (int i= 0; i < charCount; i++)
      {
        // Characters whose start is later than timeOffset are not drawn yet, but the start time
        // still advances so later characters keep their slots.
        if( timeOffset<currentTime )
        {        
          currentTime+= ti;
          continue;
        }
        float scale= (float)scaleCurve.valueAt( timeOffset - currentTime );
        float alpha= (float)alphaCurve.valueAt( timeOffset - currentTime );
        
        currentTime+= ti;
                
        TextGlyph glyph= layout.chars.get(i);
        TextLine line= layout.lines.get(glyph.charIndex);
        
        
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.translate( posPixel.x, posPixel.y );
        
        canvas.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
        
        canvas.translate( layout.getLineX(line), layout.getLineY(line) );
        
        canvas.translate( glyph.bounds.left, glyph.bounds.top );
        
        
        // Moving to the glyph centre before scaling, and back afterwards, makes the shrink happen
        // about the centre rather than the top-left corner.
        canvas.translate( glyph.bounds.width()/2, glyph.bounds.height()/2 );
        canvas.scale( scale, scale );
        canvas.translate( -glyph.bounds.width()/2, -glyph.bounds.height()/2 );
        
        EditorUtil.drawStyledText(canvas, glyph, new PointF(0,0), textColor, strokeColor, shadowColor, (long)alpha, true);
        canvas.restore();
        
      }
      
      
    }
    break;
    default: 
    break;
      
    }   
    // When selected, the outline grows by 2 px on every side and is stroked 2 px wide around the
    // strip.
    if( visible )
    {
      rt.left   = rt.left - 2;
      rt.top    = rt.top - 2;
      rt.right  = rt.right + 2;
      rt.bottom = rt.bottom + 2;
      Paint paint = new Paint(); 
      paint.setColor(0xff88f088);
      paint.setStyle(Paint.Style.STROKE); 
      paint.setStrokeWidth( 2 ); 
        canvas.drawRect(rt, paint); 
    }
    return 0;

  }
  
  /**
   * Rebuilds the glyph layout first. Then, if showThumbnail is set, it assembles a looping
   * AnimationDrawable from numbered images in the asset folder chosen by baseClipType.
   */
  @Override
  public void loadThumbnail()
  {
    super.loadThumbnail();
    updateTextLayout();
    
    int[] durations= {50000};
    
    if( showThumbnail )
    {
      animation= new AnimationDrawable();
      
      String dir;
      int[] frameDurations= null;
      // Unknown types, including 0 from the default constructor, fall back to the basic folder and
      // its single 10000 ms frame.
      switch(baseClipType)
      {
      case 1: dir= "EffectAnimation/TextClip/BaseClips/1_basic"; frameDurations= basicDurations; break;
      case 2: dir= "EffectAnimation/TextClip/BaseClips/2_typing"; frameDurations= typingDurations; break;
      case 3: dir= "EffectAnimation/TextClip/BaseClips/3_appear_disappear"; frameDurations= appearDisappearDurations; break;
      case 4: dir= "EffectAnimation/TextClip/BaseClips/4_appearance"; frameDurations= appearanceDurations; break;
      case 5: dir= "EffectAnimation/TextClip/BaseClips/5_xiangzuo"; frameDurations= slideDurations; break;
      case 6: dir= "EffectAnimation/TextClip/BaseClips/6_juzhong"; frameDurations= centerDurations; break;
      case 7: dir= "EffectAnimation/TextClip/BaseClips/7_juzixiaoshi"; frameDurations= hourglassDurations; break;
      case 8: dir= "EffectAnimation/TextClip/BaseClips/8_xiushaojinru"; frameDurations= xiushaoDurations; break;
      default: dir= "EffectAnimation/TextClip/BaseClips/1_basic"; frameDurations= basicDurations; break;
      }
      String suffix = MediaConfig.imageSuffixes[0];
      // File names are the 1-based frame number plus the first configured image suffix; frame 2 of
      // type 2 is 2_typing/2 plus that suffix, under effectsAssetsPath.
      String textBaseClipFileNameFormat= dir + "/" +"%d"+ suffix;
      for(int i = 1; i <= frameDurations.length; i++)
      {      
      String textBaseClipFileName= String.format(textBaseClipFileNameFormat, i);
      String textBaseClipFilePath= MediaFiles.effectsAssetsPath + "/"+ textBaseClipFileName;   
      // The frame count and each frame's time come from the same array, so an added image needs a
      // matching entry there.
      animation.addFrame( Drawable.createFromPath(textBaseClipFilePath), frameDurations[i-1] );   
      }
      
      animation.setOneShot(false);   
    }
  }

  /**
   * Afterwards position is null. drawFrame, copyBaseClipFrom and transferXml all read it, so
   * position has to be reassigned before any of them is called again.
   */
  @Override
  public void dispose()
  {
    super.dispose();
    position= null;
  }
  
  /**
   * Forwards only when not already pending, and returns 0 whatever the parent reports.
   */
  @Override
  public long markPending()
  {
    if(!pending)
    {
      super.markPending();
    }
    return 0;
  }  

  @Override
  public void clearPending()
  {
    super.clearPending(); 
  }
  
  /**
   * drawFrame reads the layout for its strip and for effects 7 and 8, so call this after changing
   * the label or font. An empty label clears the layout, which makes effect 8 draw nothing.
   */
  public void updateTextLayout()
  {
    byte flags= EditorUtil.byteFlag( (byte) 1 );
    
    if( label.isEmpty() )
    {
      layout.clear();
    }
    else
    {
      layout.setText(label, (byte) 1, flags, fontFamily, (int)fontSize, isBold, isItalic, isUnderline);
    }
    
  }

  /**
   * dispose leaves position null here as well; opacity is zeroed after the pending mark is
   * cleared.
   */
  public void resetState() {
    dispose();
    clearPending();
    opacity = 0;
  }

}
