/*
 * Renders a full-frame ending title: each drawn frame is first covered with the opaque fill
 * colour, then the label is drawn in one of eight motion styles chosen by effectType. Styles 1 to
 * 5 draw the whole string through EditorUtil, while styles 6 to 8 draw single glyphs from the
 * shared TextLayout. Those glyph styles show the current text only after refreshLayout (called
 * from loadThumbnail) has run since the label or font last changed. draw reports the area a style
 * can cover, loadThumbnail builds a looping preview from numbered asset frames, and transferXml
 * saves and restores the style fields as one XML element.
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

/**
 * Ending title clip: draws animated text over a filled background.
 */
public class TitleEndingClip extends EffectClip
{
    /**
     * Frame lengths in milliseconds for the preview animations, one entry per numbered frame
     * image; each table sums to 3000 ms, e.g. 550 × 4 + 800 for fade-out and 220 × 11 + 580 for
     * flip-in.
     */
    private static final int[] DISAPPEAR_DURATIONS = { 550, 550, 550, 550, 800 };
    private static final int[] UPWARD_DURATIONS    = { 375, 375, 375, 375, 375, 375, 375, 375 };
    private static final int[] TYPING_DURATIONS    = { 1000, 1000, 1000 };
    private static final int[] LEFTWARD_DURATIONS  = { 375, 375, 375, 375, 375, 375, 375, 375 };
    private static final int[] XIANGXIA_DURATIONS  = { 300, 300, 300, 300, 900, 300, 300, 300 };
    private static final int[] JUZISHENGQI_DURATIONS= { 220, 220, 220, 220, 220, 220, 220, 220, 220, 1020 };
    private static final int[] JUZIXIAOSHI_DURATIONS= { 500, 500, 500, 500, 500, 500 };
    private static final int[] FANRU_DURATIONS      = { 220, 220, 220, 220, 220, 220, 220, 220, 220, 220, 220, 580 };

    public long fontSize;
    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderline;
    public int textColor;
    public int shadowColor;
    public int strokeColor;
    public int fillColor;
    public String familyName;
    /**
     * Text position as fractions of the frame size, so the default 0.5, 0.5 is the middle at any
     * resolution.
     */
    public PointF center = new PointF(0.5f, 0.5f);
    /**
     * Glyph layout read by styles 6 to 8 and by drawSlideIn; only refreshLayout rebuilds it.
     */
    public TextLayout layout;
    
    /**
     * Reused on every frame; each use calls setData and scale again before reading, so nothing
     * carries over between frames.
     */
    private KeyframeCurve fallCurve;
    private KeyframeCurve slideOutCurve;
    private KeyframeCurve slideInCurve;
    private KeyframeCurve fadeCurve;

    /**
     * effectType 22 matches no case in renderFrame or draw, so such a clip paints only the fill,
     * and loadThumbnail gives it the single 50000 ms flip-in frame.
     */
    public TitleEndingClip()
    {
        super(0, 0, 22L);
        this.fontSize = 36;
        this.isBold = false;
        this.isItalic = false;
        this.isUnderline = false;
		this.textColor = Color.rgb(255, 255, 255);
		this.shadowColor = Color.WHITE;
		this.strokeColor = Color.WHITE;
		this.fillColor = Color.rgb(0, 0, 0);
		this.label = QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
        this.familyName = "/system/fonts/DroidSans.ttf";
        this.effectType = 22;
        this.sourceLength = 600 * 1000;
        layout = new TextLayout();

    	fallCurve = new KeyframeCurve();
    	slideOutCurve = new KeyframeCurve();
    	slideInCurve = new KeyframeCurve();
    	fadeCurve = new KeyframeCurve();
    }

    public TitleEndingClip(long startTime, long duration, int effectType)
    {
        super(startTime, duration, 22L);
        this.effectType = effectType;
        this.fontSize = 36;
        this.isBold = false;
        this.isItalic = false;
        this.isUnderline = false;
		this.textColor = Color.rgb(255, 255, 255);
		this.shadowColor = Color.WHITE;
		this.strokeColor = Color.WHITE;
		this.fillColor = Color.rgb(0, 0, 0);
		this.label = QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
        this.familyName = "/system/fonts/DroidSans.ttf";
        this.sourceLength = 600 * 1000;
        layout = new TextLayout();

    	fallCurve = new KeyframeCurve();
    	slideOutCurve = new KeyframeCurve();
    	slideInCurve = new KeyframeCurve();
    	fadeCurve = new KeyframeCurve();
    }

