/*
 * Static helpers shared by the editor: a clip registry kept in Clip.clips, which cloneClip,
 * findEffect, releaseClip and disposeAllEffects work on; a time-to-pixel mapping for the timeline;
 * text measuring and styled drawing; encoder detection; bitmap loading; and a font scan. Most
 * state is static and shared. init must set project before cloneClip or the time mapping runs,
 * since both read project.settings without a null check. The time mapping also requires
 * CTimelineCtrl.instance to exist. Encoder results are cached in colorFormat, colorExt and
 * codecName, and loadCodecPrefs persists them across launches. Fonts found by initFontNames are
 * stored in QditorActivity.cacheMap, which getFontPath then reads.
 */
package com.cysaza.bianjixingpad.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.AniImageClip;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.effect.clip.FilterImageClip;
import com.cysaza.bianjixingpad.effect.clip.FrameImageClip;
import com.cysaza.bianjixingpad.effect.clip.TextActionClip;
import com.cysaza.bianjixingpad.effect.clip.TextBalloonClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.effect.clip.TextEffect;
import com.cysaza.bianjixingpad.effect.clip.TextGlyph;
import com.cysaza.bianjixingpad.effect.clip.TitleClipEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleEffectBase;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.effect.clip.TransitionEffect;
import com.cysaza.bianjixingpad.ui.fontname.FontNameReader;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has only static members, so every field below is process-wide state seen by all callers.
 */
