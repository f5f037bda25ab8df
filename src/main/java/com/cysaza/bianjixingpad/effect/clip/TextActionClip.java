/*
 * Draws a timed overlay: an optional background bitmap stretched into a fractional region of the
 * frame, rotated by angle, with styled text centred at an offset inside it. drawFrame triggers
 * markPending, which loads the bitmap from dataPath, then draws through a matrix chosen by
 * textEffectType: fixed with fade, drop-in along a keyframe curve, or scale in and out. The clip
 * keeps a FileBgmClip parent whose timing applyToTrack copies from this clip. dispose and
 * clearPending recycle the bitmap, and transferXml stores the region, angle and path.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * A text clip that draws a pre-selected bitmap inside a rotated region,
 * then draws specific text on top of it.
 */
public class TextActionClip extends TextClip {
	/**
	 * Image loaded into bitmaps[0] by markPending; an empty string skips loading.
	 */
	public String dataPath;
	/**
	 * Left, top, right and bottom as fractions of frame width and height.
	 */
	public RectF region;
	/**
	 * Text centre offset in half-extents of the region: 0 is the centre, 1 is the right or bottom
	 * edge. draw and copyFrom dereference it, so loadThumbnail or copyFrom must set it first.
	 */
	public PointF origin;
	/**
	 * One-slot array so the loader can fill slot 0 in place.
	 */
	public Bitmap bitmaps[];
	/**
	 * Rotation in degrees about the region centre.
	 */
	public float angle;
	
	/**
	 * Static scratch data shared by every instance and rebuilt on each draw call: 14 knots form 7
	 * pairs for the drop-in curve.
	 */
	private static KeyframeCurve splineCurve = new KeyframeCurve();
	private static double splineX[] = new double[14];
	private static double splineY[] = new double[14];
	private static KeyframeCurve scaleSpline = new KeyframeCurve();
	/**
	 * Scale goes from 0 to 1, holds, then falls back to 0; the x knots are filled in per draw.
	 */
	private static double scaleKnotsX[] = { 0,0,0,0 };
	private static double scaleKnotsY[] = { 0,1,1,0 };
	
	public TextActionClip() {
		this(0, 0, 0);
	}
	
	/** Constructor
	 * 
	 * @param startTime
	 * @param duration
	 * @param layer
	 */
	public TextActionClip(long startTime, long duration, int layer) {
		super(startTime, duration, 55, layer);
		this.region = new RectF(0.35f, 0.30f, 0.65f, 0.70f);
		this.bitmaps = new Bitmap[1];
		bitmaps[0] = null;
		angle = 0;
		label = "";
		textColor = Color.rgb(255, 255, 255);
		strokeColor = Color.rgb(0, 0, 0);
		
		// Larger modes get a taller region: the vertical span is 0.40, 0.45 or 0.53 of the frame
		// height.
		if (QditorActivity.screenSizeMode == 0) {
			region.set(0.35f, 0.30f, 0.65f, 0.70f);
		} else if (QditorActivity.screenSizeMode == 1) {
			region.set(0.35f, 0.275f, 0.65f, 0.725f);
		} else {
			region.set(0.35f, 0.235f, 0.65f, 0.765f);
		}
	}
	
	/**
	 * A parent is created only when none exists and no thumbnail is shown; the timing is synced
	 * before loadThumbnail so the track loads with this clip's start and length.
	 */
	private void ensureTrack() {
		if (parent == null && !showThumbnail) {
			FileBgmClip track = new FileBgmClip(startTime, duration, backgroundMusicPath, false);
			track.fadeIn = false;
			track.fadeOut = false;
			track.showThumbnail = false;
			this.parent = track;
			applyToTrack();
			track.loadThumbnail();
		} else {
			applyToTrack();
		}
	}
	
