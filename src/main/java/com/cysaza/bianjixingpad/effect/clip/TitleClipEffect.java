/*
 * Animated title text clip. It keeps an anchor point, lays the label out into glyphs, spans and
 * lines, and on each drawFrame call paints one frame of the animation chosen by effectType onto
 * the cache bitmap. Effects 1 to 5 map time to a fixed-point phase from 0 to 2800. Effects 6 to 10
 * refill keyframe or sampled curves on every frame from the current duration and layout.
 * loadThumbnail calls applyLayout so the glyph layout matches the label. The anchor and position
 * are saved and loaded through transferXml as a texttitleclip element, and the thumbnail animation
 * follows baseClipType rather than effectType.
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

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;

public class TitleClipEffect extends TextClip {
	/**
	 * Anchor as fractions of frame width and height; drawFrame multiplies by FW and FH, so 0.5,
	 * 0.5 is the frame centre. dispose sets it to null and restart replaces it.
	 */
	public PointF center = new PointF(0.5f, 0.5f);
	/**
	 * In this class it is only copied and written to or read from XML; no drawing code reads it.
	 */
	public long position = 1;
		
	/**
	 * Glyph, span and line layout of the label, rebuilt by applyLayout; effects 6 to 10 draw from
	 * it glyph by glyph or span by span.
	 */
	public TextLayout layout = new TextLayout();
	private SampledCurve scaleCurve, stretchCurve, fadeCurve;
	/**
	 * Allocated once in the constructors and refilled in drawFrame for effects 6 to 10; zoomCurve
	 * and alphaCurve are shared by effects 9 and 10, which fill them with different keys.
	 */
	private KeyframeCurve moveCurve, alphaCurve, dropCurve, zoomCurve;

	/**
	 * Vertical scale samples for effect 6. With 28 entries this is the longest of the three tables
	 * (stretch has 16, fade 6), so its length sets the sampling spacing.
	 */
	private double [] scaleKeys = {0.0, 0.2, 0.4, 0.6, 0.8, 1.0, 1.2, 1.2, 1.1, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 0.9, 0.8, 0.7, 0.8, 0.9, 1.0, 1.0, 0.9, 0.8, 0.7, 0.8, 0.9, 1.0};
	private double [] stretchKeys = {0.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.1, 1.2, 1.4, 1.6, 1.8, 1.6, 1.4, 1.2, 1.1, 1.0};
	private double [] fadeKeys = {0.0, 0.0, 0.4, 0.6, 0.8, 1.0};

	/**
	 * Display time in ms of each thumbnail frame; the entry count also sets how many numbered
	 * image files loadThumbnail loads. Every table but zoomDurations sums to 3000 ms;
	 * zoomDurations sums to 2500.
	 */
	private static final int [] leftwardDurations = {400, 400, 400, 400, 400, 500, 500};
	private static final int [] focusDurations = {300, 300, 300, 300, 900, 300, 300, 300};
	private static final int [] smoothFocusDurations = {300, 300, 300, 300, 1000, 400, 400};
	private static final int [] upwardDurations = {300, 300, 300, 300, 900, 300, 300, 300};
	private static final int [] downwardDurations = {300, 300, 300, 300, 900, 300, 300, 300};
	private static final int [] bounceDurations = {150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 600};
	private static final int [] fallDurations = {200, 200, 200, 200, 200, 200, 200, 1600};
	private static final int [] flyDurations = {220, 220, 220, 220, 220, 220, 220, 220, 220, 1020};
	private static final int [] zoomDurations = {250, 250, 250, 250, 250, 750, 250, 250};
	private static final int [] diveDurations = {320, 320, 320, 320, 320, 320, 320, 760};

	/**
	 * Both constructors allocate the curves and set the same text defaults; restart later restores
	 * the same opacity of 127.
	 */
	public TitleClipEffect() {
		super(0L, 0L, 52L, 0L);
		opacity = 127;
		textColor = Color.rgb(255, 255, 255);
		scaleCurve = new SampledCurve();
		stretchCurve = new SampledCurve();
		fadeCurve = new SampledCurve();
		moveCurve = new KeyframeCurve();
		alphaCurve = new KeyframeCurve();
		dropCurve = new KeyframeCurve();
		zoomCurve = new KeyframeCurve();
	}
	
	/**
	 * Unlike the default constructor, this one also stores base_type in baseClipType, which
	 * loadThumbnail uses to pick its assets.
	 */
	public TitleClipEffect(long start_time, long length, int base_type) {
		super(start_time, length, 52L, base_type);

		baseClipType = base_type;
		opacity = 127;
		textColor = Color.rgb(255, 255, 255);
		scaleCurve = new SampledCurve();
		stretchCurve = new SampledCurve();
		fadeCurve = new SampledCurve();
		moveCurve = new KeyframeCurve();
		alphaCurve = new KeyframeCurve();
		dropCurve = new KeyframeCurve();
		zoomCurve = new KeyframeCurve();
	}

	public void updateSpacing(double x) { 	layout.scale(x); }

	/**
	 * Deltas are fractions of the frame, in the same units as center. For effects 2 to 5 only the
	 * vertical part is applied; effects 2 and 3 place the text at FW/2 in drawFrame anyway.
	 */
	public void offsetPosition(float xr, float yr) {
		switch((int)effectType) {
		case 2:	// focus / unfocus
		case 3:	// smooth focus / unfocus
		case 4:	// upward
		case 5:	// downward
			center.y += yr; break;
		default:
			center.x += xr;
			center.y += yr;
			break;
		}
	}
	
	@Override
	public void draw(Rect r, int FW, int FH) {
		r.left = 0;
		r.right = FW;
		r.top = 0;
		r.bottom = FH;
	}
	
	/**
	 * Copies the coordinates into this clip's own PointF instead of sharing from.center, so moving
	 * one clip leaves the other in place. The layout is not copied.
	 */
	public void copyFrom(TitleClipEffect from) {
		super.copyFrom(from);
		position = from.position;
		center.x = from.center.x;
		center.y = from.center.y;
	}
	
	@Override
	public void transferXml(XmlSerializer out, XmlPullParser in, boolean download) throws IOException {
		super.transferXml(out, in, download);
		
		if (download) {
			out.startTag(null, "texttitleclip");
			out.attribute(null, "position", String.valueOf(position));
			out.attribute(null, "xpos", String.valueOf(center.x));
			out.attribute(null, "ypos", String.valueOf(center.y));
			out.endTag(null, "texttitleclip");
		} else try {			
			// Non-start events are passed over, and any element other than texttitleclip is
			// skipped whole.
			while (in.next() != XmlPullParser.END_TAG) {
                if (in.getEventType() != XmlPullParser.START_TAG) continue;
                if (in.getName().equals("texttitleclip")) {
        			in.require(XmlPullParser.START_TAG, null, "texttitleclip");
        	        String value = null;
        	        if ((value = in.getAttributeValue(null, "position")) != null)
        	        	position = Long.parseLong(value);
        	        if ((value = in.getAttributeValue(null, "xpos")) != null)
        	        	center.x = Float.parseFloat(value);
        	        if ((value = in.getAttributeValue(null, "ypos")) != null)
        	        	center.y = Float.parseFloat(value);
        	        // Drain the element's children so the parser ends on its END_TAG, which
        	        // require then checks.
        	        while (in.next() != XmlPullParser.END_TAG) {
        	            if (in.getEventType() == XmlPullParser.START_TAG)
        	                EditorUtil.skipElement(in);
        	        }
        			in.require(XmlPullParser.END_TAG, null, "texttitleclip");
        	        return;
	            }
	            EditorUtil.skipElement(in);
	        }
		} catch (Exception e) {
		}
	}

    @Override
    public int drawFrame(FrameCache cache, long time) {
		Canvas c;
		Rect rBound, rHighlight = new Rect();
		RectF rtGrowth;
		Point pCenter;
		int FW, FH;

		float alpha, scale, stretch;
		long x, y, dev, delta;
		
		// markPending checks the flag as well, so repeated frames do not reach the base class
		// again.
		if (!pending)
			markPending();
		
		//show a fixed frame while highlighted
		if (visible) {
			// Effects 6 and 10 freeze at the end, when every character has appeared. The others
			// freeze at the midpoint, which is phase 1400 of 2800: the rest phase of effects 1 to
			// 5 and inside the 0.4 to 0.6 hold of effect 9.
			switch((int)effectType) {
			case 6:
			case 10:
				time = duration;
				break;
			default:
				time = duration >> 1;
				break;
			}
		}

		FW = cache.frameWidth;
		FH = cache.frameHeight;
		c = new Canvas(cache.bitmap);
		// Bounds of the whole label in pixels; its width and height set how far off the frame
		// effects 1 to 5 start and end.
		rBound = EditorUtil.measureText(c, label, fontFamily, isBold, isItalic, isUnderline, fontSize, true);
		// Anchor in pixels; for example, center 0.5, 0.4 on a 1280 x 720 frame gives (640, 288).
		pCenter = new Point((int)(center.x * (float)FW), (int)(center.y * (float)FH));
		rtGrowth = layout.getStripRect(new RectF(0, 0, cache.frameWidth, cache.frameHeight));
		
		// Effects 4 and 5 move the strip with the text, so they fill it inside their own branches.
		// Every other value, including unknown ones, fills it here at the anchor.
		switch((int)effectType) {
		case 5:
		case 4:
			break;
		default:
			rtGrowth.offsetTo(0.0f, pCenter.y - rtGrowth.height() / 2.0f);
			EditorUtil.fillRect(c, rtGrowth, fillColor, opacity);
			// Highlight box inset 3 px inside the strip. Its right edge comes from designWidth,
			// not FW.
			rHighlight = new Rect( 3, (int)Math.ceil(rtGrowth.top) + 3, EditorUtil.designWidth - 3, (int)Math.floor(rtGrowth.bottom) - 3);
			break;
		}
		
		switch((int)effectType) {
		case 1:	// leftward
			// Phase runs 0 to 2800 as time runs 0 to duration; a duration of 0 throws on this long
			// division. The right shift by 10 treats the first and last 1024 units as fractions of
			// 1024, and 1024 to 1775 is a hold. Example: FW 1280, text width 200, delta 512 gives
			// x 840, dev 420 and pCenter.x 1060, halfway from 1480 to 640.
			delta = 2800L * time / duration;
			if (delta < 1024) {	
				x = (FW >> 1) + rBound.width();
				dev = x * delta >> 10;
				pCenter.x = FW + rBound.width() - (int)dev;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}
			else if (delta < 1776)
			{
				pCenter.x = FW >> 1;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}
			else {
				x = (FW >> 1) + rBound.width();
				// delta - 1776 also spans 0 to 1024, so the text ends at minus its width, just
				// past the left edge.
				dev = x * (delta - 1776) >> 10;
				pCenter.x = (FW >> 1) - (int)dev;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}			
			break;
		case 2:	// focus / unfocus
			// Folding makes the exit replay the entry backwards: delta 2300 becomes 500, and the
			// hold range is clamped to 1024.
			delta = 2800L * time / duration;
			if (delta >= 1776)
				delta = 2800L - delta;
			else if (delta >= 1024)
				delta = 1024;
			if (delta < 1024) {	
				x = (FW >> 1) + rBound.width();;
				dev = x * delta >> 10;
				pCenter.x = FW + rBound.width() - (int)dev;
				// Two half-alpha copies enter from opposite sides. At delta 1024 both reach FW/2,
				// and from there the else branch draws one full copy.
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 128, true);
				pCenter.x = -rBound.width() + (int)dev;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 128, true);
			} else {
				pCenter.x = FW >> 1;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}			
			break;
		case 3:	// smooth focus / unfocus
			// Entry matches effect 2 but the phase is not folded; afterwards the text holds at
			// full alpha until 1800 and then fades out in place.
			delta = 2800L * time / duration;
			if (delta < 1024) {	
				x = (FW >> 1) + rBound.width();;
				dev = x * delta >> 10;
				pCenter.x = FW + rBound.width() - (int)dev;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 128, true);
				pCenter.x = -rBound.width() + (int)dev;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 128, true);
			} else {
				if (delta < 1800)
					alpha = 255;
				else {
					// Fades to 0 at delta 2800; delta 2000 gives 800 * 255 / 1000 = 204.
					alpha = (2800L - delta) * 255L / 1000L;
				}
				pCenter.x = FW >> 1;
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, (long)alpha, true);
			}			
			break;
		case 4:	// upward
			delta = 2800L * time / duration;
			if (delta < 1024) {	
				// Entry from below: the text starts at FH plus its height and reaches the anchor's
				// y at delta 1024, where dev equals the whole distance y.
				y = FH - pCenter.y + rBound.height();
				dev = y * delta  >> 10;
				pCenter.y = FH + rBound.height() - (int)dev;
				// Recentre the strip on the moving text before filling it and deriving the
				// highlight box.
				rtGrowth.offsetTo(0.0f, pCenter.y - rtGrowth.height() / 2.0f);
				EditorUtil.fillRect(c, rtGrowth, fillColor, opacity);
				rHighlight = new Rect( 3, (int)Math.ceil(rtGrowth.top) + 3, EditorUtil.designWidth - 3, (int)Math.floor(rtGrowth.bottom) - 3);
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}
			else if (delta < 1776)
			{
				rtGrowth.offsetTo(0.0f, pCenter.y - rtGrowth.height() / 2.0f);
				EditorUtil.fillRect(c, rtGrowth, fillColor, opacity);
				rHighlight = new Rect( 3, (int)Math.ceil(rtGrowth.top) + 3, EditorUtil.designWidth - 3, (int)Math.floor(rtGrowth.bottom) - 3);
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}
			else {
				// Exit upward over the distance to minus the text height, so at delta 2800 the
				// text sits just above the top edge.
				y = pCenter.y + rBound.height();
				dev = y * (delta - 1776) >> 10;
				pCenter.y -= (int)dev;
				rtGrowth.offsetTo(0.0f, pCenter.y - rtGrowth.height() / 2.0f);
				EditorUtil.fillRect(c, rtGrowth, fillColor, opacity);
				rHighlight = new Rect( 3, (int)Math.ceil(rtGrowth.top) + 3, EditorUtil.designWidth - 3, (int)Math.floor(rtGrowth.bottom) - 3);
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}			
			break;
		case 5:	// downward
			delta = 2800L * time / duration;
			if (delta < 1024) {	
				// Entry from above: the text starts at minus its height and reaches the anchor's y
				// at delta 1024.
				y = rBound.height() + pCenter.y;
				dev = y * delta >> 10;
				pCenter.y = -rBound.height() + (int)dev;
				rtGrowth.offsetTo(0.0f, pCenter.y - rtGrowth.height() / 2.0f);
				EditorUtil.fillRect(c, rtGrowth, fillColor, opacity);
				rHighlight = new Rect( 3, (int)Math.ceil(rtGrowth.top) + 3, EditorUtil.designWidth - 3, (int)Math.floor(rtGrowth.bottom) - 3);
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}
			else if (delta < 1776)
			{
				rtGrowth.offsetTo(0.0f, pCenter.y - rtGrowth.height() / 2.0f);
				EditorUtil.fillRect(c, rtGrowth, fillColor, opacity);
				rHighlight = new Rect( 3, (int)Math.ceil(rtGrowth.top) + 3, EditorUtil.designWidth - 3, (int)Math.floor(rtGrowth.bottom) - 3);
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}
			else {
				// Exit downward to FH plus the text height, just below the bottom edge.
				y = FH - pCenter.y + rBound.height();
				dev = y * (delta - 1776) >> 10;
				pCenter.y += (int)dev;
				rtGrowth.offsetTo(0.0f, pCenter.y - rtGrowth.height() / 2.0f);
				EditorUtil.fillRect(c, rtGrowth, fillColor, opacity);
				rHighlight = new Rect( 3, (int)Math.ceil(rtGrowth.top) + 3, EditorUtil.designWidth - 3, (int)Math.floor(rtGrowth.bottom) - 3);
				EditorUtil.drawStyledText(c, label, fontFamily, isBold, isItalic, isUnderline, 3, fontSize, pCenter, textColor, strokeColor, shadowColor, -1, opacity, 255, true);
			}			
			break;
		case 6:	// tiaodong
			//generate the sampled curves based on clip duration 
			int scale_num = scaleKeys.length;
			int stretch_num = stretchKeys.length;
			int fade_num = fadeKeys.length;
			// With 28 scale keys, n is 28, so the spacing is 0.2 * duration / 27 and the scale
			// table spans the first fifth of the clip. The same spacing is passed for all three
			// tables.
			int n = Math.max(Math.max(scale_num, stretch_num), fade_num);
			double sampling_interval = duration * 0.2  / (double)(n - 1) ;
			scaleCurve.setTable(scaleKeys, scale_num, sampling_interval);
			stretchCurve.setTable(stretchKeys, stretch_num, sampling_interval);
			fadeCurve.setTable(fadeKeys, fade_num, sampling_interval);
			
			//calculate the start time of each character
			int character_num = layout.chars.size();
			// base_time and w are reused by cases 7, 8 and 10 because a local declared in a switch
			// case stays in scope for the rest of the switch block; those cases reset both before
			// use.
			double base_time = 0.0f;
			// Starts are spread over 0.1 * duration. With duration 3000 and 11 characters, w is
			// 300 / 10 = 30, so the last character starts at 300; a single character gets 0.
			double w = (character_num > 1) ? (0.3 * duration - duration * 0.2) / (double)(character_num - 1) : 0.0f;

			//render characters one by one
			for (int i = 0; i < character_num; i++, base_time += w) {
				// A character whose start has not come yet is not drawn.
				if (time < base_time)
					continue;
				// The three curves are shared, so each one's start is moved to this character's
				// base_time before sampling.
				scaleCurve.setStart(base_time);
				stretchCurve.setStart(base_time);
				fadeCurve.setStart(base_time);
				scale = (float)scaleCurve.valueAt(time);
				stretch = (float)stretchCurve.valueAt(time);
				alpha = (float)fadeCurve.valueAt(time) * 255.0f;
				TextGlyph character = layout.chars.get(i);
				TextLine line = layout.lines.get(character.charIndex);

				// stretch only shifts the glyph vertically. Above 1 it lifts the glyph by the
				// excess fraction of its height: stretch 1.2 on a 50 px glyph lifts it 10 px.
				float delta_height = character.bounds.height() * (1.0f - stretch);
				// Translations build the path from the anchor to the layout's top-left corner,
				// then add line and glyph offsets; save and restore keep one glyph's transform out
				// of the next.
				c.save(Canvas.ALL_SAVE_FLAG);
				c.translate(pCenter.x, pCenter.y);
				c.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
				c.translate(layout.getLineX(line), layout.getLineY(line));
				c.translate(character.bounds.left, character.bounds.top);
				c.translate(0, delta_height);
				// Scaling about the glyph's mid-height makes it squash and grow around its middle
				// rather than its top.
				c.translate(0, character.bounds.height() * 0.5f);
				c.scale(1.0f, scale);
				c.translate(0, -character.bounds.height() * 0.5f);
				EditorUtil.drawStyledText(c, character, new PointF(0.0f, 0.0f), textColor, strokeColor, shadowColor, (long)alpha, true);	
				c.restore();
			}
			break;
		case 7: {	// zuilluo
			//drop / bounce keyframes, halved each round and settling at 0 in the last one
			double drop = -layout.bounds.height();
			double bounce = layout.bounds.height() * 0.5;
			double drop_time = 0.35 * duration;
			double [] t2 = new double [14];
			double [] delta2 = new double [14];
			// Keys sit every drop_time / 13, so the 14th key lands exactly at drop_time. With
			// layout height 100 the values are -100, 50, -50, 25, -25, 12.5, -12.5, 6.25, -6.25,
			// 3.125, -3.125, 1.5625, 0, 0; a negative value puts the span above its rest position.
			double step = drop_time / 13;
			double key_time = 0.0;
			for (int k = 0, bounce_num = 0; bounce_num < 7; bounce_num++) {
				if (bounce_num == 6) {
					drop = 0.0;
					bounce = 0.0;
				}
				t2[k] = key_time;
				delta2[k] = drop;
				double next_time = key_time + step;
				k++;
				t2[k] = next_time;
				delta2[k] = bounce;
				k++;
				bounce -= bounce / 2.0;
				key_time = next_time + step;
				drop -= drop / 2.0;
			}
			
			dropCurve.setData(t2, delta2, 14);
			
			//calculate the start time of each span
			int span_num = layout.spans.size();
			base_time = 0.0f;
			// Span starts are spread over 0.65 * duration, so the last span finishes its drop at
			// the end of the clip: duration 4000 with 3 spans gives starts 0, 1300 and 2600.
			w = (span_num > 1) ? (duration - drop_time) / (double)(span_num - 1) : 0.0f;

			//render spans one by one
			for (int i = 0; i < span_num; i++, base_time += w) {
				if (time < base_time)
					continue;
				// The curve is read at the span's local time, so every span plays the same drop
				// from its own start.
				float drop_offset = (float)dropCurve.valueAt(time - base_time);
				TextSpan span = layout.spans.get(i);
				TextLine line = layout.lines.get(span.lineIndex);

				c.save(Canvas.ALL_SAVE_FLAG);
				c.translate(pCenter.x, pCenter.y);
				c.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
				c.translate(0, drop_offset);
				c.translate(layout.getLineX(line), layout.getLineY(line));
				// Glyphs of one span share its drop offset. Each glyph translate is undone after
				// drawing, so the next glyph's bounds are again relative to the line origin.
				for (int j = span.startIndex, c_stop = span.startIndex + span.length; j < c_stop; j++) {
					TextGlyph word = layout.chars.get(j);
					c.translate(word.bounds.left, word.bounds.top);
					EditorUtil.drawStyledText(c, word, new PointF(0.0f, 0.0f), textColor, strokeColor, shadowColor, 255, true);
					c.translate(-word.bounds.left, -word.bounds.top);
				}	                        
				c.restore();
			}			
			break;
		}
		case 8:	// youfeilu
			
			//build the horizontal offset curve
			double [] x2 = new double [] {0.5f * (layout.bounds.width() + FW), 0.0, 0.0};
			double [] t3 = new double [] {0.0, 0.06, 1.0};
			int pair_num = x2.length;
			moveCurve.setData(t3, x2, pair_num);
			moveCurve.scale(duration, 1.0f);
				
			//calculate the start time of each character
			int c_num = layout.chars.size();
			base_time = 0.0f;
			// Starts are spread over 0.19 * duration, so the last character comes to rest at 0.25
			// * duration.
			w = (c_num > 1) ? (0.25 - 0.06) * duration / (double)(c_num - 1) : 0.0f;

			//render characters one by one
			for (int i = 0; i < c_num; i++, base_time += w) {
				if (time < base_time)
					continue;
				float offset = (float)moveCurve.valueAt(time - base_time);
				TextGlyph character = layout.chars.get(i);
				TextLine line = layout.lines.get(character.charIndex);

				c.save(Canvas.ALL_SAVE_FLAG);
				c.translate(pCenter.x, pCenter.y);
				c.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
				c.translate(offset, 0);
				c.translate(layout.getLineX(line), layout.getLineY(line));
				c.translate(character.bounds.left, character.bounds.top);
				EditorUtil.drawStyledText(c, character, new PointF(0.0f, 0.0f), textColor, strokeColor, shadowColor, 255, true);
				c.restore();
			}			
			break;
		case 9: {	// zoom in
			// Peak zoom is frame height over layout height, raised to 2.5 when below 1.5. Height
			// 240 on a 720 frame gives 3.0; height 600 gives 1.2 and so 2.5.
			scale = FH / layout.bounds.height();
			if (scale < 1.5f)
				scale = 2.5f;
			
			//scale & alpha curves over the whole clip
			double [] t4 = new double [] {0.0, 0.4, 0.6, 1.0};
			double [] x3 = new double [] {scale, 1.0, 1.0, scale};
			int scale_nodes = x3.length;
			
			double [] alpha_t4 = new double [] {0.0, 0.4, 0.6, 1.0};
			double [] x4 = new double [] {0.0, 1.0, 1.0, 0.0};	//full opacity after scaling by 255
			int alpha_nodes = x4.length;

			// Scale falls from the peak to 1 by 0.4 of the clip, holds until 0.6, then climbs
			// back; alpha uses the same times, going from 0 to 255 and back to 0.
			zoomCurve.setData(t4, x3, scale_nodes);
			zoomCurve.scale(duration, 1.0f);

			alphaCurve.setData(alpha_t4, x4, alpha_nodes);
			alphaCurve.scale(duration, 255.0f);
				
			//render characters one by one
			scale = (float)zoomCurve.valueAt(time);
			alpha = (float)alphaCurve.valueAt(time);

			// Every character gets the same scale and alpha, and because scaling follows the move
			// to the anchor, the whole block zooms about the anchor.
			for (int i = 0, stop = layout.chars.size(); i < stop; i++) {
				TextGlyph character = layout.chars.get(i);
				TextLine line = layout.lines.get(character.charIndex);

				c.save(Canvas.ALL_SAVE_FLAG);
				c.translate(pCenter.x, pCenter.y);
				c.scale(scale, scale);
				c.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
				c.translate(layout.getLineX(line), layout.getLineY(line));
				c.translate(character.bounds.left, character.bounds.top);
				EditorUtil.drawStyledText(c, character, new PointF(0.0f, 0.0f), textColor, strokeColor, shadowColor, (long)alpha, true);
				c.restore();
			}			
			break;
		}
		case 10: {	// dive
			// This is the c_num declared in case 8, still in scope here. The zero check keeps the
			// division below from throwing on an empty layout.
			c_num = layout.chars.size();
			if (c_num != 0) {
				//zoom time of a single character (integer division of the duration)
				double char_time = duration / c_num;
					
				//scale & alpha curves of a single character
				double [] x5 = new double [] {2.5, 1.0};
				int scale_nodes_5 = x5.length;
				
				double [] x6 = new double [] {0.0, 255.0};				//full opacity
				int alpha_scale_nodes_6 = x6.length;
							
				double [] t5 = new double [] {0.0, char_time};
				double [] t6 = new double [] {0.0, char_time};

				// These curves are not scaled, so their times are absolute: each character shrinks
				// from 2.5 to 1 and fades in over char_time.
				zoomCurve.setData(t5, x5, scale_nodes_5);
				alphaCurve.setData(t6, x6, alpha_scale_nodes_6);
					
				//calculate the start time of each character
				base_time = 0.0f;
				// Starts come out about char_time apart, so characters zoom in one after another:
				// duration 3000 with 4 characters gives char_time 750 and starts 0, 750, 1500 and
				// 2250.
				w = (c_num > 1) ? (duration - char_time) / (double)(c_num - 1) : 0.0f;

				//render characters one by one
				for (int i = 0, stop = layout.chars.size(); i < stop; i++, base_time += w) {
					if (time < base_time)
						continue;
					double delta_time = time - base_time;
					scale = (float)zoomCurve.valueAt(delta_time);
					alpha = (float)alphaCurve.valueAt(delta_time);

					TextGlyph character = layout.chars.get(i);
					TextLine line = layout.lines.get(character.charIndex);

					c.save(Canvas.ALL_SAVE_FLAG);
					c.translate(pCenter.x, pCenter.y);
					c.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
					c.translate(layout.getLineX(line), layout.getLineY(line));
					c.translate(character.bounds.left, character.bounds.top);
					// Scaling about the glyph's centre makes it shrink into place rather than
					// toward its top-left corner.
					c.translate(character.bounds.width() / 2.0f, character.bounds.height() / 2.0f);
					c.scale(scale, scale);
					c.translate(-character.bounds.width() / 2.0f, -character.bounds.height() / 2.0f);
					EditorUtil.drawStyledText(c, character, new PointF(0.0f, 0.0f), textColor, strokeColor, shadowColor, (long)alpha, true);
					c.restore();
				}
			}
			break;
		}
		}		
		
		//highlight frame around the strip
		if (visible) {
			// Grows the highlight box by 2 px on each side and strokes it 2 px wide. For effects 4
			// and 5 the box comes from whichever phase branch ran; every other value sets it
			// before the effect switch.
			int selected_color = 0xFF88F088;
			rHighlight.left -= 2;
			rHighlight.top -= 2;
			rHighlight.right += 2;
			rHighlight.bottom += 2;
			Paint p = new Paint();
			p.setColor(selected_color);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2);
			c.drawRect(rHighlight, p);
		}
		
		return 0;
	}

    @Override
    public void loadThumbnail()
    {
		String thumbnail_path;
    	
    	super.loadThumbnail();
    	// Rebuilds the glyph layout from the current label so drawFrame has glyphs and spans for
    	// effects 6 to 10.
    	applyLayout();

		// Fallback for an unmatched type: one frame shown for 50000 ms, loaded from the basic clip
		// assets.
		int [] frame_durations = new int [] { 50000 };
		if (showThumbnail) {
			
			animation = new AnimationDrawable();
			
			// Thumbnails follow baseClipType, while drawFrame follows effectType.
			switch(baseClipType) {
			case 1:  
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/1_leftward";
				frame_durations = leftwardDurations;
				break;
			case 2:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/2_focus_unfocus";
				frame_durations = focusDurations;
				break;
			case 3:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/3_smooth_focus_unfocus";
				frame_durations = smoothFocusDurations;
				break;
			case 4:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/4_upward";
				frame_durations = upwardDurations;
				break;
			case 5:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/5_downward";
				frame_durations = downwardDurations;
				break;
			case 6:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/6_tiaodoong";
				frame_durations = bounceDurations;
				break;
			case 7:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/7_zuilluo";
				frame_durations = fallDurations;
				break;
			case 8:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/8_youfeilu";
				frame_durations = flyDurations;
				break;
			case 9:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/9_xiuxiaofangda";
				frame_durations = zoomDurations;
				break;
			case 10:
				thumbnail_path = "EffectAnimation/TextClip/TitleClips/10_xuixiaojiru";
				frame_durations = diveDurations;
				break;
			default:
				thumbnail_path = "EffectAnimation/TextClip/BaseClips/1_basic";
				break;
			}
			
			// Frame files are numbered from 1 and use the first configured image suffix, one file
			// per entry in frame_durations; focus, for example, loads files 1 to 8.
			String suffix = MediaConfig.imageSuffixes[0];
			String name_pattern = thumbnail_path + "/" +  "%d" + suffix;
			
			for (int i = 1; i <= frame_durations.length; ++i) {
				String name = String.format(name_pattern, i);
				name = MediaFiles.effectsAssetsPath + "/" + name;
				Drawable d = Drawable.createFromPath(name);
				animation.addFrame(d,  frame_durations[i - 1]);
			}
			// The thumbnail animation repeats instead of stopping after the last frame.
			animation.setOneShot(false);		
		}
    }
 
    @Override
    public void dispose() {
    	// Once center is null, offsetPosition, copyFrom, transferXml and drawFrame throw a
    	// NullPointerException until restart assigns a new PointF.
    	center = null;
    	super.dispose();
    }
	@Override
	public long markPending() {
		if (!pending)
			super.markPending();
		return 0;
    }
	@Override
	public void clearPending() {
		super.clearPending();
	}

	/**
	 * Lays the text out with alignment 1 and flags derived from it. An empty label clears the
	 * layout, so effects 6 to 10 then draw nothing; label must not be null, since isEmpty is
	 * called on it.
	 */
	public void applyLayout() {
		byte text_align = 1;
		byte flags = EditorUtil.byteFlag(text_align);
		if (label.isEmpty())
			layout.clear();
		else
			layout.setText(label, text_align, flags, fontFamily, (int)fontSize, isBold, isItalic, isUnderline);
	}
	/**
	 * Order matters: dispose sets center to null, so the new PointF must be assigned after it.
	 * position, colours and the layout keep their values.
	 */
	public void restart() {
		dispose();
		center = new PointF(0.5f, 0.5f);
		clearPending();  
		opacity = 127;
    }
}
