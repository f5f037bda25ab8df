/*
 * Renders an animated title string into a FrameCache bitmap and persists its style. renderFrame
 * fills the frame with fillColor, then picks an animation by effectType from 1 to 7: fade in, fade
 * in-hold-out, typing, a leftward scroll, two half-transparent copies meeting in the middle, a
 * per-character slide-in, and flip in, hold, flip out. Effects 6 and 7 draw glyph by glyph from
 * the TextLayout built by updateLayout, which this code calls from loadThumbnail, and they reuse
 * three KeyframeCurve fields whose data is reset on every frame. draw reports the area the text
 * covers, transferXml reads and writes the style as attributes with the label as element text, and
 * loadThumbnail builds a looping preview animation from numbered image assets.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

// Title effect

public class TitleOpeningClip extends EffectClip {

	/**
	 * Font size used for drawing and layout; stored as a long but narrowed to int when passed to
	 * TextLayout.setText.
	 */
	public long fontSize;
	public boolean bold;
    public boolean italic;
    public boolean underline;

    public int color;
    public int shadowColor;
    public int strokeColor;
    /**
     * Opaque background colour: renderFrame and renderPreview paint the whole frame with it before
     * drawing text, and effect 5 also passes it to one of its moving copies.
     */
    public int fillColor;
    
    public String familyName;
    
    /**
     * Text position as fractions of the frame size; the default (0.5, 0.5) puts the anchor at the
     * frame centre.
     */
    public PointF anchor = new PointF(.5f, .5f);
    
    /**
     * Per-glyph layout of label, rebuilt by updateLayout; effects 6 and 7 read its bounds, lines
     * and chars instead of drawing the label as one string.
     */
    public TextLayout layout;
    
	/**
	 * Curves shared by the per-glyph effects; each use calls setData and scale first, so no value
	 * carries over from an earlier frame. alphaInterpolator holds a horizontal offset in pixels,
	 * not an opacity.
	 */
	private KeyframeCurve offsetInterpolator;
	private KeyframeCurve alphaInterpolator;
	private KeyframeCurve positionInterpolator;
	
	/**
	 * Display time in milliseconds for each thumbnail frame; each array's length is the number of
	 * numbered images loaded from that effect's folder, so adding an image means adding a
	 * duration.
	 */
	private static final int[] frameDurationsAppearDisappear = {
		900 , 700 , 700 , 700
	};
	private static final int[] frameDurationsAppearance = {
		450 , 450 , 450 , 750 , 450 , 450
	};
	private static final int[] frameDurationsTyping = {
		1000 , 1000 , 1000
	};
	private static final int[] frameDurationsLeftward = {
		375 , 375 , 375 , 375 , 375 , 375 , 375 , 375
	};
	private static final int[] frameDurationsXiangliangzhe = {
		300 , 300 , 300 , 300 , 900 , 300 , 300 , 300
	};
	private static final int[] frameDurationsYoufeiru = {
		300 , 300 , 300 , 300 , 300 , 300 , 300 , 900
	};
	private static final int[] frameDurationsFanrufanchu = {
		180 , 180 , 180 , 180 , 180 , 180 , 180 , 480,
		180 , 180 , 180 , 180 , 180 , 180 , 180
	};
	
	/**
	 * Starts at effect type 21, which falls to the default case everywhere: renderFrame draws only
	 * the background, draw leaves the rect alone, and loadThumbnail shows the basic text-clip
	 * image.
	 */
	public TitleOpeningClip() {
		super(0, 0, 21);
		effectType = 21;
		fontSize = 36;
		bold = false;
		italic = false;
		underline = false;
		// Reads the default label through QditorActivity.appContext, so that context must be set
		// before any clip is constructed.
		label = QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
		fillColor = Color.rgb(0, 0, 0);
		color = Color.rgb(255, 255, 255);
		shadowColor = Color.WHITE;
		strokeColor = Color.WHITE;
		familyName = "/system/fonts/DroidSans.ttf";
		sourceLength = 600000;
		layout = new TextLayout();
		offsetInterpolator = new KeyframeCurve();
		alphaInterpolator = new KeyframeCurve();
		positionInterpolator = new KeyframeCurve();
	}
	
	/**
	 * Same defaults as the no-argument constructor, except effectType comes from the caller and
	 * selects the animation; the super call still receives 21 as its third argument.
	 */
	public TitleOpeningClip(long start, long end, int effectType) {
		super(start, end, 21);
		this.effectType = effectType;
		fontSize = 36;
		bold = false;
		italic = false;
		underline = false;
		label = QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
		fillColor = Color.rgb(0, 0, 0);
		color = Color.rgb(255, 255, 255);
		shadowColor = Color.WHITE;
		strokeColor = Color.WHITE;
		familyName = "/system/fonts/DroidSans.ttf";
		sourceLength = 600000;
		layout = new TextLayout();
		offsetInterpolator = new KeyframeCurve();
		alphaInterpolator = new KeyframeCurve();
		positionInterpolator = new KeyframeCurve();
	}
	
	/**
	 * Draws a still, fully opaque frame of the title at its anchor over the fillColor background,
	 * with no time-based animation; always returns 0.
	 */
	public long renderPreview(FrameCache frameCache) {
		if (!loaded) markPending();
		
        Canvas c = new Canvas(frameCache.bitmap);
		// anchor is a fraction applied to the frame size: anchor.x 0.5 with frameWidth 1280 gives
		// org.x 640.
		Point org = new Point(
				(int)(anchor.x * frameCache.frameWidth),
				(int)(anchor.y * frameCache.frameHeight));
		
    	Paint paint = new Paint();
    	paint.setColor(EditorUtil.colorWithAlpha(fillColor, 0xFF));
		c.drawRect(new Rect(0, 0, frameCache.frameWidth, frameCache.frameHeight),
				paint);
		
		EditorUtil.drawStyledText(c, label, this.familyName, bold, italic, underline, 3, fontSize, org,
				color, strokeColor, shadowColor,  Color.WHITE, 0xFF, 0xFF, true);

		return 0;		
	}

	/**
	 * Draws the title as it looks at a timeline timestamp: returns -1 without touching the bitmap
	 * when the clip is inactive, otherwise redraws the whole frame and returns 0. Progress is
	 * clipTimestamp, the time since startTime, measured against duration.
	 */
	@Override
	public long renderFrame(FrameCache frameCache, long timestamp,
			int surfaceNumber, boolean isFromUI) {
		
		if (!isActiveAt(timestamp))
			return -1;
		
		if (!loaded) markPending();
		
        // Draws directly into frameCache.bitmap; the full-frame fill below overwrites whatever it
        // held before.
        Canvas c = new Canvas(frameCache.bitmap);
        
		long clipTimestamp = timestamp - this.startTime;
		// Bounds of the whole label in the current style; effects 4 and 5 use its width to start
		// and end the text fully outside the frame.
		Rect b = EditorUtil.measureText(c, label, familyName, bold, italic, underline, fontSize, true);

		// Anchor
		Point org = new Point(
				(int)(anchor.x * frameCache.frameWidth),
				(int)(anchor.y * frameCache.frameHeight));

    	Paint paint = new Paint();
    	paint.setColor(EditorUtil.colorWithAlpha(fillColor, 0xFF));
		c.drawRect(new Rect(0, 0, frameCache.frameWidth, frameCache.frameHeight),
				paint);
		
		int width = frameCache.frameWidth, height = frameCache.frameHeight;
		long lifetime = duration;
		TextLayout layout = this.layout;
		
		switch ((int)effectType) {
		// Fade in: alpha rises linearly from 0 to 255 over the duration; with duration 2000 and
		// clipTimestamp 1000, alpha is 127.
		case 1:
		{
			long alpha = (clipTimestamp * 0xFF) / duration;
			EditorUtil.drawStyledText(c, label, this.familyName, bold, italic, underline, 3, fontSize, org,
					color, strokeColor, shadowColor, Color.WHITE, 0xFF, alpha, true);
			break;
		}
		// Fade in, hold, fade out: time maps onto 0..767, the first third used as alpha, the
		// middle third held at 255 and the last third mirrored down to 0. With duration 3000 and
		// clipTimestamp 2500, alpha is 2500 * 768 / 3000 = 640, which becomes 767 - 640 = 127.
		case 2:
		{
			int alphaScale = 0x100 * 3;
			long alpha = ((clipTimestamp * alphaScale) / duration);
			if (alpha >= 0x200) {
				alpha = alphaScale - 1 - alpha;
			} else if (alpha >= 0x100) {
				alpha = 0xFF;
			}
			EditorUtil.drawStyledText(c, label, this.familyName, bold, italic, underline, 3, fontSize, org,
					color, strokeColor, shadowColor, Color.WHITE, 0xFF, alpha, true);
			break;
		}
		// Typing: characters appear at an even rate, so the whole label shows by 75% of the
		// duration. Java evaluates 2000 * clipTimestamp / duration first; with duration 4000,
		// clipTimestamp 1000 and a 6-character label this gives 500 * 6 / 1500 = 2 characters, and
		// at clipTimestamp 3000 all 6.
		case 3:
		{
			int count = (int)(2000 * clipTimestamp / duration * label.length()) / 1500;
			// After 75% of the duration the formula passes the label length, so this clamp keeps
			// substring within range.
			if (count > label.length()) count = label.length();
			String str = label.substring(0, count);
			EditorUtil.drawStyledText(c, str, this.familyName, bold, italic, underline, 3, fontSize, org,
					color, strokeColor, shadowColor, Color.WHITE, 0xFF, 0xFF, true);
			break;
		}
		// Leftward scroll: t runs from 0 to 2000 and moves org.x from frame width plus text width,
		// just off the right edge, to minus the text width, off the left edge. With width 1280 and
		// text width 200, t = 1000 gives 1480 - 1000 * 1680 / 2000 = 640, the centre.
		case 4:
		{
			long t = 2000 * clipTimestamp / duration;
			org.x = (int)(width + b.width() -
					t * (width + b.width()*2) / 2000);
			EditorUtil.drawStyledText(c, label, this.familyName, bold, italic, underline, 3, fontSize, org,
					color, strokeColor, shadowColor, Color.WHITE, 0xFF, 0xFF, true);
			break;
		}
		// Two copies converge, hold, then part: t runs from 0 to 2800 and rises to 1024 while they
		// move in. It is held at 1024 between 1024 and 1776, then 2800 - t falls back to 0, so the
		// move plays in reverse.
		case 5:
		{
			long t = 2800 * clipTimestamp / duration;
			if (t >= 1776) {
				t = 2800 - t;
			} else if (t >= 1024) {
				t = 1024;
			}
			if (t < 1024) {
				// offset is t/1024 of the way from off-screen to the centre (>> 10 divides by
				// 1024); with width 1280, text width 200 and t 512 it is 512 * 840 >> 10 = 420,
				// putting the right copy at 1060 and the left copy at 220.
				int offset = (int)((t * ((width >> 1) + b.width())) >> 10);
				org.x = width + b.width() - offset;
				// Both moving copies are drawn at alpha 0x80; this one passes fillColor where the
				// other passes white.
				EditorUtil.drawStyledText(c, label, this.familyName, bold, italic, underline, 3, fontSize, org,
						color, strokeColor, shadowColor, fillColor, 0xFF, 0x80, true);
				org.x = -b.width() + offset;
				EditorUtil.drawStyledText(c, label, this.familyName, bold, italic, underline, 3, fontSize, org,
						color, strokeColor, shadowColor, Color.WHITE, 0xFF, 0x80, true);
			} else {
				// Once t reaches 1024 the copies meet at width / 2, whatever anchor.x is, so one
				// opaque copy replaces the two half-transparent ones.
				org.x = (width >> 1);
				EditorUtil.drawStyledText(c, label, this.familyName, bold, italic, underline, 3, fontSize, org,
						color, strokeColor, shadowColor, fillColor, 0xFF, 0xFF, true);
			}
			break;
		}
		// Characters slide in one after another from the right, each lowering offsetX from startX
		// to 0. startX is half of layout width plus frame width, which with a centred anchor puts
		// the text's left edge on the frame's right edge.
		case 6:
		{
			 double startX = (layout.bounds.width() + width) / 2.0f;
			 int charNums = layout.chars.size();
			 float offsetX = 0.0f;
			 double startCharTime = 0.0;
			 // Delay between the start of consecutive characters
			 double endCharTime = charNums > 1 ? lifetime*(0.25-0.06) / (charNums-1) : 0.0;

			 // Keyframes at fractions 0, 0.06 and 1.0, scaled by lifetime, land each character
			 // within 6% of the lifetime after its own start, and the last one starts at 19% (0.25
			 // - 0.06). With lifetime 3000 and 5 characters the stagger is 142.5, so the last
			 // character starts at 570 and settles by 750; a single character gets no stagger, so
			 // charNums - 1 is never a zero divisor.
			 double[] startTimes = {0.0, 0.06, 1.0};
			 double[] startsStartX = {startX, 0.0,0.0};
			 offsetInterpolator.setData(startTimes, startsStartX, startsStartX.length);
			 offsetInterpolator.scale(lifetime, 1.0);

			 for (int i=0;i< charNums;i++) {
			     // A character whose start time hasn't come is not drawn at all, but startCharTime
			     // still advances past it.
			     if (clipTimestamp >= startCharTime) {
			    	 offsetX = (float)offsetInterpolator.valueAt(clipTimestamp - startCharTime);
			         TextGlyph g = layout.chars.get(i);
			         TextLine line = layout.lines.get(g.charIndex);
			         
			         // save/restore around each glyph keeps its translations from adding onto the
			         // next glyph's.
			         c.save(Canvas.MATRIX_SAVE_FLAG |
			         		Canvas.CLIP_SAVE_FLAG | 
			         		Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
			         		Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
			         		Canvas.CLIP_TO_LAYER_SAVE_FLAG);

			 		 // Translation chain: the anchor, then back by half the layout bounds to
			 		 // centre the text, then the slide offset, then the glyph's line position and
			 		 // its own position.
			 		 c.translate(org.x, org.y);
			 		 c.translate(-layout.bounds.width()/2.0f, -layout.bounds.height()/2.0f);
			 		 
			 		 c.translate(offsetX, 0.0f);
			 		 
			 		 c.translate(layout.getLineX(line), layout.getLineY(line));	// X/Y coordinates for line
			         c.translate(g.bounds.left, g.bounds.top); // X/Y coordinates for non-normalized glyph
			         EditorUtil.drawStyledText(c, g, new PointF(0, 0), this.color, this.strokeColor, this.shadowColor, 255, true);
			         c.restore();
			     }
			     startCharTime += endCharTime;
			 }
			 break;
		}
		// Flips in for the first 40% of the lifetime, holds until 60%, then flips out over the
		// remaining 40%. Flip-out time counts from secondTime and reuses firstTime as its span,
		// since both are 0.4 of the lifetime. Every helper call here passes angle 0, so their
		// rotate calls leave the canvas unchanged.
		case 7:
		{
			 // fVTotalWidth, where drawFlipIn starts its sweep, lies half the frame's spare width
			 // left of the layout box, which is the frame's left edge when the anchor is centred;
			 // fVTotalHight, passed to drawFlipOut, is half the frame plus half the layout width.
			 double fVTotalWidth = -(width-layout.bounds.width())/2.0f;
			 double fVTotalHight = width/2+layout.bounds.width()/2.0f;

			 long firstTime = (long)(lifetime * 0.4);
			 long secondTime= (long)(lifetime * 0.6);

			 // There is no save/restore here: the two translate calls after the branch undo these,
			 // which relies on each helper leaving the matrix as it found it. drawRotatedText does
			 // so only because its angle is 0.
			 c.translate(org.x, org.y);
			 c.translate(-layout.bounds.width()/2.0f, -layout.bounds.height()/2.0f);

			 if (clipTimestamp < firstTime) {
			     double Angle = 0.0;
			     drawFlipIn(c, firstTime, clipTimestamp, fVTotalWidth, Angle);
			 } else if(clipTimestamp < secondTime) {
			     float Angle = 0.0f;
			     drawRotatedText(c, Angle);
			 } else {
			      double angle = 0.0;
			      long time = clipTimestamp - secondTime;
			     drawFlipOut(c, firstTime, time, fVTotalHight, angle);
			 }
			 c.translate(layout.bounds.width()/2.0f, layout.bounds.height()/2.0f);
			 c.translate(-org.x, -org.y);
			 break;
		}
		default:
			break;
		}
			
		return 0;
	}

	//角度旋转
	public void drawRotatedText(Canvas c, float angle)
	{
	    // Draws every glyph at its layout position after rotating the canvas by -angle about the
	    // layout centre; the rotation is applied outside any save/restore, so it stays on the
	    // canvas after return.
	    TextLayout layout = this.layout;
	    c.translate(layout.bounds.width()/2f, layout.bounds.height()/2f);		// translate around center for rotation only
	    c.rotate(-angle);
	    c.translate(-layout.bounds.width()/2f, -layout.bounds.height()/2f);	// untranslate

	    int n = layout.chars.size();
	    for (int i=0;i<n;i++) {
	        TextGlyph g = layout.chars.get(i);
	        TextLine line = layout.lines.get(g.charIndex);
	        c.save(Canvas.MATRIX_SAVE_FLAG |
	        		Canvas.CLIP_SAVE_FLAG | 
	        		Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
	        		Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
	        		Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	        c.translate(layout.getLineX(line), layout.getLineY(line));	// X/Y coordinates for line
	        c.translate(g.bounds.left, g.bounds.top); // X/Y coordinates for non-normalized glyph
	        EditorUtil.drawStyledText(c, g, new PointF(0, 0), color, strokeColor, shadowColor, 255, true);
	        c.restore();
	    }
	}
	
	
	/**
	 * Flip-in over totalTime: positionInterpolator sweeps a front from fVTotalWidth to 1.5 times
	 * the layout width. Each glyph is drawn half-size and mirrored around the front until the
	 * front passes it, then drawn flat, offset right by alphaX, which goes from the layout width
	 * to 0 between fractions 1 - percent and 1. With layout width 400 and fVTotalWidth -440, the
	 * sweep runs from -440 to 600 and percent is 400 / 1040, about 0.38.
	 */
	public void drawFlipIn(Canvas c, long totalTime, long curTime, double fVTotalWidth, double angle)
	{
	    double initXValue = fVTotalWidth;
	    TextLayout textLayout = this.layout;
	    double endXValue = textLayout.bounds.width() + textLayout.bounds.width()*0.5f;
	    double first = textLayout.bounds.width();
	    double percent = Math.abs(0-first)/Math.abs(endXValue-initXValue);
	    double initSecondValue=0.0, endSecondValue=first;

	    double[] positionTimes ={0.0, 1.0};
	    double[] xposArgs={initXValue,endXValue};

	     double[] alphaTimes={1.0-percent, 1.0};//百分比
	     double[] alphaArgs={endSecondValue,initSecondValue};

	     positionInterpolator.setData(positionTimes, xposArgs, xposArgs.length);
	     positionInterpolator.scale(totalTime, 1.0);

	     alphaInterpolator.setData(alphaTimes, alphaArgs, alphaArgs.length);
	     alphaInterpolator.scale(totalTime, 1.0);

	     int n = textLayout.chars.size();
	     // Glyphs are drawn last to first, so earlier characters paint over later ones where they
	     // overlap.
	     for (int i=n-1;i>=0;i--) {
	         TextGlyph g = textLayout.chars.get(i);
	         TextLine line = textLayout.lines.get(g.charIndex);
	         
	         c.save(Canvas.MATRIX_SAVE_FLAG |
	         		Canvas.CLIP_SAVE_FLAG | 
	         		Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
	         		Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
	         		Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	         
	         double scaleRate = 0.5;  //the size of scale
	         double positionX = positionInterpolator.valueAt(curTime);
	         double rise = 0.5f;
	         // With x as line x plus glyph left, a glyph stays in the flipping state while
	         // positionX - x/2 is at most x + alphaX, that is until the front has moved past 1.5x
	         // plus the current offset.
	         double endRise = positionX - (layout.getLineX(line) +g.bounds.left)*rise;
	         double alphaX = alphaInterpolator.valueAt(curTime);
	         if (endRise <= layout.getLineX(line) +g.bounds.left+alphaX) {   //开始翻转
	            // Flip state: scale the layout to half size around (positionX, layout mid-height)
	            // and mirror it horizontally. Each glyph is then mirrored again about its own
	            // centre, so its letter reads normally while its place in the row is reversed.
	            c.translate((float)positionX-layout.bounds.width(), 0.0f);
	            c.translate(layout.bounds.width(), layout.bounds.height()/2.0f);
	            c.scale((float)scaleRate, (float)scaleRate);
	            c.translate(-layout.bounds.width()/2.0f, -layout.bounds.height()/2.0f);

	            c.scale(-1.0f, 1.0f);
	            c.rotate(-(float)angle);  //逆时针
	            c.translate(layout.bounds.width()/2.0f, layout.bounds.height()/2.0f);
	            c.translate(-layout.bounds.width(),-layout.bounds.height()/2.0f);

	            c.translate(layout.getLineX(line), layout.getLineY(line));	// X/Y coordinates for line
	            c.translate(g.bounds.left, g.bounds.top); // X/Y coordinates for non-normalized glyph

	            c.translate(g.bounds.width()/2.0f, g.bounds.height()/2.0f);
	            c.scale(-1.0f, 1.0f);
	            c.rotate(-(float)(angle*2.0f));// 逆时针
	            c.translate(-g.bounds.width()/2.0f, -g.bounds.height()/2.0f);

	         } else {
	            // Settled state: the glyph sits at its normal layout place, shifted right by
	            // alphaX.
	            c.translate((float)alphaX, 0.0f);
	            c.translate(layout.bounds.width()/2.0f, layout.bounds.height()/2.0f);
	            c.rotate(-(float)angle);
	            c.translate(-layout.bounds.width()/2.0f, -layout.bounds.height()/2.0f);

	            c.translate(layout.getLineX(line), layout.getLineY(line));	// X/Y coordinates for line
	            c.translate(g.bounds.left, g.bounds.top); // X/Y coordinates for non-normalized glyph
	         }

	         EditorUtil.drawStyledText(c, g, new PointF(0, 0), color, strokeColor, shadowColor, 255, true);
	         c.restore();
	     }
	}

	/**
	 * Flip-out: the front sweeps from 0 to half the layout width plus the fVTotalWidth argument,
	 * while alphaX moves glyphs from 0 to minus the layout width over the first percent of
	 * totalTime. Glyphs are drawn first to last and switch to the half-size mirrored state once
	 * the front passes their right edge. With frame width 1280 and layout width 400, the sweep
	 * ends at 200 + 840 = 1040 and percent is 400 / 1040, about 0.38.
	 */
	public void drawFlipOut(Canvas c, long totalTime, long curTime, double fVTotalWidth, double angle)
	{
	    double initXValue = 0.0;
	    TextLayout textLayout = this.layout;
	    double endXValue = textLayout.bounds.width()*0.5f + fVTotalWidth;
	    double first = 0.0;
	    double end = -textLayout.bounds.width();
	    double percent = Math.abs(end-first)/Math.abs(endXValue-first);
	    double initSecondValue=first, endSecondValue=end;

	    double[] positionTimes ={0, 1};
	    double[] xposArgs={initXValue,endXValue};

	     double[] alphaTimes={first, percent};
	     double[] alphaArgs={initSecondValue,endSecondValue};

	     positionInterpolator.setData(positionTimes, xposArgs, xposArgs.length);
	     positionInterpolator.scale(totalTime, 1.0);

	     alphaInterpolator.setData(alphaTimes, alphaArgs, alphaArgs.length);
	     alphaInterpolator.scale(totalTime, 1.0);
	     int n = textLayout.chars.size();
	     for (int i=0;i<n;i++) {
	         TextGlyph g = textLayout.chars.get(i);
	         TextLine line = textLayout.lines.get(g.charIndex);
	         
	         c.save(Canvas.MATRIX_SAVE_FLAG |
	         		Canvas.CLIP_SAVE_FLAG | 
	         		Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
	         		Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
	         		Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	         
	         double scaleRate = 0.5;  //the size of scale
	         double positionX = positionInterpolator.valueAt(curTime);
	         double rise = 0.5f;
	         // This test allows for the glyph's own width and the half-size scale: the glyph flips
	         // once positionX - x/2 - width/2 exceeds x + alphaX + width, with x as line x plus
	         // glyph left.
	         double endRise = positionX - (layout.getLineX(line) +g.bounds.left)*rise
	                         - g.bounds.width() * (1.0f -scaleRate);
	         double alphaX = alphaInterpolator.valueAt(curTime);
	         if (layout.getLineX(line) +alphaX+g.bounds.left+g.bounds.width() < endRise) {
	            c.translate((float)positionX-layout.bounds.width(), 0.0f);
	            c.translate(layout.bounds.width(), layout.bounds.height()/2.0f);
	            c.scale((float)scaleRate, (float)scaleRate);
	            c.translate(-layout.bounds.width()/2.0f, -layout.bounds.height()/2.0f);

	            c.scale(-1.0f, 1.0f);

	            c.rotate(-(float)angle);
	            c.translate(layout.bounds.width()/2.0f, layout.bounds.height()/2.0f);
	            c.translate(-layout.bounds.width(),-layout.bounds.height()/2.0f);

	            c.translate(layout.getLineX(line), layout.getLineY(line));	// X/Y coordinates for line
	            c.translate(g.bounds.left, g.bounds.top); // X/Y coordinates for non-normalized glyph

	            c.translate(g.bounds.width()/2.0f, g.bounds.height()/2.0f);
	            c.scale(-1.0f, 1.0f);
	            c.rotate(-(float)(angle*2.0f));
	            c.translate(-g.bounds.width()/2.0f, -g.bounds.height()/2.0f);
	         } else {
	            c.translate((float)alphaX, 0.0f);

	            c.translate(layout.bounds.width()/2.0f, layout.bounds.height()/2.0f);
	            c.rotate(-(float)angle);
	            c.translate(-layout.bounds.width()/2.0f, -layout.bounds.height()/2.0f);

	            c.translate(layout.getLineX(line), layout.getLineY(line));	// X/Y coordinates for line
	            c.translate(g.bounds.left, g.bounds.top); // X/Y coordinates for non-normalized glyph
	         }

	         EditorUtil.drawStyledText(c, g, new PointF(0, 0), color, strokeColor, shadowColor, 255, true);
	         c.restore();
	     }
	}
	
	@Override
	public void onRotationChanged(int surfaceNumber) {
	}

	@Override
	public void updateFrame() {
	}

	/**
	 * For effects 1 to 5, sets rect to the area the text covers at the given output size, centred
	 * on the anchor scaled to that size; for other types, including 6 and 7, rect is left as
	 * passed in.
	 */
	@Override
	public void draw(Rect rect, int width, int height) {
	    Point org = new Point((int)(anchor.x*width), (int)(anchor.y*height));
		switch ((int)effectType) {
		case 1:
		{
            rect.set(EditorUtil.computeTextBounds(label, familyName, bold, italic, underline, 3, fontSize, org, color, strokeColor, shadowColor,  Color.WHITE, 0xFF, 0xFF, true));
			break;
		}
		case 2:
		{
            rect.set(EditorUtil.computeTextBounds(label, familyName, bold, italic, underline, 3, fontSize, org, color, strokeColor, shadowColor,  Color.WHITE, 0xFF, 0xFF, true));
			break;
		}
		case 3:
		{
            rect.set(EditorUtil.computeTextBounds(label, familyName, bold, italic, underline, 3, fontSize, org, color, strokeColor, shadowColor,  Color.WHITE, 0xFF, 0xFF, true));
			break;
		}
		case 4:
		{
            Rect bounds = EditorUtil.computeTextBounds(label, familyName, bold, italic, underline, 3, fontSize, org, color, strokeColor, shadowColor,  Color.WHITE, 0xFF, 0xFF, true);
			// Effect 4 moves the text across the frame, so its area spans the full width while
			// keeping the text's vertical extent.
			bounds.left = 0;
			bounds.right = width;
			rect.set(bounds);
			break;
		}
		case 5:
		{
            Rect bounds = EditorUtil.computeTextBounds(label, familyName, bold, italic, underline, 3, fontSize, org, color, strokeColor, shadowColor,  Color.WHITE, 0xFF, 0xFF, true);
			// Effect 5's copies travel in from both sides, so its area also spans the full width.
			bounds.left = 0;
			bounds.right = width;
			rect.set(bounds);
			break;
		}
		default:
			break;
		}
	}


	/**
	 * Copies style, label and anchor. The anchor values go into this clip's own PointF, so the two
	 * clips don't share it. layout is not copied, so it matches the new label only after
	 * updateLayout runs.
	 */
	public void copyFrom(TitleOpeningClip other) {
		super.copyFrom(other);
		
		fontSize = other.fontSize;
		bold = other.bold;
		italic = other.italic;
		underline = other.underline;
		color = other.color;
		shadowColor = other.shadowColor;
		strokeColor = other.strokeColor;
		fillColor = other.fillColor;
		label = other.label;
		familyName = other.familyName;
		anchor.x = other.anchor.x;
		anchor.y = other.anchor.y;
	}

	/**
	 * Saving writes a titleopeningclip element after the superclass data, with style attributes
	 * and the label as its text. Colours are written as signed decimal ints, so opaque white is
	 * stored as -1, which Integer.parseInt reads back.
	 */
	@Override
	public void transferXml(XmlSerializer serializer, XmlPullParser parser,
			boolean saving) throws IOException {
		super.transferXml(serializer, parser, saving);
		if (saving) {
			serializer.startTag(null, "titleopeningclip");
			serializer.attribute(null, "fontsize", String.valueOf(fontSize));
			serializer.attribute(null, "isbold", String.valueOf(bold));
			serializer.attribute(null, "isitalic", String.valueOf(italic));
			serializer.attribute(null, "isunderline", String.valueOf(underline));
			serializer.attribute(null, "textcolor", String.valueOf(color));
			serializer.attribute(null, "shadowcolor", String.valueOf(shadowColor));
			serializer.attribute(null, "strokecolor", String.valueOf(strokeColor));
			serializer.attribute(null, "fillcolor", String.valueOf(fillColor));
			serializer.attribute(null, "familyname", familyName);
			serializer.attribute(null, "xpos", String.valueOf(anchor.x));
			serializer.attribute(null, "ypos", String.valueOf(anchor.y));
			serializer.text(label);
			serializer.endTag(null, "titleopeningclip");
		} else {
			// Loading walks the current element's children until its end tag, reads the first
			// titleopeningclip found and returns, skipping any other child element. Missing
			// attributes keep their current values, and any exception ends loading with the values
			// read so far.
			try {
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					if (parser.getName().equals("titleopeningclip")) {
						parser.require(XmlPullParser.START_TAG, null, "titleopeningclip");
						String value = parser.getAttributeValue(null, "fontsize");
						if (value != null) fontSize = Long.parseLong(value);
						value = parser.getAttributeValue(null, "isbold");
						if (value != null) bold = Boolean.parseBoolean(value);
						value = parser.getAttributeValue(null, "isitalic");
						if (value != null) italic = Boolean.parseBoolean(value);
						value = parser.getAttributeValue(null, "isunderline");
						if (value != null) underline = Boolean.parseBoolean(value);
						value = parser.getAttributeValue(null, "textcolor");
						if (value != null) color = Integer.parseInt(value);
						value = parser.getAttributeValue(null, "shadowcolor");
						if (value != null) shadowColor = Integer.parseInt(value);
						value = parser.getAttributeValue(null, "strokecolor");
						if (value != null) strokeColor = Integer.parseInt(value);
						value = parser.getAttributeValue(null, "fillcolor");
						if (value != null) fillColor = Integer.parseInt(value);
						value = parser.getAttributeValue(null, "familyname");
						if (value != null) familyName = value;
						value = parser.getAttributeValue(null, "xpos");
						if (value != null) anchor.x = Float.parseFloat(value);
						value = parser.getAttributeValue(null, "ypos");
						if (value != null) anchor.y = Float.parseFloat(value);

						// Text content holds the label, nested tags are skipped
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								if (parser.getEventType() == XmlPullParser.TEXT) {
									String text = parser.getText();
									// Each text event replaces label, so when nested tags split
									// the text only the last piece is kept.
									if (text != null) label = text;
								}
								continue;
							}
							EditorUtil.skipElement(parser);
						}
						// Checks that the parser stopped on this element's own end tag before
						// returning.
						parser.require(XmlPullParser.END_TAG, null, "titleopeningclip");
						return;
					}
					EditorUtil.skipElement(parser);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Seeking does nothing for this clip and always returns 0.
	 */
	@Override
	public long seek(long timelineTimestamp, int surfaceNumber) {
		return 0;
	}

	/**
	 * Drops the label, font path and anchor before Clip's own cleanup; rendering, draw and
	 * updateLayout read these, so they must be set again before the clip is drawn.
	 */
	@Override
	public void dispose() {
		label = null;
		familyName = null;
		anchor = null;
		super.dispose();
	}

	/**
	 * Forwards to the superclass only while the clip is not loaded; always returns 0.
	 */
	@Override
	public long markPending() {
		if (!loaded) {
			super.markPending();
		}
		return 0;
	}

	@Override
	public void clearPending() {
		super.clearPending();
	}

	/**
	 * Rebuilds layout from the current label, font and style flags, or clears it for an empty
	 * label; the per-glyph effects see a changed label or style only after this runs, as it does
	 * in loadThumbnail.
	 */
	public void updateLayout() {
		byte options = EditorUtil.byteFlag((byte) 1);
		if (label.isEmpty()) {
            layout.clear();
        }
        else {
            layout.setText(label, (byte) 1, options, familyName,(int) fontSize, bold, italic, underline);
        }
	}

	public void refresh() {
		dispose();
		clearPending();
	}
	
	/**
	 * After Clip's thumbnail work, rebuilds the text layout. If showThumbnail is set, it then
	 * builds a looping AnimationDrawable from this effectType's images. Types without their own
	 * folder use the basic text-clip images with a single 50000 ms frame.
	 */
	@Override
	public void loadThumbnail() {
		super.loadThumbnail();

		updateLayout();

		if (showThumbnail) {
			String pathPrefix = "";
	    	int[] frameDurations = {50000};
	    	
			animation = new AnimationDrawable();

			switch ((int)effectType) {
			case 1:
			{
				pathPrefix = "EffectAnimation/TitleClip/OpeningClips/2_appearence";
				frameDurations = frameDurationsAppearance;
				break;
			}
			case 2:
			{
				pathPrefix = "EffectAnimation/TitleClip/OpeningClips/1_appear_disappear";
				frameDurations = frameDurationsAppearDisappear;
				break;
			}
			case 3:
			{
				pathPrefix = "EffectAnimation/TitleClip/OpeningClips/3_typing";
				frameDurations = frameDurationsTyping;
				break;
			}
			case 4:
			{
				pathPrefix = "EffectAnimation/TitleClip/OpeningClips/4_leftward";
				frameDurations = frameDurationsLeftward;
				break;
			}
			case 5:
			{
				pathPrefix = "EffectAnimation/TitleClip/OpeningClips/5_xiangliangzhe";
				frameDurations = frameDurationsXiangliangzhe;
				break;
			}
			case 6:
			{
				pathPrefix = "EffectAnimation/TitleClip/OpeningClips/6_youfeiru";
				frameDurations = frameDurationsYoufeiru;
				break;
			}
			case 7:
			{
				pathPrefix = "EffectAnimation/TitleClip/OpeningClips/7_fanrufanchu";
				frameDurations = frameDurationsFanrufanchu;
				break;
			}
			default:
				pathPrefix = "EffectAnimation/TextClip/BaseClips/1_basic";
				break;
			}
			
            int count = frameDurations.length;

            // Images are numbered from 1 and use the first configured suffix, so frame i pairs
            // with frameDurations[i - 1]; effect 3, for example, loads images 1, 2 and 3 from its
            // typing folder at 1000 ms each.
            String imageNameFormat = pathPrefix + "/" + "%d" + MediaConfig.imageSuffixes[0];
			for (int i=1;i<=count;i++) {
				String imagePath = String.format(imageNameFormat, i);
				String imagePathAsset= MediaFiles.effectsAssetsPath + "/" + imagePath;
	    		Drawable d = Drawable.createFromPath(imagePathAsset);
	    		int duration = frameDurations[i-1];
	    		animation.addFrame(d, duration);
	    	}
	    	animation.setOneShot(false);
		}
	}
}