public class EditorUtil {
	/**
	 * The design coordinate space. When calculateScale is set, text sizes are multiplied by
	 * designWidth / MediaConfig.screenWidth. For example, 60 px on a 1080 px screen becomes
	 * 60*400/1080 = 22.
	 */
	public static int designWidth = 400;
	public static int designHeight = 300;
	/**
	 * Must stay in ascending order, because nextFontSize walks it forwards to grow and backwards
	 * to shrink. fontSizeLabels holds the same values as strings in the same positions.
	 */
	public static int[] fontSizes = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24,
			26, 28, 30, 36, 48, 72 };
	public static String[] fontSizeLabels = { "8", "9", "10", "11", "12", "14",
			"16", "18", "20", "22", "24", "26", "28", "30", "36", "48", "72" };
	public static boolean initialized = false;
	/**
	 * Null until init runs. cloneClip, timeToPixelScaled and pixelToTimeScaled dereference
	 * project.settings without checking for null.
	 */
	public static LogoManager project = null;
	public static TypefaceCache typefaceCache = new TypefaceCache();
	/**
	 * colorFormat, colorExt and codecName are filled by detectCodec or loaded by loadCodecPrefs. A
	 * colorFormat of -1 means no encoder passed the trial configuration.
	 */
	public static int colorFormat = -1;
	public static int colorExt = 1 << 16 | 2;
	public static String codecName = "";

	/**
	 * Updated on every call to shouldAcceptClick, including calls that are rejected.
	 */
	public static long lastClickTime = 0;
	public static String cachePath;
	public static int displayHeight;
	public static int displayWidth;

	public static void init(Context context) {
		project = new LogoManager(context);
	}

	public static void addClip(Clip clip) {
		Clip.clips.add(clip);
	}

	/**
	 * Accepts a click only when more than 400 ms have passed since the previous call, accepted or
	 * not. With taps at 1000, 1300, 1600 and 2100 ms, the first is accepted. The second (300 ms
	 * gap) and third (300 ms gap) are rejected. The fourth is accepted because 2100 > 1600 + 400.
	 */
	public static boolean shouldAcceptClick() {
		long time = System.currentTimeMillis();
		boolean should = time > lastClickTime + 400;
		lastClickTime = time;
		return should;
	}

	/**
	 * Top y of a track row: a 5 px margin plus iconSizeLarge per earlier row. getTrackEnd gives
	 * the row's bottom, 5 px short of the next row. With iconSizeLarge 60, row 1 spans 65 to 115.
	 */
	public static float getTrackOffset(int index) {
		return 5 + (MediaConfig.iconSizeLarge) * index;
	}

	public static float getTrackEnd(int index) {
		return 0 - 5 + (MediaConfig.iconSizeLarge) * (index + 1);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Picks a stroke width from a size bracket: below 20 gives 2 (this includes sizes under 14),
	 * 20–32 gives 4, 33–47 gives 6, and 48 or more gives 8. drawStyledText passes half the font
	 * size here.
	 */
	public static int getSdkScale(int size) {
		if (size >= 14) {
			if (size < 20)
				return 2;
			else if (size >= 20) {
				if (size < 33)
					return 4;
				else if (size >= 33) {
					if (size < 48)
						return 6;
					else if (size >= 48)
						return 8;
				}
			}
		}
		return 2;
	}

	/**
	 * Picks the shadow offset by size bracket: below 20 gives 1, 20–47 gives 2, and 48 or more
	 * gives 3. For example, a 40 px font is passed as 20 and gets 2 px.
	 */
	public static int getTextPadding(int size) {
		if (size >= 14) {
			if (size < 20)
				return 1;
			else if (size >= 20) {
				if (size < 30)
					return 2;
				else if (size >= 30) {
					if (size < 48)
						return 2;
					else if (size >= 48)
						return 3;
				}
			}
		}
		return 1;
	}

	/**
	 * Releases each registered clip before clearing the list. releaseClip may stop the player if
	 * the clip is the active one.
	 */
	public static void disposeAllEffects() {
		int x;
		for (x = 0; x < Clip.clips.size(); x++) {
			EditorUtil.releaseClip((Clip) Clip.clips.get(x));
		}
		Clip.clips.clear();
	}

	/**
	 * Maps flag 2 to 16 and every other value to 1.
	 */
	public static byte byteFlag(byte flag) {
		return flag == 2 ? (byte) 16 : (byte) 1;
	}

	/**
	 * Same as the four-argument form, with displayThumb true.
	 */
	public static Clip cloneClip(Clip src, boolean load, boolean isUI) {
		return cloneClip(src, load, isUI, true);
	}

	/**
	 * Builds a new clip of the source's clipType and copies the source into it through that type's
	 * copy method. A clipType without a case gets a plain Clip. If clipType does not match the
	 * runtime class of src, the cast throws ClassCastException. Returns null for a null src.
	 */
	public static Clip cloneClip(Clip src, boolean load, boolean isUI,
			boolean displayThumb) {
		Clip clip = null;
		if (src == null)
			return clip;

		switch ((int) src.clipType) {
		// Cases 11 and 61 do not preset a duration. The other typed cases first set duration from
		// the matching settings value (seconds * 1000). That value stays unless the copy method
		// assigns duration itself.
		case 11:
			FileMovieClip mc = new FileMovieClip();
			mc.copyFrom((FileMovieClip) src);
			clip = mc;
			break;
		case 12:
			clip = new FilePhotoClip();
			clip.duration = (long) (project.settings.photoDuration * 1000.0F);
			((FilePhotoClip) clip).copyPhotoFrom((FilePhotoClip) src);
			break;
		case 21:
			clip = new TitleOpeningClip();
			clip.duration = (long) (project.settings.titleDuration * 1000.0F);
			((TitleOpeningClip) clip).copyFrom((TitleOpeningClip) src);
			break;
		case 22:
			clip = new TitleEndingClip();
			clip.duration = (long) (project.settings.titleDuration * 1000.0F);
			((TitleEndingClip) clip).copyFrom((TitleEndingClip) src);
			break;
		case 61:
			FileBgmClip bgm = new FileBgmClip();
			bgm.copyFrom((FileBgmClip) src);
			clip = bgm;
			break;
		case 31:
			clip = new TransitionEffect();
			clip.duration = (long) (project.settings.transitionDuration * 1000.0F);
			((TransitionEffect) clip).copyFrom((TransitionEffect) src);
			break;
		case 51:
			clip = new TextBaseClip();
			clip.duration = (long) (project.settings.textDuration * 1000.0F);
			((TextBaseClip) clip).copyBaseClipFrom((TextBaseClip) src);
			break;
		case 52:
			clip = new TitleClipEffect();
			clip.duration = (long) (project.settings.textDuration * 1000.0F);
			((TitleClipEffect) clip).copyFrom((TitleClipEffect) src);
			break;
		case 54:
			clip = new TextBalloonClip();
			clip.duration = (long) (project.settings.textDuration * 1000.0F);
			((TextBalloonClip) clip).copyFrom((TextBalloonClip) src);
			break;
		case 53:
			clip = new TextEffect();
			clip.duration = (long) (project.settings.textDuration * 1000.0F);
			((TextEffect) clip).copyFrom((TextEffect) src);
			break;
		case 55:
			clip = new TextActionClip();
			clip.duration = (long) (project.settings.textDuration * 1000.0F);
			((TextActionClip) clip).copyFrom((TextActionClip) src);
			break;
		case 41:
			clip = new EmptyImageClip();
			clip.duration = (long) (project.settings.effectDuration * 1000.0F);
			((EmptyImageClip) clip).copyEmptyFrom((EmptyImageClip) src);
			break;
		case 42:
			clip = new FrameImageClip();
			clip.duration = (long) (project.settings.effectDuration * 1000.0F);
			((FrameImageClip) clip).copyFrameFrom((FrameImageClip) src);
			break;
		case 43:
			clip = new AniImageClip();
			clip.duration = (long) (project.settings.effectDuration * 1000.0F);
			((AniImageClip) clip).copyAniFrom((AniImageClip) src);
			break;
		case 45:
			clip = new FilterImageClip();
			clip.duration = (long) (project.settings.effectDuration * 1000.0F);
			((FilterImageClip) clip).copyFilterFrom((FilterImageClip) src);
			break;
		default:
			clip = new Clip();
			clip.copyFrom(src);
			break;
		}

		// Clones that are not for the UI and that display thumbnails lose their frame data, so a
		// thumbnail must be loaded again for them.
		if (!isUI && displayThumb && clip.frame.data != null)
			clip.frame.data = null;

		// Every clone links back to the first original. Cloning A gives B with nextClip A. Cloning
		// B then gives C with nextClip A as well, because B.nextClip is already set.
		clip.nextClip = src.nextClip != null ? src.nextClip : src;
		clip.showThumbnail = isUI;

		// Runs after showThumbnail is set, so loadThumbnail sees the UI flag of this call.
		if (load)
			clip.loadThumbnail();

		return clip;
	}

	/**
	 * Linear scan that returns the first clip matching both clipType and effectType, or null when
	 * none match.
	 */
	public static Clip findEffect(long clipType, long effectType) {
		Clip clip = null;
		int x, count = Clip.clips.size();
		for (x = 0; x < count; x++) {
			clip = (Clip) Clip.clips.get(x);
			if (clip.clipType == clipType && clip.effectType == effectType)
				return clip;
		}
		return null;
	}

	public static int timeToPixel(int time) {
		return timeToPixelScaled(time, true);
	}

	public static int pixelToTime(int pixel) {
		return pixelToTimeScaled(pixel, true);
	}

	// Maps a play time (ms) to a timeline x offset; when scaled, every clip
	// gets at least the small icon width and each transition a fixed slot.
	public static int timeToPixelScaled(int time, boolean scale) {
		// Track 0 holds the main clips in play order. Track 1 holds transitions, which are
		// addressed through each clip's transitionIndex.
		int clipCount = CTimelineCtrl.instance.tracks[0].clips.size();
		int effectCount = CTimelineCtrl.instance.tracks[1].clips.size();
		EffectClip clip1, clip2;

		// The piecewise layout applies only when scaling is requested, the main track has clips,
		// and the time is not negative. Otherwise the plain linear rule at the end is used.
		if (scale && clipCount > 0 && time >= 0) {
			int trackTime = 0;
			int track1ClipPixel = 0;

			for (int i = 0; i < clipCount - 1; i++) {

				clip1 = (EffectClip) CTimelineCtrl.instance.tracks[0].clips.get(i);
				clip2 = (EffectClip) CTimelineCtrl.instance.tracks[0].clips
						.get(i + 1);

				// A transitionIndex of -1, or one past the end of track 1, means no transition. A
				// transition with zero duration is treated as absent too.
				TitleEffectBase trans1 = clip1.transitionIndex != -1
						&& clip1.transitionIndex < effectCount ? (TitleEffectBase) CTimelineCtrl.instance.tracks[1].clips
						.get((int) clip1.transitionIndex) : null;
				if (trans1 != null && trans1.duration == 0)
					trans1 = null;
				TitleEffectBase trans2 = clip2.transitionIndex != -1
						&& clip2.transitionIndex < effectCount ? (TitleEffectBase) CTimelineCtrl.instance.tracks[1].clips
						.get((int) clip2.transitionIndex) : null;
				if (trans2 != null && trans2.duration == 0)
					trans2 = null;

				// The clip's own span starts after its incoming transition and is shortened by
				// that transition's duration. So a 3000 ms clip with a 500 ms incoming transition
				// covers 2500 ms.
				int clip1TimePixel = (int) (clip1.startTime);
				int clip1Pixel = (int) clip1.duration;
				if (trans1 != null) {
					clip1TimePixel += trans1.duration;
					clip1Pixel -= trans1.duration;
				}

				// When the next clip has a transition, this clip draws only its time before that
				// transition. The transition then gets a fixed iconSizeMedium slot, whatever its
				// duration.
				if (trans2 != null) {
					int track2 = (int) (trans2.duration
							* project.settings.timeScale / 1000L);
					int track2Trans = (int) MediaConfig.iconSizeMedium;

					// Clip widths never go below iconSizeSmall. At timeScale 100, a 200 ms clip
					// would be 20 px but is widened to iconSizeSmall, which stretches its time
					// axis.
					int clip1pixel2 = (int) ((clip1Pixel - trans2.duration)
							* project.settings.timeScale / 1000L);
					if (clip1pixel2 <= MediaConfig.iconSizeSmall)
						clip1pixel2 = (int) MediaConfig.iconSizeSmall;

					// A time inside this clip's segment is interpolated linearly across the
					// segment's pixel width, then offset by the pixels of all earlier segments.
					if (clip1TimePixel <= time
							&& clip1TimePixel + clip1Pixel - trans2.duration >= time) {
						return ((clip1Pixel - trans2.duration) == 0 ? 0
								: (int) (clip1pixel2 * ((long) time - clip1TimePixel)
								/ (clip1Pixel - trans2.duration)))
								+ track1ClipPixel;
					}
					// A time inside the transition is mapped proportionally into the fixed
					// transition slot.
					if (trans2.startTime <= time
							&& trans2.startTime + trans2.duration >= time) {
						return clip1pixel2 + track1ClipPixel + (int) (track2Trans
								* (time - trans2.startTime) / trans2.duration);
					}
					track1ClipPixel = clip1pixel2 + track1ClipPixel + track2Trans;
				} else {
					// No outgoing transition: the whole clip span gets its scaled width. For
					// example, 3000 ms at timeScale 100 gives 300 px, and time startTime+1500 maps
					// to 150 px past the earlier segments.
					int clip1Width = (int) (clip1Pixel
							* project.settings.timeScale / 1000L);
					if (clip1Width <= MediaConfig.iconSizeSmall)
						clip1Width = (int) MediaConfig.iconSizeSmall;
					if (clip1TimePixel <= time
							&& clip1TimePixel + clip1Pixel >= time) {
						return (int) (clip1Width * ((long) time - clip1TimePixel) / clip1Pixel)
								+ track1ClipPixel;
					}
					track1ClipPixel = clip1Width + track1ClipPixel;
				}
				// trackTime adds up clip spans without their incoming transitions. It is used only
				// to extrapolate past the last clip.
				trackTime = clip1Pixel + trackTime;
			}

			// The last clip has no following transition, so it always takes the plain-width path.
			clip1 = (EffectClip) CTimelineCtrl.instance.tracks[0].clips
					.get(clipCount - 1);

			TitleEffectBase trans1 = clip1.transitionIndex != -1
					&& clip1.transitionIndex < effectCount ? (TitleEffectBase) CTimelineCtrl.instance.tracks[1].clips
					.get((int) clip1.transitionIndex) : null;

			int clip1TimePixel = (int) (clip1.startTime);
			int clip1Pixel = (int) clip1.duration;
			if (trans1 != null) {
				clip1TimePixel += trans1.duration;
				clip1Pixel -= trans1.duration;
			}

			int clip1Width = (int) (clip1Pixel
					* project.settings.timeScale / 1000L);
			if (clip1Width <= MediaConfig.iconSizeSmall)
				clip1Width = (int) MediaConfig.iconSizeSmall;
			if (clip1TimePixel <= time
					&& clip1TimePixel + clip1Pixel >= time) {
				return (int) ((long) clip1Width * (time - clip1TimePixel) / clip1Pixel)
						+ track1ClipPixel;
			}

			// Past the end of the last clip, time continues at the unscaled rate from the layout's
			// end pixel.
			int endPixel = track1ClipPixel + clip1Width;
			int endTime = clip1Pixel + trackTime;
			return endTime < time ? (int) (endPixel + ((long) time - endTime)
					* project.settings.timeScale / 1000L) : endPixel;
		}
		// Linear rule: pixels = ms * timeScale / 1000. With timeScale 100, 2500 ms gives 250 px.
		return (int) (time * project.settings.timeScale / 1000L);
	}

	// Inverse of timeToPixelScaled: maps a timeline x offset back to a play time (ms).
	public static int pixelToTimeScaled(int time, boolean scale) {
		int clipCount = CTimelineCtrl.instance.tracks[0].clips.size();
		int effectCount = CTimelineCtrl.instance.tracks[1].clips.size();
		EffectClip clip1, clip2;

		if (!scale || clipCount <= 0 || time < 0)
			return (int) (time * 1000L / project.settings.timeScale);
		else {
			int trackPixel = 0;
			int trackTime = 0;

			for (int i = 0; i < clipCount - 1; i++) {

				clip1 = (EffectClip) CTimelineCtrl.instance.tracks[0].clips.get(i);
				clip2 = (EffectClip) CTimelineCtrl.instance.tracks[0].clips
						.get(i + 1);

				TitleEffectBase trans1 = clip1.transitionIndex != -1
						&& clip1.transitionIndex < effectCount ? (TitleEffectBase) CTimelineCtrl.instance.tracks[1].clips
								.get((int) clip1.transitionIndex) : null;
				if (trans1 != null && trans1.duration == 0)
					trans1 = null;
				TitleEffectBase trans2 = clip2.transitionIndex != -1
						&& clip2.transitionIndex < effectCount ? (TitleEffectBase) CTimelineCtrl.instance.tracks[1].clips
								.get((int) clip2.transitionIndex) : null;
				if (trans2 != null && trans2.duration == 0)
					trans2 = null;

				int clip1TimePixel = (int) (clip1.startTime);
				int clip1Pixel = (int) clip1.duration;
				if (trans1 != null) {
					clip1TimePixel += trans1.duration;
					clip1Pixel -= trans1.duration;
				}

				if (trans2 != null) {
					int track2Trans = (int) MediaConfig.iconSizeMedium;
					int track2 = (int) MediaConfig.iconSizeMedium;
					int clip1pixel2 = (int) ((clip1Pixel - trans2.duration)
							* project.settings.timeScale / 1000L);
					if (clip1pixel2 <= (int) MediaConfig.iconSizeSmall)
						clip1pixel2 = (int) MediaConfig.iconSizeSmall;

					// A pixel inside the clip's segment maps proportionally onto the clip time
					// that comes before the next transition, starting from the clip's adjusted
					// start.
					if (trackPixel <= time
							&& time <= trackPixel + clip1pixel2) {
						return (int) ((clip1Pixel - trans2.duration)
								* ((long) time - trackPixel) / clip1pixel2) + clip1TimePixel;
					}
					// A pixel inside the iconSizeMedium transition slot maps onto the transition's
					// duration, starting from its startTime.
					if (trackPixel + clip1pixel2 <= time
							&& time <= trackPixel + clip1pixel2 + track2) {
						long transStart = trans2.startTime;
						return (int) ((int) (trans2.duration
								* ((long) time - trackPixel - clip1pixel2) / track2) + transStart);
					}
					trackPixel = clip1pixel2 + trackPixel + track2;
					trackTime += clip1Pixel;
				} else {
					int clip1Pixel2 = (int) (clip1Pixel * project.settings.timeScale / 1000L);
					if (clip1Pixel2 <= MediaConfig.iconSizeSmall)
						clip1Pixel2 = (int) MediaConfig.iconSizeSmall;

					if (trackPixel <= time && time <= trackPixel + clip1Pixel2) {
						return (int) (((long) time - trackPixel) * clip1Pixel
								/ clip1Pixel2) + clip1TimePixel;
					}
					trackPixel = clip1Pixel2 + trackPixel;
					trackTime += clip1Pixel;
				}

			}

			clip1 = (EffectClip) CTimelineCtrl.instance.tracks[0].clips
					.get(clipCount - 1);

			TitleEffectBase trans1 = clip1.transitionIndex != -1
					&& clip1.transitionIndex < effectCount ? (TitleEffectBase) CTimelineCtrl.instance.tracks[1].clips
							.get((int) clip1.transitionIndex) : null;

			int clip1TimePixel = (int) (clip1.startTime);
			int clip1Pixel = (int) clip1.duration;
			if (trans1 != null) {
				clip1TimePixel += trans1.duration;
				clip1Pixel -= trans1.duration;
			}
			int trackPixel2 = (int) (clip1Pixel * project.settings.timeScale / 1000L);
			if (trackPixel2 <= MediaConfig.iconSizeSmall)
				trackPixel2 = (int) MediaConfig.iconSizeSmall;
			if (trackPixel <= time && time <= trackPixel + trackPixel2) {
				return (int) (((long) time - trackPixel) * clip1Pixel
						/ trackPixel2) + clip1TimePixel;
			}
			int endPixel = trackPixel + trackPixel2;
			trackTime = clip1Pixel + trackTime;
			// Beyond the end pixel, the remaining pixels convert at the linear rate and are added
			// to the summed clip spans.
			if (endPixel < time) {
				trackTime = (int) (((long) time - endPixel) * 1000L
						/ project.settings.timeScale + trackTime);
			}
			return trackTime;
		}
	}

	/**
	 * Steps to the next table size above cur_size when scale > 1, or otherwise to the next size
	 * below it. The result is clamped at the table ends. Going up from 13 gives 14; going down
	 * from 13 gives 12. Going up from 72 stays at 72, and going down from 8 stays at 8.
	 */
	public static long nextFontSize(float scale, long cur_size) {
		if (fontSizes.length < 1)
			return 20;

		long sz;
		if (scale > 1) {
			for (int i = 0; i < fontSizes.length; i++) {
				sz = fontSizes[i];
				if (sz > cur_size)
					return sz;
			}
			return fontSizes[fontSizes.length - 1];
		} else {
			for (int i = fontSizes.length - 1; i >= 0; i--) {
				sz = fontSizes[i];
				if (sz < cur_size)
					return sz;
			}
			return fontSizes[0];
		}
	}

	public static Rect measureText(Canvas dc, String text, String family,
			boolean fontBold, boolean italic, boolean underline,
			long fontPixelSize, boolean calculateScale) {

		// Converts sp to pixels with the display metrics, then scales into design space. At
		// density 3, 20 sp becomes 60 px, and 60*400/1080 truncates to 22.
		if (calculateScale)
			fontPixelSize = (long) (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, fontPixelSize, QditorActivity.appContext.getResources()
					.getDisplayMetrics())
					* designWidth / MediaConfig.screenWidth;

		RectF boundsF = new RectF();
		Paint p = new Paint();
		p.setTypeface(typefaceCache.getTypeface(family));
		p.setFakeBoldText(fontBold);
		p.setUnderlineText(underline);
		if (italic)
			p.setTextSkewX(-0.25f);
		p.setTextSize(fontPixelSize);
		// With centered alignment, the glyph outline is built around x = 0, so the measured
		// rectangle usually has a negative left edge and a top above the baseline.
		p.setTextAlign(Paint.Align.CENTER);

		Path tp = new Path();
		Rect ms;
		// The bounds come from the outline path of the text, not from advance widths. Empty text
		// returns a square that is fontPixelSize on each side.
		if (text.length() != 0) {
			p.getTextPath(text, 0, text.length(), 0, 0, tp);
			tp.computeBounds(boundsF, true);
			ms = new Rect((int) boundsF.left, (int) boundsF.top,
					(int) boundsF.right, (int) boundsF.bottom);
		} else {
			ms = new Rect(0, 0, (int) fontPixelSize, (int) fontPixelSize);
		}
		return ms;
	}

	public static Rect computeTextBounds(String text, String family,
			boolean fontBold, boolean italic, boolean underline, long align,
			long fontPixelSize, Point pos, int color, int strokeColor, int shadowColor,
			int fillColor, long alpha, long textAlpha, boolean calculateScale) {

		Paint p = new Paint();
		p.setTextSize(fontPixelSize);
		p.setFakeBoldText(fontBold);
		if (italic)
			p.setTextSkewX(-0.25f);
		p.setUnderlineText(underline);

		Rect bounds = new Rect();
		// The size scaling is done inside measureText. Only ms's width and height position the
		// result.
		Rect ms = measureText(null, text, family, fontBold, italic, underline,
				fontPixelSize, calculateScale);

		if (calculateScale)
			fontPixelSize = (long) (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, fontPixelSize, QditorActivity.appContext.getResources()
					.getDisplayMetrics())
					* designWidth / MediaConfig.screenWidth;

		p.setTextSize(fontPixelSize);
		// align bits: 4 left, 1 center, 8 right, 0x10 top, 2 middle, 0x20 bottom
		if ((4L & align) != 0)
			bounds.left = pos.x;
		if ((1L & align) != 0)
			bounds.left = pos.x - (ms.width() >> 1);
		if ((8L & align) != 0)
			bounds.left = pos.x - ms.width();

		if ((0x10L & align) != 0)
			bounds.top = pos.y;
		if ((2L & align) != 0)
			bounds.top = pos.y - (ms.height() >> 1);
		if ((0x20L & align) != 0)
			bounds.top = pos.y - ms.height();

		bounds.right = bounds.left + ms.width();
		bounds.bottom = bounds.top + ms.height();
		return bounds;
	}

	/**
	 * Dots become spaces and the first three fields are read as year, month and day. They are
	 * packed into one integer as the year followed by two-digit month and day. Year Y with month 5
	 * and day 7 gives Y0507. Fewer than three fields, or any parse failure, returns 0.
	 */
	public static int parseDateKey(String s) {
		int dYear = 0, dMonth = 0, dDay = 0, date = 0;

		s = s.replace(".", " ");
		String[] dates = s.split(" ");
		if (dates.length >= 3) {
			try {
				dYear = Integer.parseInt(dates[0]);
				dMonth = Integer.parseInt(dates[1]);
				dDay = Integer.parseInt(dates[2]);
				s = String.format("%d%02d%02d", dYear, dMonth, dDay);
				date = Integer.parseInt(s);
			} catch (Exception e) {
			}
		}
		return date;
	}

	/**
	 * Formats epoch milliseconds as year-month-day in the default time zone. getYear counts from
	 * 1900 and getMonth from 0, hence the two corrections.
	 */
	public static String formatDate(long date) {
		Date time = new Date();
		time.setTime(date);
		String s = String.valueOf(1900 + time.getYear()) + "-"
				+ String.format("%02d", time.getMonth() + 1) + "-"
				+ String.format("%02d", time.getDate());
		return s;
	}

	/**
	 * The cut keeps length characters and then appends three dots, so the result is length + 3
	 * long. ("abcdef", 3) gives "abc...". Text of length or fewer characters is returned
	 * unchanged.
	 */
	public static String ellipsize(String text, int length) {
		if (length < text.length())
			text = text.substring(0, length) + "...";
		return text;
	}

	/**
	 * Returns "1.0" when the package lookup throws NameNotFoundException.
	 */
	public static String getAppVersion(Context context) {
		String version = "1.0";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Multiplicative string hash in which the multiplier a is itself multiplied by b after every
	 * character. Both values wrap on int overflow. The final mask clears the sign bit, so the
	 * result is never negative. An empty string gives 0, and "A" gives 65.
	 */
	public static int hashString(String s) {
		int h = 0, a = 63689, b = 378551;
		for (int i = 0; i < s.length(); i++) {
			h = h * a + s.charAt(i);
			a *= b;
		}
		return h & 0x7fffffff;
	}// end hashString

	/**
	 * Fills xy, which needs at least five slots: [0] the ascent as a positive number, [1] the
	 * descent, [2] zero, [3] the advance width of c1, and [4] the ascent plus the descent. If path
	 * is given, it receives c1's outline centered at x = 0 on the baseline.
	 */
	public static void measureChar(byte align, char c1, char c2,
			String fontFamily, int pixelSize, boolean fontBold,
			boolean fontItalic, boolean fontUnderline, float[] xy, Path path, boolean calculateScale) {
		if (calculateScale)
			pixelSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, pixelSize, QditorActivity.appContext.getResources().getDisplayMetrics())
					* designWidth / MediaConfig.screenWidth;

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTypeface(typefaceCache.getTypeface(fontFamily));
		p.setFakeBoldText(fontBold);
		p.setUnderlineText(fontUnderline);
		if (fontItalic)
			p.setTextSkewX(-0.25f);
		p.setTextSize(pixelSize);
		p.setTextAlign(Paint.Align.CENTER);
		char[] text;

		text = new char[1];

		text[0] = c1;
		float[] widths = new float[1];
		p.getTextWidths(text, 0, 1, widths);

		if (path != null)
			p.getTextPath(text, 0, 1, 0, 0, path);

		xy[0] = -p.ascent();
		xy[1] = p.descent();
		xy[2] = 0;
		xy[3] = widths[0];
		xy[4] = -p.ascent() + p.descent();

	}

	/**
	 * Keeps the red, green and blue of color and replaces its alpha with the low 8 bits of alpha.
	 */
	public static int colorWithAlpha(int color, long alpha) {
		int a = (int) alpha;
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		return Color.argb((byte) a, red, green, blue);
	}

	/**
	 * A color of -1 means "no fill" and draws nothing. As an ARGB int, -1 is also opaque white, so
	 * that exact color cannot be filled through this method.
	 */
	public static void fillRect(Canvas dc, RectF r, int color, long alpha) {
		if (color != -1) {
			Paint p = new Paint();
			p.setColor(color);
			p.setAlpha((int) alpha);
			dc.drawRect(r, p);
		}
	}

	/**
	 * Draws one glyph at pt by translating the canvas and translating back at the end. The size
	 * comes from textGlyph.style and the typeface from textGlyph.text. Layers are drawn shadow
	 * first, then stroke, then fill, so the fill sits on top. Any color of -1 skips its layer.
	 */
	public static void drawStyledText(Canvas dc, TextGlyph textGlyph, PointF pt,
			int color, int strokeColor, int shadowColor, long alpha, boolean calculateScale) {

		Paint p = new Paint();
		p.setAntiAlias(true);

		int fontPixelSize = textGlyph.style;

		if (calculateScale)
			fontPixelSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, fontPixelSize, QditorActivity.appContext.getResources()
					.getDisplayMetrics())
					* designWidth / MediaConfig.screenWidth;

		p.setTypeface(typefaceCache.getTypeface(textGlyph.text));
		if (textGlyph.italic)
			p.setTextSkewX(-0.25f);
		p.setTextSize(fontPixelSize);
		p.setFakeBoldText(textGlyph.bold);
		p.setUnderlineText(textGlyph.underline);

		String text = String.valueOf(textGlyph.character);

		dc.translate(pt.x, pt.y);
		// Both bracket helpers take half the pixel size. A 40 px font passes 20 and gets a 2 px
		// shadow offset and a 4 px stroke.
		int internalTextSz = fontPixelSize >> 1;
		int lineGap = getTextPadding(internalTextSz);
		int maxTextSz = getSdkScale(internalTextSz);
		if (shadowColor != -1) {
			Paint p2 = new Paint(p);
			p2.setColor(shadowColor);
			p2.setAlpha((int) alpha);
			dc.translate(lineGap, lineGap);
			dc.drawText(text, 0, 0, p2);
			dc.translate(-lineGap, -lineGap);
		}

		if (strokeColor != -1) {
			Paint p2 = new Paint(p);
			p2.setColor(strokeColor);
			p2.setAlpha((int) alpha);
			p2.setStyle(Paint.Style.STROKE);
			p2.setUnderlineText(false);
			p2.setStrokeWidth(maxTextSz);
			dc.drawText(text, 0, 0, p2);
			// With underline on, the stroke is drawn a second time with a hairline width so the
			// underline gets an outline without thickening the glyphs again.
			if (textGlyph.underline) {
				p2.setUnderlineText(textGlyph.underline);
				p2.setStrokeWidth(maxTextSz / 100.0f);
				dc.drawText(text, 0, 0, p2);
			}
		}
		p.setColor(color);
		p.setAlpha((int) alpha);
		dc.drawText(text, 0, 0, p);
		dc.translate(-pt.x, -pt.y);
	}// end drawStyledText

	public static void drawStyledText(Canvas dc, String text,
			String family, boolean fontBold,
			boolean italic, boolean underline, long align, long fontPixelSize,
			Point pos, float maxWidth, int color, int strokeColor,
			int shadowColor, int fillColor, long alpha, long textAlpha, boolean calculateScale) {
		Paint p = new Paint();
		// With calculateScale, sp is converted to pixels here. The design-space scaling follows
		// separately below, after the paint has been set to the unscaled pixel size.
		if (calculateScale)
			fontPixelSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, fontPixelSize, QditorActivity.appContext.getResources()
					.getDisplayMetrics());

		p.setTextSize(fontPixelSize);
		p.setFakeBoldText(fontBold);
		Typeface font = typefaceCache.getTypeface(family);

		p.setTypeface(font);

		if (italic)
			p.setTextSkewX(-0.25f);
		p.setUnderlineText(underline);
		Rect bounds = new Rect();

		// The scaled size is applied to the ellipsizing paint, to the measurement and, at the
		// later setTextSize, to the drawing paint.
		if (calculateScale)
			fontPixelSize = designWidth * fontPixelSize / MediaConfig.screenWidth;

		String shortText = text;

		// A non-zero maxWidth caps the width. If the text is ellipsized, the "..." is replaced by
		// the original character at that position, so the result carries no dots.
		if (maxWidth != 0) {
			TextPaint p2 = new TextPaint();
			p2.setTextSize(fontPixelSize);
			p2.setFakeBoldText(fontBold);
			p2.setTypeface(font);
			if (italic)
				p2.setTextSkewX(-0.25f);
			p2.setUnderlineText(underline);
			shortText = TextUtils.ellipsize(text, p2, maxWidth, TextUtils.TruncateAt.END).toString();
			// Example: "abcdefgh" ellipsized to "abc..." becomes "abc" + 'd' = "abcd". A
			// single-character ellipsis is simply dropped.
			if (shortText.endsWith("...")) {
				int len = shortText.length() - 3;
				shortText = shortText.substring(0, len) + text.charAt(len);
			} else if (shortText.endsWith("\u2026")) {
				shortText = shortText.substring(0, shortText.length() - 1);
			}
		}

		// The size is already in design space, so calculateScale is passed as false to avoid
		// scaling twice.
		Rect ms = measureText(dc, shortText, family, fontBold, italic,
				underline, fontPixelSize, false);
		p.setTextSize(fontPixelSize);

		// Same alignment bits and precedence as computeTextBounds.
		if ((4L & align) != 0)
			bounds.left = pos.x;
		if ((1L & align) != 0)
			bounds.left = pos.x - (ms.width() >> 1);
		if ((8L & align) != 0)
			bounds.left = pos.x - ms.width();

		if ((0x10L & align) != 0)
			bounds.top = pos.y;
		if ((2L & align) != 0)
			bounds.top = pos.y - (ms.height() >> 1);
		if ((0x20L & align) != 0)
			bounds.top = pos.y - ms.height();

		bounds.right = bounds.left + ms.width();
		bounds.bottom = bounds.top + ms.height();

		// The fill band spans the full design width, from 7 px above the text box to 7 px below
		// it, and uses alpha rather than textAlpha.
		if (fillColor != -1) {
			Paint p2 = new Paint(p);
			p2.setColor(fillColor);
			p2.setAlpha((int) alpha);
			Rect r = new Rect(0, bounds.top - 7, designWidth,
					bounds.bottom + 7);
			dc.drawRect(r, p2);
		}
		int internalTextSz = (int) (fontPixelSize >> 1);
		int lineGap = getTextPadding(internalTextSz);
		int maxTextSz = getSdkScale(internalTextSz);

		// Shadow, stroke and text use textAlpha as alpha; alpha affects only the fill band.
		if (shadowColor != -1) {
			Paint p2 = new Paint(p);
			p2.setColor(shadowColor);
			p2.setAlpha((int) textAlpha);
			bounds.offset(lineGap, lineGap);
			// Align 1 centers each line inside bounds. The shadow pass shifts bounds by the
			// padding and then shifts it back before the stroke and fill passes.
			drawMultilineText(dc, bounds, shortText, (byte) 1, p2, (int) textAlpha);
			bounds.offset(-lineGap, -lineGap);
		}

		if (strokeColor != -1) {
			Paint p2 = new Paint(p);
			p2.setColor(strokeColor);
			p2.setAlpha((int) textAlpha);
			p2.setStyle(Paint.Style.STROKE);
			p2.setUnderlineText(false);
			p2.setStrokeWidth(maxTextSz);
			drawMultilineText(dc, bounds, shortText, (byte) 1, p2, (int) textAlpha);
			if (underline) {
				p2.setUnderlineText(underline);
				p2.setStrokeWidth(maxTextSz / 100.0f);
				drawMultilineText(dc, bounds, shortText, (byte) 1, p2,
						(int) textAlpha);
			}
		}
		p.setColor(color);
		p.setAlpha((int) textAlpha);
		drawMultilineText(dc, bounds, shortText, (byte) 1, p, (int) textAlpha);

	}// end drawStyledText

	/**
	 * A maxWidth of 0 turns off ellipsizing in the full form.
	 */
	public static void drawStyledText(Canvas dc, String text,
			String family, boolean fontBold,
			boolean italic, boolean underline, long align, long fontPixelSize,
			Point pos, int color, int strokeColor,
			int shadowColor, int fillColor, long alpha, long textAlpha, boolean calculateScale) {
		drawStyledText(dc, text, family, fontBold, italic, underline, align,
				fontPixelSize, pos, 0.0f, color, strokeColor, shadowColor,
				fillColor, alpha, textAlpha, calculateScale);
	}// end drawStyledText

	/**
	 * Draws fully opaque.
	 */
	public static int drawMultilineText(Canvas dc, Rect bounds, String text,
			byte align, Paint p) {
		return drawMultilineText(dc, bounds, text, align, p, 255);
	}

	/**
	 * Changes the caller's paint by setting anti-aliasing, alpha and text alignment on it. Returns
	 * the total height drawn: lines × lineHeight, or 0 for null or empty text, which draws
	 * nothing.
	 */
	public static int drawMultilineText(Canvas dc, Rect bounds, String text,
			byte align, Paint p, int alpha) {
		if (p == null)
			p = new Paint();
		p.setAntiAlias(true);
		p.setAlpha(alpha);
		if (text == null || text.equals("")) {
			return 0;
		}
		// Every "/:" pair is shown as "&" before the text is split into lines.
		text = text.replace("/:", "&");

		// lines are separated by the literal two characters "/n"
		String newLine = "/n";
		String[] lines = text.split(newLine);

		int lineHeight = (int) Math.ceil( - p.ascent()) // ascent is negative
				+ (int) Math.ceil(p.descent());

		// Centers the block vertically. top is the ascent plus half of the unused height. With
		// bounds 100 px high, 2 lines and a lineHeight of 30, the first baseline sits 20 px plus
		// the ascent below bounds.top.
		int top = ((int) Math.ceil( - p.ascent()) // ascent is negative
				+ ((bounds.height() - lines.length * lineHeight) >> 1));
		int midX = bounds.left + (bounds.width() >> 1);

		int y = bounds.top + top;
		int x;

		// Align 0 is left, align 2 is right, and any other value centers on the midpoint of
		// bounds.
		switch (align) {
			case 0 :
				x = bounds.left;
				p.setTextAlign(Paint.Align.LEFT);
				break;
			case 2 :
				x = bounds.right;
				p.setTextAlign(Paint.Align.RIGHT);
				break;
			default :
				x = midX;
				p.setTextAlign(Paint.Align.CENTER);
				break;
		}

		for (int i = 0; i < lines.length; i++) {
			dc.drawText(lines[i], x, y, p);
			y += lineHeight;
		}

		return lineHeight * lines.length;

	}// end drawMultilineText

	/**
	 * When the clip is the active clipEffect and playback is running, it stops the player, lays
	 * the tracks out again and requests a redraw. The active clipEffect is then cleared whether or
	 * not playback was running. The clip's view is removed from the timeline before the cleanup
	 * for its type.
	 */
	public static void releaseClip(Clip clip) {

		if (QditorActivity.clipEffect == clip) {
			if (QditorApplication.player.isPlaying()) {
				QditorApplication.player.stop();
				QditorApplication.cacheManager.layoutTracks();
				QditorApplication.player.requestUpdate();
			}
			QditorActivity.clipEffect = null;
		}

		if (clip.view != null && CTimelineCtrl.instance != null)
			CTimelineCtrl.instance.removeView(clip.view);

		// Each type runs its own cleanup method. A clipType with no case gets only the view
		// removal and the clearing of the selection.
		switch ((int) clip.clipType) {
			case 11 :
				FileMovieClip mc = (FileMovieClip) clip;
				mc.release();

				break;
			case 12 :
				FilePhotoClip pc = (FilePhotoClip) clip;
				pc.release();
				break;
			case 21 :
				TitleOpeningClip openc = (TitleOpeningClip) clip;
				openc.refresh();
				break;
			case 22 :
				TitleEndingClip endingc = (TitleEndingClip) clip;
				endingc.clearAndReset();
				break;
			case 51 :
				TextBaseClip text_clip = (TextBaseClip) clip;
				text_clip.resetState();
				break;
			case 52 :
				TitleClipEffect title_clip = (TitleClipEffect) clip;
				title_clip.restart();
				break;

			case 54 :
				((TextBalloonClip) clip).clear();
				break;
			case 53 :
				TextEffect effect_clip = (TextEffect) clip;
				effect_clip.destroy();
				break;
			case 31 :
				TransitionEffect transc = (TransitionEffect) clip;
				transc.restart();
				break;
			case 55 :
				TextActionClip tac = (TextActionClip) clip;
				tac.release();
				break;
			case 41 :
				EmptyImageClip ec = (EmptyImageClip) clip;
				ec.release();
				break;
			case 42 :
				FrameImageClip fic = (FrameImageClip) clip;
				fic.release();
				break;
			case 45 :
				FilterImageClip fic2 = (FilterImageClip) clip;
				fic2.release();
				break;
			case 43 :
				AniImageClip aic = (AniImageClip) clip;
				aic.release();
				break;
			case 61 :
				FileBgmClip bc = (FileBgmClip) clip;
				bc.release();
				break;
		}
	}

	/**
	 * Skips to the end tag of the current element.
	 */
	public static void skipElement(XmlPullParser parser) throws IOException,
	XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nested start and end tags. The method returns with the parser on the end tag that
		// matches the start tag it began on.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * XORs the first len bytes with a key that starts at -1 and drops by one per byte, wrapping
	 * every 256 bytes. Running it twice over the same range restores the input. len must not
	 * exceed the array length.
	 */
	public static void xorBytes(byte[] bytes, int len) {
		byte key = -1;
		for (int i = 0; i < len; i++) {
			bytes[i] ^= key;
			key--;
		}
	}

	/**
	 * Tries each encoder that lists the first MIME type in MediaConfig.videoMimeTypes. From the
	 * "video/avc" capabilities it takes the first listed preferred color format, falling back to
	 * the first preference. It then test-configures and starts a 640x480, 30 fps encoder. The
	 * first encoder that starts sets codecName and the extension flags, and the search ends. If
	 * none starts, out[0] is -1 and codecName is left as it was.
	 */
	private static void detectColorFormat(Integer[] out) {
		try {
			int color_format = -1, color_ext = 1 << 16 | 2;
			int numCodecs = MediaCodecList.getCodecCount();
			for (int i = 0; i < numCodecs; i++) {
				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				if (!codecInfo.isEncoder())
					continue;

				boolean found = false;
				String[] types = codecInfo.getSupportedTypes();
				for (int j = 0; j < types.length && !found; j++) {
					if (types[j].equals(MediaConfig.videoMimeTypes[0])) {
						found = true;
					}
				}

				if (!found)
					continue;

				MediaCodecInfo.CodecCapabilities capabilities = codecInfo
						.getCapabilitiesForType("video/avc");
				ArrayList<Integer> colorFormats = new ArrayList<Integer>();
				for (int index = 0; index < capabilities.colorFormats.length; index++) {
					colorFormats.add(capabilities.colorFormats[index]);
				}

				if (colorFormats.contains(2130706688))
					color_format = 2130706688;
				else if (colorFormats.contains(21))
					color_format = 21;
				else if (colorFormats.contains(19))
					color_format = 19;
				else
					color_format = 2130706688;

				int width = 640, height = 480;
				int frameRate = 30;
				String codec_type = codecInfo.getName();
				MediaCodec codec = MediaCodec.createByCodecName(codec_type);
				MediaFormat mFormat = MediaFormat.createVideoFormat(
						"video/avc", width, height);
				mFormat.setInteger(MediaFormat.KEY_WIDTH, width);
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
				mFormat.setInteger(MediaFormat.KEY_BIT_RATE, 700000);
				mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
				mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, color_format);
				mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
				try {
					codec.configure(mFormat, null, null,
							MediaCodec.CONFIGURE_FLAG_ENCODE);
					codec.start();
					if (codec == null)
						continue;
				} catch (Exception e) {
					color_format = -1;
					codec.release();
					continue;
				}
				codec.stop();
				codec.release();

				codecName = codec_type;
				// colorExt starts from the default base value. These two checks may replace it,
				// and the second check overrides the first when both match.
				if (colorFormats.contains(2141391873)) {
					color_ext = 1 << 16 | 3;
				}
				if (colorFormats.contains(2130706433)
						&& colorFormats.contains(2130706434)
						&& colorFormats.contains(2130706435)
						&& colorFormats.contains(19)) {
					color_ext = 1 << 16 | 1;
				}
				break;
			}
			MediaConfig.logError("Util", "getDeviceColorFormat, colorFormat="
					+ color_format);
			out[0] = color_format;
			out[1] = color_ext;
		} catch (Throwable t) {
			// Any Throwable, including the checked exceptions thrown by codec creation, propagates
			// to the caller unwrapped.
			throw EditorUtil.<RuntimeException>rethrow(t);
		}
	}

	// Passes the checked IOException of createByCodecName through unchanged.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Copies the detection results into the shared fields. The unboxing assumes detectColorFormat
	 * filled both slots, which it does whenever it returns normally.
	 */
	public static void detectCodec() {
		Integer[] outs = new Integer[2];
		detectColorFormat(outs);
		colorFormat = outs[0];
		colorExt = outs[1];
	}

	/**
	 * Loads the cached encoder choice. An empty codec name triggers detection, and the results are
	 * written back. If detection finds nothing, the stored name stays empty, so detection runs
	 * again on the next call.
	 */
	public static void loadCodecPrefs(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"ENCODE_CODEC_PREF", Context.MODE_PRIVATE);
		codecName = pref.getString("ENCODE_CODEC_NAME", "");
		colorFormat = pref.getInt("ENCODE_COLOR_FORMAT", 0);
		colorExt = pref.getInt("ENCODE_COLOR_EXT", 0);
		if (codecName.equals("")) {
			detectCodec();

			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("ENCODE_COLOR_FORMAT", colorFormat);
			editor.putInt("ENCODE_COLOR_EXT", colorExt);
			editor.putString("ENCODE_CODEC_NAME", codecName);
			editor.commit();
		}
	}

	/**
	 * Returns null when the clip, its frame or the frame's bitmap is missing.
	 */
	public static Bitmap getClipBitmap(Clip clip) {
		if (clip != null && clip.frame != null && clip.frame.bitmap != null)
			return clip.frame.bitmap;
		else
			return null;
	}

	/**
	 * Always returns true. A decode failure appears only as a null in saver[0].
	 */
	public static boolean loadBitmap(String fullPath, Bitmap[] saver) {
		saver[0] = BitmapFactory.decodeFile(fullPath);
		return true;
	}

	public static void xorBytes2(byte[] bytes, int len) {
		byte key = -1;
		for (int i = 0; i < len; i++) {
			bytes[i] ^= key;
			key--;
		}
	}

	/**
	 * Paths that start with MediaFiles.qditorPath are opened from the app assets, using
	 * available() as the length. Other paths are read from the file system using the file's
	 * length. The whole content is read with one read call and passed to the decoder with the
	 * sample factor samp. An Exception closes the stream and returns false. An Error closes the
	 * stream and is rethrown.
	 */
	public static boolean loadBitmapSampled(String fullPath, Bitmap[] saver,
			int samp) {
		File file;
		InputStream input = null;
		byte[] fileBuffer = null;
		int len = 0;
		if (fullPath.indexOf(MediaFiles.qditorPath) == 0) {
			AssetManager mgr = QditorActivity.appContext.getAssets();
			try {
				input = mgr.open(fullPath, AssetManager.ACCESS_BUFFER);
				len = input.available();
				fileBuffer = new byte[len];
				input.read(fileBuffer);
				// Only the first 128 bytes are transformed; the rest is passed to the decoder
				// unchanged.
				xorBytes2(fileBuffer, Math.min(128, len));

				saver[0] = BitmapUtils.decodeBytes(fileBuffer, len, samp);
				input.close();
			} catch (Exception e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				return false;
			} catch (Throwable e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				throw e;
			}
		} else {
			file = new File(fullPath);
			try {
				input = new FileInputStream(fullPath);
				len = (int) file.length();
				fileBuffer = new byte[len];
				input.read(fileBuffer);
				xorBytes2(fileBuffer, Math.min(128, len));

				saver[0] = BitmapUtils.decodeBytes(fileBuffer, len, samp);
				input.close();
			} catch (Exception e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				return false;
			} catch (Throwable e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				throw e;
			}
		}
		return true;
	}

	/**
	 * Loads at full size, with a sample factor of 1.
	 */
	public static boolean loadBitmap2(String fullPath, Bitmap[] saver) {
		return loadBitmapSampled(fullPath, saver, 1);
	}

	/**
	 * Reads a fixed-size header, transforms it, and parses it into an EffectHeader. For assets the
	 * name comes from that header; for files it is the file name before its first dot. The body
	 * that follows is transformed over a length from the key classes and then decoded. A file name
	 * with no dot, or a key length longer than the body, throws inside the try, which makes the
	 * method return false.
	 */
	public static boolean loadEncodedBitmap(String fullPath, String[] nameSaver,
			Bitmap[] saver) {
		File file;
		InputStream input = null;
		byte[] fileBuffer = null;
		int len = 0;
		EffectHeader ih = new EffectHeader();

		if (fullPath.indexOf(MediaFiles.qditorPath) == 0) {
			AssetManager mgr = QditorActivity.appContext.getAssets();
			try {
				input = mgr.open(fullPath, AssetManager.ACCESS_BUFFER);
				fileBuffer = new byte[EffectHeader.getHeaderSize()];
				len = input.read(fileBuffer);
				xorBytes2(fileBuffer, len);
				ih.readFrom(fileBuffer);

				if (nameSaver != null)
					nameSaver[0] = String.valueOf(ih.name, 0, ih.nameLength);

				len = input.available();
				fileBuffer = new byte[len];
				input.read(fileBuffer);
				xorBytes2(fileBuffer,
						com.cysaza.bianjixingpad.core.key.MaskBase.value()
								+ com.cysaza.bianjixingpad.core.key.MaskOffset.value());

				saver[0] = BitmapUtils.decodeBytes(fileBuffer, len, 1);
				input.close();
			} catch (Exception e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				return false;
			} catch (Throwable e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				throw e;
			}
		} else {
			file = new File(fullPath);
			try {
				input = new FileInputStream(fullPath);
				fileBuffer = new byte[EffectHeader.getHeaderSize()];
				len = input.read(fileBuffer);
				xorBytes2(fileBuffer, len);
				ih.readFrom(fileBuffer);

				if (nameSaver != null) {
					String name = file.getName();
					int ext_pos = name.indexOf(".");
					nameSaver[0] = name.substring(0, ext_pos);
				}

				// The body is the file minus the header, so the next read starts right after the
				// bytes already consumed.
				len = (int) file.length() - EffectHeader.getHeaderSize();
				fileBuffer = new byte[len];
				input.read(fileBuffer);
				xorBytes2(fileBuffer,
						com.cysaza.bianjixingpad.core.key.MaskBase.value()
								+ com.cysaza.bianjixingpad.core.key.MaskOffset.value());

				saver[0] = BitmapUtils.decodeBytes(fileBuffer, len, 1);
				input.close();
			} catch (Exception e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				return false;
			} catch (Throwable e) {
				try {
					if (input != null)
						input.close();
				} catch (Exception e2) {
				}
				throw e;
			}
		}

		return true;
	}

	/**
	 * Runs once: a non-null cacheMap skips the scan. Directories that are missing or cannot be
	 * listed are skipped. Each .ttf file that passes the name filters is mapped from its family
	 * name, read for the current locale, to its absolute path. A later file with the same family
	 * name replaces an earlier one, and unreadable fonts are ignored.
	 */
	public static void initFontNames(Context context) {
		if (QditorActivity.cacheMap != null)
			return;
		MediaConfig.logEvent("Util", "initFontNames s");
		QditorActivity.cacheMap = new HashMap<String, String>();
		// Missing storage variables fall back to "/fonts", so that directory may end up in the
		// list twice.
		String exDir = System.getenv("EXTERNAL_STORAGE");
		String userDir = (exDir != null) ? exDir + File.separator + "font"
				: "/fonts";
		exDir = System.getenv("SECONDARY_STORAGE");
		String userDir2 = (exDir != null) ? exDir + File.separator + "font"
				: "/fonts";

		String[] fontDirs = { "/system/fonts", userDir, userDir2 };
		FontNameReader fontNameReader = new FontNameReader(getLocaleLcid(context));
		for (String dirPath : fontDirs) {
			File dirFile = new File(dirPath);
			if (!dirFile.exists())
				continue;

			File[] files = dirFile.listFiles();
			if (files == null)
				continue;

			for (File file : files) {
				if (file.isDirectory())
					continue;

				String filePath = file.getAbsolutePath();
				String name = file.getName();
				if (filePath.endsWith(".ttf") && !name.contains("Clock")
						&& !name.contains("-") && !name.contains("_")
						&& !name.contains("DroidSansFallback")) {
					String familyName = null;
					try {
						familyName = fontNameReader.readFamilyName(file);
						if (familyName != null)
							QditorActivity.cacheMap.put(familyName, filePath);
					} catch (Exception e) {
					}
				}
			}
		}

		MediaConfig.logEvent("Util", "initFontNames e");
	}

	/**
	 * Returns "" both before initFontNames has run and for unknown family names.
	 */
	public static String getFontPath(String fontFamilyOrPath) {
		if (QditorActivity.cacheMap == null)
			return "";

		String fontPath = (String) QditorActivity.cacheMap.get(fontFamilyOrPath);
		if (fontPath == null)
			fontPath = "";
		return fontPath;
	}

	/**
	 * Builds a CRLF-separated report of build fields, package version, screen size, density and OS
	 * release. context must be an Activity because of the cast for the window manager. A failed
	 * version lookup silently leaves out those two lines.
	 */
	public static String buildDeviceInfo(Context context) {

		String packageName = context.getPackageName();

		String testInfo = "";
		testInfo += "Brand: " + Build.BRAND + "  " + "Device: " + Build.DEVICE
				+ "  " + "Model: " + Build.MODEL + "\r\n";
		testInfo += "Serial: " + Build.SERIAL + "  " + "Board: " + Build.BOARD
				+ "  " + "Host: " + Build.HOST + "\r\n";
		testInfo += "Manufacturer: " + Build.MANUFACTURER + "  " + "Product: "
				+ Build.PRODUCT + "\r\n" + "\r\n";

		testInfo = testInfo + new String("----1. package: " + packageName)
		+ "\r\n";

		String versionName = "";
		int versionCode = 0;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
			testInfo = testInfo + new String("----" + "2. versionname: "
					+ versionName) + "\r\n";
			testInfo = testInfo + new String("----" + "3. versioncode: "
					+ versionCode) + "\r\n";
		} catch (Exception e) {
		}

		Point point = new Point();
		((Activity) context).getWindowManager().getDefaultDisplay()
		.getSize(point);
		testInfo += "Screensize:" + point.x + "," + point.y + "\r\n";
		float scale = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		testInfo += "scale:" + scale + "\r\n";
		testInfo += "Android OS:" + Build.VERSION.RELEASE + "\r\n";

		return testInfo;
	}

	/**
	 * Returns the language number passed to FontNameReader. Locales are compared with equals, so a
	 * language with an unlisted region, such as fr_CA, matches neither FRANCE nor FRENCH and falls
	 * back to 1033.
	 */
	private static int getLocaleLcid(Context context) {
		int lcid = 1033; // US English
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
			lcid = 1042;
		} else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)) {
			lcid = 1031;
		} else if (locale.equals(Locale.FRANCE) || locale.equals(Locale.FRENCH)) {
			lcid = 1036;
		} else if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
			lcid = 1041;
		} else if (locale.equals(Locale.TAIWAN) || locale.equals(Locale.TRADITIONAL_CHINESE)) {
			lcid = 1028;
		} else if (locale.equals(Locale.CHINA) || locale.equals(Locale.SIMPLIFIED_CHINESE) ||
				locale.equals(Locale.PRC)) {
			lcid = 2052;
		}
		return lcid;
	}

	/**
	 * CONNECTING counts as available as well as CONNECTED. A null context or no active network
	 * returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				return false;
			} else {
				NetworkInfo.State s = info.getState();
				return s == NetworkInfo.State.CONNECTED || s == NetworkInfo.State.CONNECTING;
			}
		}
		return false;
	}
}