    /**
     * Static preview with no animation: fills the whole bitmap with the opaque fill colour and
     * draws the full label at the pixel position of center; it always returns 0.
     */
    public long drawPreview(FrameCache cache)
    {
        if (!pending)    { markPending(); }
        Canvas canvas = new Canvas(cache.bitmap);
        
        final Point center = new Point((int)(this.center.x * cache.frameWidth), (int)(this.center.y * cache.frameHeight));
        
        Paint paint = new Paint();
        paint.setColor(EditorUtil.colorWithAlpha(fillColor, 255));
        canvas.drawRect(new Rect(0, 0, cache.frameWidth, cache.frameHeight), paint);
        
        EditorUtil.drawStyledText(canvas, this.label, this.familyName, this.isBold, this.isItalic, this.isUnderline, 3L,
                this.fontSize, center, this.textColor, this.strokeColor, this.shadowColor, Color.WHITE, 255, 255, true);
        
        return 0;
    }
    
    /**
     * Returns -1 without drawing when the clip is not active at time, otherwise paints fill and
     * label for the current style and returns 0; the rotation argument is not used.
     */
    @Override
    public long renderFrame(FrameCache frameCache, long time, int rotation, boolean isThumbnail) {
    	if (!isActiveAt(time)) {
    		return -1;
    	}
    	if (!pending) {
    		markPending();
		}
		Canvas canvas = new Canvas(frameCache.bitmap);
		// Elapsed time inside the clip, from 0 up to duration; despite the name it is not a
		// percentage, and each style divides it by duration itself.
		long percentTime = time - startTime;
		
		// Styles 2, 4 and 5 use these bounds so the label can start and end fully outside the
		// frame.
		Rect bounds = EditorUtil.measureText(canvas, label, familyName, isBold, isItalic, isUnderline,
				fontSize, true);
    	
        final Point pos = new Point((int)(center.x * frameCache.frameWidth), (int)(center.y * frameCache.frameHeight));
        Paint paint = new Paint();
        paint.setColor(EditorUtil.colorWithAlpha(fillColor, 255));
        canvas.drawRect(new Rect(0, 0, frameCache.frameWidth, frameCache.frameHeight), paint);
        switch ((int)effectType) {
		// Alpha falls linearly from 255 to 0; the product comes before the division, e.g. 500 ms
		// into 2000 ms gives 255 − 127500 / 2000 = 255 − 63 = 192.
		case 1: {
			/* fade out */
	        EditorUtil.drawStyledText(canvas, this.label, this.familyName, this.isBold, this.isItalic, this.isUnderline, 3L,
	                this.fontSize, pos, this.textColor, this.strokeColor, this.shadowColor, Color.WHITE, 255, 255 - 255 * percentTime / duration, true);
			break;
		}
		case 2: {
			/* rising */
			long rise_tm = 2000 * percentTime / duration;
	        // rise_tm maps elapsed time onto 0..2000, moving y from frameHeight + textHeight
	        // (below the frame) to −textHeight (above it); with a 720 px frame and 40 px text,
	        // rise_tm 1000 gives 760 − 800 × 1000 / 2000 = 360.
	        pos.y = bounds.height() + frameCache.frameHeight - (int)(rise_tm * (frameCache.frameHeight + bounds.height() * 2) / 2000);
	        EditorUtil.drawStyledText(canvas, this.label, this.familyName, this.isBold, this.isItalic, this.isUnderline, 3L,
	                this.fontSize, pos, this.textColor, this.strokeColor, this.shadowColor, Color.WHITE, 255, 255, true);
			break;
		}
		// The visible prefix reaches the full label at 75% of duration, where 2000 × 0.75 = 1500
		// cancels the divisor; with 10 characters, 1000 ms into 4000 ms gives 500 × 10 / 1500 = 3
		// characters.
		case 3: {
			/* type gradually */
	        int count = (int)(2000 * percentTime / duration * label.length()) / 1500;
	        // Past 75% the count would exceed the length, which substring does not accept as an
	        // end index.
	        if (count > label.length()) count = label.length();
	        EditorUtil.drawStyledText(canvas, label.substring(0, count), this.familyName, this.isBold, this.isItalic, this.isUnderline, 3L,
	                this.fontSize, pos, this.textColor, this.strokeColor, this.shadowColor, Color.WHITE, 255, 255, true);
			break;
		}
		case 4: {
			/* right to left */
			long rising_tm = 2000 * percentTime / duration;
	        // x moves from frameWidth + textWidth to −textWidth; with a 1280 px frame and 200 px
	        // text, rising_tm 1000 gives 1480 − 1680 × 1000 / 2000 = 640.
	        pos.x = (int)(frameCache.frameWidth +  bounds.width() - (frameCache.frameWidth + bounds.width() * 2) * rising_tm / 2000);
	        EditorUtil.drawStyledText(canvas, this.label, this.familyName, this.isBold, this.isItalic, this.isUnderline, 3L,
	                this.fontSize, pos, this.textColor, this.strokeColor, this.shadowColor, Color.WHITE, 255, 255, true);
			break;
		}
		case 5: {
			/* drop in from above, then out below */
			long jump_tm = 2800 * percentTime / duration;
            // jump_tm runs over 0..2800 in three phases: below 1024 the text slides from
            // −textHeight to the center y, from 1024 to 1775 it holds there, and from 1776 it
            // slides on downward. The >> 10 divides by 1024, the span of each moving phase, so
            // each phase ends on its target; the hold lasts 752 / 2800, about 27% of the clip.
            if (jump_tm < 1024) {
            	pos.y = -bounds.height() + (int)((bounds.height() + pos.y) * jump_tm >> 10);
            } else if (jump_tm >= 1776) {
            	// At jump_tm 2800 the added offset is the whole textHeight + frameHeight − y, so y
            	// ends at frameHeight + textHeight, just below the frame.
            	pos.y = pos.y + (int)((bounds.height() + (frameCache.frameHeight - pos.y)) * (jump_tm - 1776) >> 10);
            }
	        EditorUtil.drawStyledText(canvas, this.label, this.familyName, this.isBold, this.isItalic, this.isUnderline, 3L,
	                this.fontSize, pos, this.textColor, this.strokeColor, this.shadowColor, this.fillColor, 255, 255, true);
			break;
		}
		case 6: {
			/* words rise into place one after another */
			double[] keyTimes = new double[]{ 0, 0.3 };
			double data[] = new double[]{ frameCache.frameHeight/2, 0 };
			int keyLen = data.length;
    		fallCurve.setData(keyTimes, data, keyLen);
    		fallCurve.scale(duration, 1.0);
    		
    		int charSize = layout.chars.size();
    		// Starts are spread so the last glyph begins at 70% of duration; e.g. 8 glyphs in 7000
    		// ms start 4900 / 7 = 700 ms apart. One glyph gets offset 0, which also avoids
    		// dividing by zero.
    		double timingOffset = charSize > 1 ? (1 - 0.3) * duration / (charSize - 1) : 0;
    		double timingBegin = 0;
			for(int i = 0; i < charSize; i++){
				// A glyph whose start has not come is skipped but still advances timingBegin, so
				// the following glyphs keep their own start times.
				if (percentTime < timingBegin) {
					timingBegin += timingOffset;
					continue;
				}
				float progress = (float) fallCurve.valueAt(percentTime - timingBegin);
				TextGlyph c = layout.chars.get(i);
				TextLine l = layout.lines.get(c.charIndex);
				canvas.save(Canvas.ALL_SAVE_FLAG);
                // Moves to the center point, back by half the layout size so the layout is centred
                // there, down by the curve offset, then to the line origin and the glyph's own
                // offset; save and restore keep these moves from reaching the next glyph.
                canvas.translate(pos.x, pos.y);
                canvas.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
                canvas.translate(0, progress);
                canvas.translate(layout.getLineX(l), layout.getLineY(l));
                canvas.translate(c.bounds.left, c.bounds.top);
                EditorUtil.drawStyledText(canvas, c, new PointF(0, 0), textColor, strokeColor, shadowColor, 255, true);
                canvas.restore();
				timingBegin += timingOffset;
			}
			break;
		}
		case 7: {
			/* fade words */
			double[] keyTimes = new double[]{ 0, 0.5 };
			double data[] = new double[]{ 1, 0 };
			int keyLen = data.length;
    		fadeCurve.setData(keyTimes, data, keyLen);
    		fadeCurve.scale(duration, 255.0);
    		
    		int charSize = layout.chars.size();
    		// The last glyph begins at half the duration; e.g. 6 glyphs in 5000 ms start 500 ms
    		// apart. Unlike style 6, every glyph is drawn on every frame, started or not.
    		double timingOffset = charSize > 1 ? duration * 0.5 / (charSize - 1) : 0;
    		double timingBegin = 0;
			for(int i = 0; i < charSize; i++){
				float alpha = (float) fadeCurve.valueAt(percentTime - timingBegin);
				TextGlyph c = layout.chars.get(i);
				TextLine l = layout.lines.get(c.charIndex);
				canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.translate(pos.x, pos.y);
                canvas.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
                canvas.translate(layout.getLineX(l), layout.getLineY(l));
                canvas.translate(c.bounds.left, c.bounds.top);
                EditorUtil.drawStyledText(canvas, c, new PointF(0, 0), textColor, strokeColor, shadowColor, (long)alpha, true);
                canvas.restore();
				timingBegin += timingOffset;
			}
			break;
		}
		case 8: {
			/* flip in */
			float w = frameCache.frameWidth;
			
			// left is minus half the margin around the layout, e.g. (1280 − 400) / 2 = 440 gives
			// −440, and is the slide-in start; angle 0 makes the rotations in drawSlideIn no-ops
			// here.
			float left = -((w - layout.bounds.width()) / 2);
			float angle = 0;
			
			canvas.translate(pos.x, pos.y);
			canvas.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
    		// The slide gets 80% of the clip's duration and percentTime as its elapsed time; the
    		// two translations after it undo the two before it in reverse order, as no
    		// save/restore wraps them.
    		drawSlideIn(canvas, (long) (duration * 0.8), percentTime, left, angle);
			canvas.translate(layout.bounds.width() / 2.0f, layout.bounds.height() / 2.0f);
			canvas.translate(-pos.x, -pos.y);
    		
			break;
		}

		default:
			break;
		}
		return 0;
    }