	/** Gets the total bounds of the rotated clip region.
	 * 
	 * @param rect  Receives the bounds.
	 * @param width
	 * @param height
	 */
	@Override
	public void draw(Rect rect, int width, int height) {
		// Each corner is moved relative to the region centre, its polar angle is taken with atan,
		// theta is added, and the min/max of the results gives the bounds. Example: a 100×80
		// region at 90° gives corner 0 at (40,−50), so the bounds become 80 wide and 100 tall.
		Point src[] = { new Point(), new Point(), new Point(), new Point() };
		Rect bounds = new Rect(
				(int) (region.left * width), 
				(int) (region.top * height),
				(int) (region.right * width),
				(int) (region.bottom * height));
		float cX = (bounds.left + bounds.right)/2;
		float cY = (bounds.top + bounds.bottom)/2;
		float theta = (float)(angle * 3.141592/180);
		bounds.left -= cX;
		bounds.top -= cY;
		bounds.right -= cX;
		bounds.bottom -= cY;
		// Zero half-extents are replaced so the atan ratios never divide by zero.
		if (bounds.left == 0) bounds.left = 1;
		if (bounds.right == 0) bounds.right = 2;
		if (bounds.top == 0) bounds.top = 1;
		if (bounds.bottom == 0) bounds.bottom = 2;
		// One radius serves all four corners because the region is symmetric about its centre.
		float dist = (float) Math.sqrt(
				bounds.left * bounds.left +
				bounds.top * bounds.top);
		
		// Rotate the corners of the region
		src[0].x = (int) (-dist * Math.cos(theta + Math.atan(
				(float)bounds.top/(float)bounds.left)));
		src[0].y = (int) (-dist * Math.sin(theta + Math.atan(
				(float)bounds.top/(float)bounds.left)));
		src[1].x = (int)(dist * Math.cos(theta + Math.atan(
			(float)bounds.top/(float)bounds.right)));
		src[1].y = (int)(-dist * Math.sin(theta + Math.atan(
			(float)bounds.top/(float)bounds.right)));
		src[2].x = (int)(dist * Math.cos(theta + Math.atan(
			(float)bounds.bottom/(float)bounds.right)));
		src[2].y = (int) (dist * Math.sin(theta + Math.atan(
			(float)bounds.bottom/(float)bounds.right)));
		src[3].x = (int)(-dist * Math.cos(theta + Math.atan(
			(float)bounds.bottom/(float)bounds.left)));
		src[3].y = (int) (Math.sin(theta + Math.atan(
			(float)bounds.bottom/(float)bounds.left)) * dist);
		
		// The min/max search is seeded with corner 0.
		rect.left = src[0].x;
		rect.top =  src[0].y;
		rect.right = src[0].x;
		rect.bottom = src[0].y;
		for (int i=0; i<4; i++) {
			if (rect.left > src[i].x) rect.left = src[i].x;
			if (rect.top > src[i].y) rect.top = src[i].y;
			if (rect.right < src[i].x) rect.right = src[i].x;
			if (rect.bottom < src[i].y) rect.bottom = src[i].y;
		}
		
		// Shift back from centre-relative to frame coordinates.
		rect.left	+= cX;
		rect.top	+= cY;
		rect.right	+= cX;
		rect.bottom	+= cY;
	}
	
	
	
