/*
 * Abstract base for timeline clips backed by a media file, adding trim points, audio volume and
 * fades, a rotation in quarter turns and a transition index on top of Clip. Subclasses supply
 * frame rendering, seeking and the reaction to a rotation change. The rotate methods step the
 * angle and then call onRotationChanged, so a subclass can rebuild whatever depends on the angle.
 * transferXml extends the parent's XML with one fileclip element holding these fields, and
 * copyFrom duplicates them.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class EffectClip extends Clip {
	/**
	 * Both constructors set this true; FileMovieClip clears it when the source reports a zero
	 * width or height.
	 */
	protected boolean hasSize;
	public boolean fileExists = true;

	/**
	 * Trim points in source milliseconds; FileMovieClip treats a playEndTime of 0 as the full
	 * source length.
	 */
	public long playStartTime = 0;
	public long playEndTime = 0;
	public long volume = 100;
	public boolean fadeIn = true;
	public boolean fadeOut = true;

	public int rotateAngle = 0;
	public boolean originalAspect = false;
	public long transitionIndex = -1;
	public abstract void onRotationChanged(int angle);

	public abstract long renderFrame(FrameCache buffer, long milliseconds, int frameIndex, boolean scale);

	public abstract long seek(long milliseconds, int angle);

	public abstract void updateFrame();

	/**
	 * Without a seekable source the base reports position 0; FileMovieClip overrides this to seek
	 * its grabber.
	 */
	public long getFramePosition(long milliseconds, boolean scale) {
		return 0;
	}

	// Letterboxes the bitmap into a black w x h canvas, keeping its aspect ratio
	protected Bitmap fitBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Rect srcRect = new Rect(0, 0, width, height);
		Rect dstRect = new Rect(0, 0, w, h);
		// Worked case, 1920x1080 into 150x100: scale 1.777 is above 1.5, so the fitted height is
		// (int)(150 / 1.777) = 84, top = 8 and bottom = 92.
		float scale = (float) width / height;
		// When the source is wider than the target it keeps the full width and shrinks its height;
		// the variable width holds that fitted height here.
		if (scale > ((float) w / h)) {
			width = (int) (w / scale);
			dstRect.top = (h - width) / 2;
			dstRect.bottom = dstRect.top + width;
		} else {
			// Otherwise the source keeps the full height; height holds the fitted width. For
			// 1440x1080 the fitted width is 133, left = 8 and right = 141.
			height = (int) (scale * h);
			dstRect.left = (w - height) / 2;
			dstRect.right = dstRect.left + height;
		}

		Bitmap bmp = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// The opaque black fill makes the bars around the fitted image black instead of
		// transparent.
		canvas.drawColor(0xFF000000);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

		return bmp;
	}

	public EffectClip() {
		super();
		playEndTime = 0;
		volume = 100;
		fadeIn = true;
		fadeOut = true;
		rotateAngle = 0;
		originalAspect = false;
		transitionIndex = -1;
		hasSize = true;
	}

	public EffectClip(long startMs, long lengthMs, long durationMs) {
		super(startMs, lengthMs, durationMs);
		// The play window starts out covering the whole length.
		playEndTime = lengthMs;
		volume = 100;
		fadeIn = true;
		fadeOut = true;
		rotateAngle = 0;
		originalAspect = false;
		transitionIndex = -1;
		hasSize = true;
	}

	public void copyFrom(EffectClip clip) {
		super.copyFrom(clip);
		playStartTime = clip.playStartTime;
		playEndTime = clip.playEndTime;
		volume = clip.volume;
		fadeIn = clip.fadeIn;
		fadeOut = clip.fadeOut;
		rotateAngle = clip.rotateAngle;
		originalAspect = clip.originalAspect;
		// transitionIndex is not copied; the copy always starts with -1.
		transitionIndex = -1;
	}

	@Override
	public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean saving) throws IOException {
		super.transferXml(serializer, parser, saving);
		if (saving) {
			serializer.startTag(null, "fileclip");
			serializer.attribute(null, "playstarttime", String.valueOf(playStartTime));
			serializer.attribute(null, "playendtime", String.valueOf(playEndTime));
			serializer.attribute(null, "volume", String.valueOf(volume));
			serializer.attribute(null, "isfadein", String.valueOf(fadeIn));
			serializer.attribute(null, "isfadeout", String.valueOf(fadeOut));
			serializer.attribute(null, "transindex", String.valueOf(transitionIndex));
			serializer.attribute(null, "rotateangle", String.valueOf(rotateAngle));
			serializer.attribute(null, "originaspect", String.valueOf(originalAspect));
			serializer.endTag(null, "fileclip");
		} else {
			// Walks the children of the current element until its END_TAG, looking for the first
			// fileclip element.
			String s = "";
			try {
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG)
						continue;
					s = parser.getName();
					if (s.equals("fileclip")) {
						parser.require(XmlPullParser.START_TAG, null, "fileclip");
						// A missing attribute leaves the current value in place; a non-numeric
						// value throws and ends the read.
						s = parser.getAttributeValue(null, "playstarttime");
						if (s != null)
							playStartTime = Long.parseLong(s);
						s = parser.getAttributeValue(null, "playendtime");
						if (s != null)
							playEndTime = Long.parseLong(s);
						s = parser.getAttributeValue(null, "volume");
						if (s != null)
							volume = Long.parseLong(s);
						s = parser.getAttributeValue(null, "isfadein");
						if (s != null)
							fadeIn = Boolean.parseBoolean(s);
						s = parser.getAttributeValue(null, "isfadeout");
						if (s != null)
							fadeOut = Boolean.parseBoolean(s);
						s = parser.getAttributeValue(null, "transindex");
						if (s != null)
							transitionIndex = Long.parseLong(s);
						s = parser.getAttributeValue(null, "rotateangle");
						if (s != null)
							rotateAngle = Integer.parseInt(s);
						s = parser.getAttributeValue(null, "originaspect");
						if (s != null)
							originalAspect = Boolean.parseBoolean(s);
						// Nested children of fileclip are skipped, so the parser ends on
						// fileclip's own END_TAG.
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG)
								continue;
							EditorUtil.skipElement(parser);
						}
						parser.require(XmlPullParser.END_TAG, null, "fileclip");
						// Returns after the first fileclip, so any later siblings stay unread.
						return;
					}
					EditorUtil.skipElement(parser);
				}
			} catch (Exception e) {
				;
			}
		}
	}

	public long getTimeAt(long milliseconds) {
		return 0;
	}

	public boolean isReady() {
		return true;
	}

	/**
	 * Cycles 0, 90, 180, 270, 0. Any other angle stays unchanged, but onRotationChanged still
	 * fires.
	 */
	public void rotateClockwise() {
		switch (rotateAngle) {
		case 0:
			rotateAngle = 90;
			break;

		case 90:
			rotateAngle = 180;
			break;

		case 180:
			rotateAngle = 270;
			break;

		case 270:
			rotateAngle = 0;
			break;
		}
		onRotationChanged(rotateAngle);
	}

	/**
	 * Cycles the other way: 0, 270, 180, 90, 0.
	 */
	public void rotateCounterClockwise() {
		switch (rotateAngle) {
		case 0:
			rotateAngle = 270;
			break;

		case 90:
			rotateAngle = 0;
			break;

		case 180:
			rotateAngle = 90;
			break;

		case 270:
			rotateAngle = 180;
			break;
		}
		onRotationChanged(rotateAngle);
	}
}