	@Override
	public void onRotationChanged(int rotation) {
		
	}
	
    /**
     * Draws the glyphs, last to first, for the flip-in style: duration is the animation length,
     * dur the elapsed time, left the start offset and angle a rotation in degrees. The caller must
     * already have moved the canvas to the layout's top-left corner.
     */
    public void drawSlideIn(Canvas canvas, long duration, long dur, double left, double angle) {
    	final TextLayout layout = this.layout;
    	float degrees = (float) angle;
    	
    	final double positionRight = (double)layout.bounds.width() + (double)layout.bounds.width() * 0.5f;
    	final double positionLeft = 0;
    	final double cal = Math.abs(positionRight - left);
    	// Slide-out starts at key time l = 1 − width / |1.5 × width − left|; with a 400 px layout
    	// and left −440, cal = 600 + 440 = 1040 and l ≈ 0.615. Slide-in runs from left to 1.5 ×
    	// width, slide-out from width to 0.
    	final double l = 1 - Math.abs(positionLeft - (double)layout.bounds.width()) / cal;

		double[] keyTimes = new double[]{ 0, 1.0 };
        double data[] = new double[]{ left, positionRight };
		int keyLen = data.length;
		slideInCurve.setData(keyTimes, data, keyLen);
		slideInCurve.scale(duration, 1.0);

		keyTimes = new double[]{ l, 1.0 };
        data = new double[]{ layout.bounds.width(), positionLeft };
		keyLen = data.length;
		slideOutCurve.setData(keyTimes, data, keyLen);
		slideOutCurve.scale(duration, 1.0);
    	
    	for(int i = layout.chars.size() - 1; i >= 0; i--) {
    		TextGlyph c = layout.chars.get(i);
    		TextLine l2 = layout.lines.get(c.charIndex);
    		canvas.save(Canvas.ALL_SAVE_FLAG);
    		// With p as the glyph's x in the layout (line x plus glyph left), the test is slideIn
    		// − slideOut ≤ 1.5p; when it holds, the glyph takes the half-size mirrored branch,
    		// otherwise the plain branch.
    		if (slideInCurve.valueAt(dur) - (layout.getLineX(l2) + c.bounds.left) * 0.5f <=
    				layout.getLineX(l2) + c.bounds.left + slideOutCurve.valueAt(dur)) {
    			// The two translations net to slideIn's value on x; the layout is then drawn at
    			// half size and flipped horizontally by scale(−1, 1).
    			canvas.translate((float)slideInCurve.valueAt(dur) - layout.bounds.width(), 0);
        		
    			/* draw text */
    			canvas.translate(layout.bounds.width(), layout.bounds.height() / 2.0f);
    			canvas.scale(0.5f, 0.5f);
    			canvas.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
    			canvas.scale(-1, 1);
    			canvas.rotate(-degrees);
    			canvas.translate(layout.bounds.width() / 2.0f, layout.bounds.height() / 2.0f);
    			canvas.translate(-layout.bounds.width(), -layout.bounds.height() / 2.0f);
    			canvas.translate(layout.getLineX(l2), layout.getLineY(l2));
                canvas.translate(c.bounds.left, c.bounds.top);

                /* draw char */
                canvas.translate(c.bounds.width() / 2.0f, c.bounds.height() / 2.0f);
                canvas.scale(-1, 1);
                canvas.rotate(-degrees * 2);
                canvas.translate(-c.bounds.width() / 2.0f, -c.bounds.height() / 2.0f);
    		} else {
    			// Plain branch: full size, shifted right by slideOut's value and turned by −angle
    			// about the layout centre.
    			canvas.translate((float)slideOutCurve.valueAt(dur), 0);

    			/* draw text */
    			canvas.translate(layout.bounds.width() / 2.0f, layout.bounds.height() / 2.0f);
    			canvas.rotate(-degrees);
    			canvas.translate(-layout.bounds.width() / 2.0f, -layout.bounds.height() / 2.0f);
    			canvas.translate(layout.getLineX(l2), layout.getLineY(l2));
                canvas.translate(c.bounds.left, c.bounds.top);
    		}
            EditorUtil.drawStyledText(canvas, c, new PointF(0, 0), textColor, strokeColor, shadowColor, 255, true);
            canvas.restore();
    	}
    }
    