	/**
	 * The pre-operations compose so that a local point (0..w, 0..h) is scaled first, then rotated
	 * about the local centre, then translated to (x0, y0).
	 */
	public void draw(FrameCache image, long time) {
		float x0 = region.left * image.frameWidth;
		float y0 = region.top * image.frameHeight;
		float x1 = region.right * image.frameWidth;
		float y1 = region.bottom * image.frameHeight;
		float w = (x1 - x0);
		float h = (y1 - y0);
		float cX = w/2;
		float cY = h/2;
		int alpha = (int) opacity;
		long textSize = fontSize;
		Canvas canvas = new Canvas(image.bitmap);
		Matrix matrix = new Matrix();
		double d = 0;
		switch (textEffectType) {
		// Only this effect fades alpha over time.
		case 0:
			alpha = applyFade(time, (int) opacity);
			matrix.preTranslate(x0, y0);
			matrix.preRotate(this.angle, cX, cY);
			break;
		case 1:
			d = duration / 2.0;
			int sides = splineX.length / 2;
			int count = splineX.length;
			double dd = d / (count - 1);
			// The start is one region height above the frame top. Odd knots overshoot below y0 and
			// close in on it. For h=100 and y0=200, the y values are −100, 250, 50, 225, 125,
			// 212.5 … and end at 200 on the last knot, which is at time d.
			double y = 0.0f - h;
			double dy = 0.5*h, my = y0 + dy;
			double x = 0;
			int xI = 0;
			for (int q=0; q<=sides-1; q++) {
				// Glide down from above, each pair halving the distance
				// to the final position
				splineX[xI] = x;
				splineY[xI] = y;
				double mx = x + dd;
				if (q == sides-1) {
					my = y0;
				}
				splineX[xI+1] = mx;
				splineY[xI+1] = my;
				my = (my + y0) / 2;
				y = (y + y0) / 2;
				x = mx + dd;
				
				xI += 2;
			}
			splineCurve.setData(splineX, splineY, count);
			matrix.preTranslate(x0, (float) splineCurve.valueAt(time));
			matrix.preRotate(this.angle, cX, cY);
			break;
		case 2:
			// Ramp length is a fifth of the clip, capped at 1000. For a duration of 3000 the knots
			// are 0, 600, 2400 and 3000; for 10000 they are 0, 1000, 9000 and 10000.
			double dur = Math.min(1000, duration/5d);
			double time2 = duration-dur;
			scaleKnotsX[0] = 0;
			scaleKnotsX[1] = dur;
			scaleKnotsX[2] = time2;
			scaleKnotsX[3] = duration;
			scaleSpline.setData(scaleKnotsX, scaleKnotsY, scaleKnotsX.length);
			float scalex = (float)scaleSpline.valueAt(time);
			float scaley = scalex;
			matrix.preTranslate(x0, y0);
			matrix.preRotate(this.angle, cX, cY);
			matrix.preScale(scalex, scaley, cX, cY);
			break;
		default:
			break;
		}
		
		// The same transform applies to both the background and the text.
		canvas.setMatrix(matrix);
		
		// Render background
		if (bitmaps[0] != null) {
			RectF rect = new RectF(0, 0, w, h);
			Paint paint = new Paint();
			paint.setAlpha(alpha);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmaps[0], null, rect, paint);
			// When visible, an outline marks the region edges.
			if (visible) {
				Paint linePaint = new Paint();
				linePaint.setColor(0xff88f088);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(2);
				canvas.drawRect(0,  0,  w,  h, linePaint);
			}
		}
		
