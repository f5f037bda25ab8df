/*
 * Base timeline clip: a span from startTime lasting duration, with a type, effect type, source
 * path, caption and a cached thumbnail frame. The time queries isActiveAt, overlaps and isAfter
 * all measure against getEndTime. isActiveAt and overlaps treat a duration below 1 as inactive.
 * The thumbnail lifecycle runs loadThumbnail to fill frame.bitmap and set loaded, then
 * releaseThumbnail to recycle the bitmap, then dispose to drop every reference. transferXml writes
 * or reads one "clip" element holding the persisted fields, and subclasses chain their own element
 * after it.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.ui.views.EffectView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Clip{
	public static ArrayList clips = new ArrayList();
	/**
	 * A one-element array rather than a plain String, so the array itself can be handed to
	 * EditorUtil.loadEncodedBitmap in loadThumbnail.
	 */
	public String[] caption = new String[1];
	public FrameCache frame;
	public AnimationDrawable animation;
	public boolean visible; // 显示与否
	public boolean loaded;
	public long startTime;
	public long duration;
	public long clipType;
	public long effectType;
	public boolean locked;
	public boolean hidden;
	public String label;
	public String sourcePath;
	public long defaultLength;
	/**
	 * Starts at -1 until a subclass measures the source, as FileBgmClip.loadSource does.
	 */
	public long sourceLength;
	public Clip parent;
	public boolean pending;
	public boolean showThumbnail; // 是否显示缩略图
	public Clip nextClip;
	public EffectView view;
	public int layer;
	/**
	 * Zero means not yet computed; FileBgmClip derives it from the file only while it is still 0.
	 */
	public int cacheKey;
	public int trackIndex;

	public Clip() {
		this.frame = new FrameCache();
		this.animation = null;
		this.label = "";
		this.visible = false;
		this.locked = false;
		this.hidden = false;
		this.clipType = 0L;
		this.effectType = 0L;
		this.startTime = 0L;
		this.duration = 0L;
		this.defaultLength = 300L;
		this.sourceLength = -1L;
		this.parent = null;
		this.pending = false;
		this.showThumbnail = true;
		this.nextClip = null;
		this.view = null;
		this.layer = -1;
		this.cacheKey = 0;
	}

	public Clip(long aStartTime, long aDuration, long clipType) {
		this.frame = new FrameCache();
		this.animation = null;
		this.label = "";
		this.visible = false;
		this.locked = false;
		this.hidden = false;
		this.clipType = clipType;
		this.effectType = 0L;
		this.startTime = aStartTime;
		this.duration = aDuration;
		this.defaultLength = 300L;
		this.sourceLength = -1L;
		this.parent = null;
		this.pending = false;
		this.showThumbnail = true;
		this.nextClip = null;
		this.view = null;
		this.layer = -1;
		this.cacheKey = 0;
	}
	
	/**
	 * Scales factor into a fade ramp unless the player's timeline is the same object as
	 * QditorApplication.settingsStore, in which case factor is returned unchanged.
	 */
	public int applyFade(long time, int factor) {
		int result = factor;
		if (QditorApplication.player.timeline != QditorApplication.settingsStore) {
			if (duration > 2000) {
				if (time < 1000) {
					// Multiplication binds before the shift, so this is (factor * time) / 1024;
					// for example factor 256 at time 512 gives 131072 >> 10 = 128, ramping up over
					// the first 1000 time units.
					result = (int) (factor * time >> 10);
				} else if (duration - time < 1000) {
					result = (int) (factor * (duration - time) >> 10);
				}
			} else {
				// Clips of 2000 or less get no ramp, only a flat halving; for example factor 200
				// gives 100.
				result = factor >> 1;
			}
		}
		return result;
	}

	public void draw(Rect rect, int currentOrientation, int videowidth) {
	}

	/**
	 * Copies the persisted and timing fields from p; fields not assigned here keep their current
	 * values.
	 */
	public void copyFrom(Clip p) {
		this.clipType = p.clipType;
		this.startTime = p.startTime;
		this.caption[0] = p.caption[0];
		this.sourcePath = p.sourcePath;
		// The copy starts unloaded and not pending, so it must load its own thumbnail and be
		// marked pending again before use.
		this.pending = false;
		this.loaded = false;
		this.showThumbnail = true;
		this.cacheKey = p.cacheKey;
		this.effectType = p.effectType;
		this.sourceLength = p.sourceLength;
		this.layer = p.layer;
		// A zero duration in the source is not copied, so the copy keeps its own length.
		if (p.duration != 0L) {
			this.duration = p.duration;
		}
		// A fresh FrameCache and a copied bitmap keep the two clips from sharing one bitmap, so
		// recycling one does not affect the other.
		if (p.frame.bitmap != null) {
			this.frame = new FrameCache();
			this.frame.startTime = p.frame.startTime;
			this.frame.endTime = p.frame.endTime;
			this.frame.frameWidth = p.frame.frameWidth;
			this.frame.frameHeight = p.frame.frameHeight;
			this.frame.frameIndex = p.frame.frameIndex;
			this.frame.bitmap = BitmapUtils.copyBitmap(p.frame.bitmap);
		}
	}

	public void setCaption(String c) {
		this.caption[0] = c;
	}

	/**
	 * With out true, writes a self-closing "clip" element through parser; otherwise reads the next
	 * "clip" element from pullParser. An attribute missing on read leaves its field unchanged.
	 */
	public void transferXml(XmlSerializer parser, XmlPullParser pullParser,
			boolean out) throws IOException {
		if (out) {
			parser.startTag(null, "clip");
			parser.attribute(null, "starttime",
					String.valueOf(this.startTime));
			parser.attribute(null, "duration", String.valueOf(this.duration));
			parser.attribute(null, "effecttype",
					String.valueOf(this.effectType));
			// A null caption is omitted rather than written, so reading it back leaves caption[0]
			// as it was.
			if (this.caption[0] != null) {
				parser.attribute(null, "caption", this.caption[0]);
			}
			parser.attribute(null, "sourcepath", this.sourcePath);
			parser.endTag(null, "clip");
		} else {
			try {
				int type;
				// Scans siblings until the enclosing end tag, skipping any element that is not
				// "clip"; any exception ends reading silently, and fields already read keep their
				// new values.
				while ((type = pullParser.next()) != XmlPullParser.END_TAG) {
					if (type != XmlPullParser.START_TAG) {
						continue;
					}
					if (pullParser.getName().equals("clip")) {
						pullParser.require(XmlPullParser.START_TAG, null, "clip");
						String i = pullParser.getAttributeValue(null, "starttime");
						if (i != null) {
							this.startTime = Long.parseLong(i);
						}
						i = pullParser.getAttributeValue(null, "duration");
						if (i != null) {
							this.duration = Long.parseLong(i);
						}
						i = pullParser.getAttributeValue(null, "effecttype");
						if (i != null) {
							this.effectType = Long.parseLong(i);
						}
						i = pullParser.getAttributeValue(null, "caption");
						if (i != null) {
							this.caption[0] = new String(i);
						}
						i = pullParser.getAttributeValue(null, "sourcepath");
						if (i != null) {
							this.sourcePath = new String(i);
						}
						// Nested children of "clip" are skipped so the parser ends positioned on
						// its end tag, ready for a subclass to read its own element next.
						while (pullParser.next() != XmlPullParser.END_TAG) {
							if (pullParser.getEventType() == XmlPullParser.START_TAG) {
								EditorUtil.skipElement(pullParser);
							}
						}
						pullParser.require(XmlPullParser.END_TAG, null, "clip");
						return;
					}
					EditorUtil.skipElement(pullParser);
				}
			} catch (Exception e) {
			}
		}
	}

	public void setVisible(boolean s) {
		this.visible = s;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Both ends are inclusive: a clip at 100 lasting 50 is active at 100 and at 150.
	 */
	public boolean isActiveAt(long aTimestamp) {
		return (this.duration >= 1L) && (aTimestamp >= this.startTime)
				&& (aTimestamp <= getEndTime());
	}

	/**
	 * Returns true when the closed range aStart..aEnd shares any instant with the clip. For
	 * example, with the clip spanning 100..150, the range 80..120 matches by its end and the range
	 * 50..200 matches by enclosing the start.
	 */
	public boolean overlaps(long aStart, long aEnd) {
		boolean active = false;
		if (this.duration >= 1L) {
			if ((aStart >= this.startTime) && (aStart <= getEndTime())) {
				active = true;
			} else if ((aEnd >= this.startTime) && (aEnd <= getEndTime())) {
				active = true;
			} else if ((aStart <= this.startTime) && (aEnd >= this.startTime)) {
				active = true;
			}
		}
		return active;
	}

	public void loadThumbnail() {
		if (isLoaded())
			return;
		// Only types 23 to 50 and 53 to 59 get an image thumbnail, and only when none is cached
		// yet and showThumbnail is set.
		if ((this.frame.bitmap == null) && (this.clipType > 20L)
				&& (this.clipType < 60L) && (this.showThumbnail)
				&& (this.clipType != 51L) && (this.clipType != 52L)
				&& (this.clipType != 21L) && (this.clipType != 22L)) {
			Rect srcRect;
			Bitmap[] bb = new Bitmap[1];
			this.frame.frameWidth = 150;
			this.frame.frameHeight = 100;
			// The 150x100 target bitmap is created first; the source image is scaled into it and
			// then recycled.
			this.frame.bitmap = BitmapUtils.createArgbBitmap(
					this.frame.frameWidth, this.frame.frameHeight,
					Bitmap.Config.ARGB_8888);
			try {
				if (!this.sourcePath.contentEquals("")) {
					if (this.sourcePath.endsWith("png")) {
						EditorUtil.loadBitmap(this.sourcePath, bb);
					} else {
						if (this.caption[0] != null) {
							EditorUtil.loadEncodedBitmap(this.sourcePath, null,
									bb);
						} else {
							EditorUtil.loadEncodedBitmap(this.sourcePath,
									this.caption, bb);
						}
					}
				}
				final Canvas canvas = new Canvas(this.frame.bitmap);

				srcRect = new Rect(0, 0, bb[0].getWidth(), bb[0].getHeight());
				final Rect dstRect = new Rect(0, 0, this.frame.frameWidth,
						this.frame.frameHeight);
				canvas.drawBitmap(bb[0], srcRect, dstRect, null);
			} catch (final Exception e) {
				MediaConfig.logEvent("Exception", e.getMessage()
						+ "Exception at CClip");
				BitmapUtils.recycleBitmap(bb[0]);
				bb[0] = null;
				BitmapUtils.recycleBitmap(this.frame.bitmap);
				this.frame.bitmap = null;
				return;
			}
			BitmapUtils.recycleBitmap(bb[0]);
			bb[0] = null;
		}

		// Set for every clip that gets here, including types that never build a thumbnail, so
		// isLoaded means the load step has run, not that a bitmap exists.
		this.loaded = true;
	}

	public boolean isAfter(long aTime) {
		return aTime > getEndTime();
	}

	/**
	 * Start times within 1 of each other count as equal; captions match when both are null or have
	 * equal content.
	 */
	public boolean isSameAs(Clip clip) {
		return (this.clipType == clip.clipType)

		&& ((this.startTime == clip.startTime)
				|| (this.startTime == clip.startTime - 1L) || (this.startTime == clip.startTime + 1L))

				&& ((this.caption[0] == null) ? (clip.caption[0] == null)
						: ((clip.caption[0] != null) && this.caption[0].contentEquals(clip.caption[0])))
				&& (this.sourcePath.contentEquals(clip.sourcePath))
				&& (this.effectType == clip.effectType);
	}

	/**
	 * Does nothing unless loaded is set; clearing loaded lets the next loadThumbnail rebuild the
	 * bitmap.
	 */
	public void releaseThumbnail() {
		if (this.loaded) {
			this.loaded = false;
			if (this.frame.bitmap != null) {
				BitmapUtils.recycleBitmap(this.frame.bitmap);
				this.frame.bitmap = null;
			}
		}
	}

	/**
	 * After this, frame and caption are null, so methods that read them must not be called on this
	 * clip again.
	 */
	public void dispose() {
		this.loaded = false;
		if (this.frame != null) {
			this.frame.recycle();
		}
		if (this.caption != null) {
			this.caption[0] = null;
			this.caption = null;
		}

		this.sourcePath = null;
		this.frame = null;
		this.nextClip = null;
		this.parent = null;
		this.view = null;
	}

	/**
	 * The base version only sets the flag and returns 0; FileBgmClip overrides it to open its
	 * decoder first.
	 */
	public long markPending() {
		this.pending = true;
		return 0L;
	}

	public void clearPending() {
		this.pending = false;
	}

	/**
	 * For example, start 1000 with duration 500 ends at 1500, the last instant isActiveAt accepts.
	 */
	public long getEndTime() {
		return this.startTime + this.duration;
	}
}