	/**
	 * Ignores both arguments and always returns 0.
	 */
	@Override
	public long seek(long time, int timelineType) {
		return 0;
	}

	@Override
	public void updateFrame() {
	}
	
    /**
     * Sets r in place to the area the label can cover at its pixel position. Styles 2 and 5 move
     * vertically, so r spans the full frame height, and style 4 moves horizontally, so r spans the
     * full width. Styles 1 and 3 keep the plain text bounds, and any other style leaves r
     * unchanged.
     */
    @Override
	public void draw(Rect r, int frameWidth, int frameHeight) {
		final Point pos = new Point((int)(center.x * frameWidth), (int)(center.y * frameHeight));
		switch ((int)effectType) {
		case 1:
			/* fade out */
			r.set(EditorUtil.computeTextBounds(label, familyName, isBold, isItalic, isUnderline, 3L,
					fontSize, pos, textColor, strokeColor, shadowColor, Color.WHITE, 255, 255, true));
			break;
		case 2: {
			/* rising */
			r.set(EditorUtil.computeTextBounds(label, familyName, isBold, isItalic, isUnderline, 3L,
					fontSize, pos, textColor, strokeColor, shadowColor, Color.WHITE, 255, 255, true));
			r.top = 0;
			r.bottom = frameHeight;
			break;
		}
		case 3: {
			/* type gradually */
			r.set(EditorUtil.computeTextBounds(label, familyName, isBold, isItalic, isUnderline, 3L,
					fontSize, pos, textColor, strokeColor, shadowColor, Color.WHITE, 255, 255, true));
			break;
		}
		case 4: {
			/* right to left */
			r.set(EditorUtil.computeTextBounds(label, familyName, isBold, isItalic, isUnderline, 6L,
					fontSize, pos, textColor, strokeColor, shadowColor, Color.WHITE, 255, 255, true));
			r.left = 0;
			r.right = frameWidth;
			break;
		}
		case 5: {
			/* drop in from above, then out below */
			r.set(EditorUtil.computeTextBounds(label, familyName, isBold, isItalic, isUnderline, 3L,
					fontSize, pos, textColor, strokeColor, shadowColor, Color.WHITE, 255, 255, true));
			r.top = 0;
			r.bottom = frameHeight;
			break;
		}
		default:
			break;
		}
    }