		// Render text
		if (label.isEmpty() == false) {
			// With cX = 50 and origin.x = 0.7 the text centre is at x = 85.
			Point center = new Point(Math.round(cX + origin.x * cX), Math.round(cY + origin.y * cY));
			EditorUtil.drawStyledText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 20, textSize, 
					center, textColor, strokeColor, shadowColor, -1, alpha, alpha, true);
		}
	}
	
	/**
	 * Copies the properties of another TextActionClip.
	 * 
	 * @param clip  The clip to be copied.
	 */
	public void copyFrom(TextActionClip clip) {
		// Region, origin and parent get new objects so the copy shares no mutable state. Bitmaps
		// are not copied; the copy's slot is filled by its own markPending.
		super.copyFrom(clip);
		this.region = new RectF(clip.region);
		this.angle = clip.angle;
		this.dataPath = clip.dataPath;
		this.origin = new PointF(clip.origin.x, clip.origin.y);
		if (clip.parent != null) {
			this.parent = EditorUtil.cloneClip(clip.parent, true, false);
		}
	}
	
	@Override
	public void transferXml(XmlSerializer out, XmlPullParser in, boolean write) throws IOException {
		// On write, one child element follows the superclass data. On read, sibling elements are
		// scanned up to the enclosing end tag, and other elements are skipped. A missing attribute
		// keeps the current value, and any parse error surfaces as an IOException. origin is not
		// stored.
		super.transferXml(out, in, write);
		
		if (write) {
			out.startTag(null, "textactionclip");
				out.attribute(null, "left", String.valueOf(region.left));
				out.attribute(null, "top", String.valueOf(region.top));
				out.attribute(null, "right", String.valueOf(region.right));
				out.attribute(null, "bottom", String.valueOf(region.bottom));
				out.attribute(null, "angle", String.valueOf(angle));
				out.attribute(null, "datapath", dataPath);
			out.endTag(null, "textactionclip");
		} else {
			try {
				int type;
				while ((type = in.next()) != XmlPullParser.END_TAG) {
					if (type == XmlPullParser.START_TAG) {
						String name = in.getName();
						if (name.equals("textactionclip")) {
							in.require(XmlPullParser.START_TAG, null, "textactionclip");
							String text = in.getAttributeValue(null, "left");
							if (text != null)
								region.left = Float.parseFloat(text);
							text = in.getAttributeValue(null, "top");
							if (text != null)
								region.top = Float.parseFloat(text);
							text = in.getAttributeValue(null, "right");
							if (text != null)
								region.right = Float.parseFloat(text);
							text = in.getAttributeValue(null, "bottom");
							if (text != null)
								region.bottom = Float.parseFloat(text);
							text = in.getAttributeValue(null, "angle");
							if (text != null)
								angle = Float.parseFloat(text);
							text = in.getAttributeValue(null, "datapath");
							if (text != null)
								dataPath = text;
							
							// Skip any children of this tag
							while ((type = in.next()) != XmlPullParser.END_TAG) {
								if (type == XmlPullParser.START_TAG)
									EditorUtil.skipElement(in);
							}
							
							in.require(XmlPullParser.END_TAG, null, "textactionclip");
							// Stop here so the enclosing element's end tag is left for the caller.
							break;
						}
						// Skip this element completely
						EditorUtil.skipElement(in);
					}
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}
	
	@Override
	public int drawFrame(FrameCache image, long time) {
		// The first draw loads the background bitmap.
		if (pending == false) markPending();
		draw(image, time);
		return 0;
	}
	
	@Override
	public void loadThumbnail() {
		super.loadThumbnail();
		// The text centre sits 70% of the way from the region centre toward the right and bottom
		// edges.
		ensureTrack();
		if (effectType == 1) {
			origin = new PointF(0.7f, 0.7f);
		} else {
			origin = new PointF(0.7f, 0.7f);
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		// Release the background bitmap and the parent track
		if (bitmaps != null && bitmaps[0] != null) {
			BitmapUtils.recycleBitmap(bitmaps[0]);
			bitmaps[0] = null;
		}
		if (parent != null) {
			EditorUtil.releaseClip(parent);
			this.parent = null;
		}
		region = null;
		bitmaps = null;
		dataPath = null;
		origin = null;
	}
	
	@Override
	public long markPending() {
		// Only the first call loads the bitmap, into bitmaps[0].
		if (pending == false) {
			super.markPending();
			
			// Load the background bitmap
			if (dataPath.contentEquals("") == false)
				EditorUtil.loadBitmapSampled(this.dataPath, bitmaps, 2);
		}
		
		return 0;
	}
	
	@Override
	public void clearPending() {
		super.clearPending();
		// Frees the loaded bitmap; the null checks let this run after dispose has cleared bitmaps.
		if (bitmaps != null && bitmaps[0] != null) {
			BitmapUtils.recycleBitmap(bitmaps[0]);
			bitmaps[0] = null;
		}
	}
	
	public void release() {
		// dispose runs first, so clearPending's null guards are what keep this call from failing.
		this.dispose();
		this.clearPending();
	}
	
	public void applyToTrack() {
		// Sync the parent track's timing with this clip
		FileBgmClip bgmClip = (FileBgmClip) this.parent;
		if (bgmClip != null) {
			bgmClip.startTime = this.startTime;
			bgmClip.sourceLength = this.sourceLength;
			bgmClip.duration = 705;
			bgmClip.playStartTime = 0;
			bgmClip.playEndTime = bgmClip.duration;
		}
	}
};