    /**
     * After this, label, familyName and center are null, so renderFrame, refreshLayout and
     * copyFrom need them set again first.
     */
    @Override
    public void dispose()
    {
		label = null;
		familyName = null;
		center = null;
		super.dispose();
    }
    
    /**
     * Only forwards to the base while not pending, so the repeated calls from drawPreview and
     * renderFrame reach it once; it always returns 0.
     */
    @Override
    public long markPending()
    {
        if (!pending)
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
     * Rebuilds the layout, then, when showThumbnail is set, loads frame i (counting from 1) from
     * effectsAssetsPath + "/" + the style folder + "/" + i + the first image suffix, shown for
     * durations[i − 1] ms; e.g. style 1 loads frames 1 to 5 of 1_disappear, looping.
     */
    @Override
    public void loadThumbnail()
    {
    	super.loadThumbnail();
    	refreshLayout();
    	
		if (this.showThumbnail) {
			/* preview animation frames */
			String formatString;
			// Only the default case keeps this one-entry table, so it loads just the first flip-in
			// frame, shown for 50000 ms.
			int[] durations = new int[]{ 50000 };
			switch ((int)effectType) {
			case 1:
				/* fade out */
				formatString = "EffectAnimation/TitleClip/EndingClips/1_disappear";
				durations = DISAPPEAR_DURATIONS;
				break;
			case 2:
				/* rising */
				formatString = "EffectAnimation/TitleClip/EndingClips/2_upward";
				durations = UPWARD_DURATIONS;
				break;
			case 3:
				/* type gradually */
				formatString = "EffectAnimation/TitleClip/EndingClips/3_typing";
				durations = TYPING_DURATIONS;
				break;
			case 4:
				/* right to left */
				formatString = "EffectAnimation/TitleClip/EndingClips/4_leftward";
				durations = LEFTWARD_DURATIONS;
				break;
			case 5:
				/* drop in from above, then out below */
				formatString = "EffectAnimation/TitleClip/EndingClips/5_xiangxia";
				durations = XIANGXIA_DURATIONS;
				break;
			case 6:
				/* words rise into place */
				formatString = "EffectAnimation/TitleClip/EndingClips/6_juzishengqi";
				durations = JUZISHENGQI_DURATIONS;
				break;
			case 7:
				/* fade words */
				formatString = "EffectAnimation/TitleClip/EndingClips/7_juzixiaoshi";
				durations = JUZIXIAOSHI_DURATIONS;
				break;
			case 8:
				/* flip in */
				formatString = "EffectAnimation/TitleClip/EndingClips/8_fanru";
				durations = FANRU_DURATIONS;
				break;
			default:
				formatString = "EffectAnimation/TitleClip/EndingClips/8_fanru";
				break;
			}

			animation = new AnimationDrawable();
			String skey = MediaConfig.imageSuffixes[0];
			formatString += "/" + "%d" + skey;
			for (int i = 1; i <= durations.length; i++) {
				String path = String.format(formatString, i);
				path = MediaFiles.effectsAssetsPath + "/" + path;
				Drawable f = Drawable.createFromPath(path);
				animation.addFrame(f, durations[i - 1]);
			}
			animation.setOneShot(false);
		}
	}

	// Update and layout utilities
	public void refreshLayout() 
	{
		byte attr = EditorUtil.byteFlag((byte) 1);
		// An empty label clears the layout, leaving styles 6 to 8 no glyphs; label must be
		// non-null here.
		if (this.label.isEmpty())
			layout.clear();
		else
			layout.setText(this.label, (byte) 1,
					attr, this.familyName, (int)this.fontSize, this.isBold, this.isItalic, this.isUnderline);
	}
	
	public void clearAndReset() 
	{
       	dispose();
		clearPending();
	}
	
    /**
     * center values go into this clip's own PointF, so the clips don't share it; layout is not
     * copied, so refreshLayout must run before glyph styles show the copied label.
     */
    public void copyFrom(TitleEndingClip clip)
    {
        super.copyFrom(clip);
        
        this.fontSize = clip.fontSize;
        this.isBold = clip.isBold;
        this.isItalic = clip.isItalic;
        this.isUnderline = clip.isUnderline;
        this.textColor = clip.textColor;
        this.shadowColor = clip.shadowColor;
        this.strokeColor = clip.strokeColor;
        this.fillColor = clip.fillColor;
        this.label = clip.label;
        this.familyName = clip.familyName;
        this.center.x = clip.center.x;
        this.center.y = clip.center.y;
    }
	
	/**
	 * Runs the base transfer first; saving writes each style field as an attribute, colours as
	 * signed decimal ints (opaque white is −1), and the label as element text.
	 */
	@Override
	public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean save) throws IOException {
		super.transferXml(serializer, parser, save);
		
		if (save) {
			serializer.startTag(null, "titleendingclip");
			
			serializer.attribute(null, "fontsize", String.valueOf(fontSize));
			serializer.attribute(null, "isbold", String.valueOf(isBold));
			serializer.attribute(null, "isitalic", String.valueOf(isItalic));
			serializer.attribute(null, "isunderline", String.valueOf(isUnderline));

			serializer.attribute(null, "textcolor", String.valueOf(textColor));
			serializer.attribute(null, "shadowcolor", String.valueOf(shadowColor));
			serializer.attribute(null, "strokecolor", String.valueOf(strokeColor));
			serializer.attribute(null, "fillcolor", String.valueOf(fillColor));

			serializer.attribute(null, "familyname", familyName);

			serializer.attribute(null, "xpos", String.valueOf(center.x));
			serializer.attribute(null, "ypos", String.valueOf(center.y));
			
			serializer.text(this.label);
		    
			serializer.endTag(null, "titleendingclip");
		}
		else {
			// Scans events at this level until the first END_TAG, skipping other elements. Each
			// attribute overwrites its field only when present, TEXT events set the label with the
			// last one winning, and any exception is dropped, so fields read before it keep their
			// new values.
			try {
				int type;
				while (((type = parser.next()) != XmlPullParser.END_TAG)) {
					if (type != XmlPullParser.START_TAG) {
						continue;
					}
					
					String name = parser.getName();
					if (name.equals("titleendingclip")) {
						parser.require(XmlPullParser.START_TAG, null, "titleendingclip");
						String s;
						s = parser.getAttributeValue(null, "fontsize");
						if (s != null)
							this.fontSize = Long.parseLong(s);
						s = parser.getAttributeValue(null, "isbold");
						if (s != null)
							this.isBold = Boolean.parseBoolean(s);
						s = parser.getAttributeValue(null, "isitalic");
						if (s != null)
							this.isItalic = Boolean.parseBoolean(s);
						s = parser.getAttributeValue(null, "isunderline");
						if (s != null)
							this.isUnderline = Boolean.parseBoolean(s);

						s = parser.getAttributeValue(null, "textcolor");
						if (s != null)
							this.textColor = Integer.parseInt(s);
						s = parser.getAttributeValue(null, "shadowcolor");
						if (s != null)
							this.shadowColor = Integer.parseInt(s);
						s = parser.getAttributeValue(null, "strokecolor");
						if (s != null)
							this.strokeColor = Integer.parseInt(s);
						s = parser.getAttributeValue(null, "fillcolor");
						if (s != null)
							this.fillColor = Integer.parseInt(s);

						s = parser.getAttributeValue(null, "familyname");
						if (s != null)
							this.familyName = s;

						s = parser.getAttributeValue(null, "xpos");
						if (s != null)
							this.center.x = Float.parseFloat(s);
						s = parser.getAttributeValue(null, "ypos");
						if (s != null)
							this.center.y = Float.parseFloat(s);
						
						while (((type = parser.next()) != XmlPullParser.END_TAG)) {
						    if (type != XmlPullParser.START_TAG) {
						    	if (parser.getEventType() == XmlPullParser.TEXT) {
						    		s = parser.getText();
						    		if (s != null) {
						    			this.label = s;
						    		}
								}
						    	continue;
						    }

						    EditorUtil.skipElement(parser);
						}
						parser.require(XmlPullParser.END_TAG, null, "titleendingclip");
						break;
					}
					EditorUtil.skipElement(parser);
				}
			}
			catch (Exception e) {
			}
		}
	}
}
