/*
 * Renders a text clip inside a balloon image whose box, held as fractions of the frame size, can
 * be rotated and animated. markPending loads the balloon bitmap from dataPath formatted with
 * direction, and buildInvertedBitmap tints it with fillColor into a second bitmap. drawFrame then
 * calls drawFrame2, which draws that tinted bitmap and the label through one matrix chosen by
 * textEffectType. clearPending and dispose recycle both bitmaps, and transferXml saves and
 * restores the box, angle, direction and path.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.TextDrawer;

public class TextBalloonClip extends TextClip
{
	// 气泡方向
	public long direction;
	// 旋转角度
	public float angle;
	// 气泡区域，坐标值为画面宽高的比例
	public RectF region = new RectF(0.3f, 0.3f, 0.7f, 0.7f);
	// 气泡资源
	public Bitmap bitmaps[] = new Bitmap[1];
	// 反转后的Bitmap
	private Bitmap inverted = null;
	// 气泡文件的路径模式
	public String dataPath;
	// 动画组
	private static KeyframeCurve spline = new KeyframeCurve();
	/**
	 * Shared by every instance and refilled on each case-1 draw, so the values only hold for the
	 * duration of one drawFrame2 call.
	 */
	private static double[] splineXs = new double[14];
	private static double[] splineYs = new double[14];
	private static KeyframeCurve spline2 = new KeyframeCurve();
	/**
	 * Four keyframes for the scale effect: 0 at time 0, 1 at margin1, still 1 at margin2, and 0 at
	 * duration; drawFrame2 fills in the times.
	 */
	private static double[] splineXs2 = { 0, 0, 0, 0 };
	private static double[] splineYs2 = { 0, 1, 1, 0 };
	/**
	 * Set by markPending while the balloon loads and cleared by buildInvertedBitmap, clearPending
	 * and dispose; while it is set and the clip is not pending, drawFrame returns -1.
	 */
	private boolean _busy = false;

	public TextBalloonClip()
	{
		super(0, 0, 0x36, 0);
		init();
	}

	public TextBalloonClip(long startTimeA, long durationA, int layerA)
	{
		super(startTimeA, durationA, 0x36, layerA);
		init();
	}

	private void init()
	{
		direction = 0;
		bitmaps[0] = null;
		angle = 0.0f;
		// Scales the vertical fractions by the width/height ratio so the default box is square in
		// pixels, then re-centres it; at a 16:9 design size the height fraction becomes 0.711,
		// giving top≈0.144 and bottom≈0.856.
		float vvh = (float) EditorUtil.designWidth
				/ (float) EditorUtil.designHeight;
		region.top *= vvh;
		region.bottom *= vvh;
		float cy = (region.bottom - region.top) / 2.0f;
		region.top = 0.5f - cy;
		region.bottom = 0.5f + cy;
	}

	private void prepareCache()
	{
		// An existing parent, or a clip that shows its own thumbnail, only needs its timing
		// synced; otherwise a FileBgmClip with fades off is created, made the parent and synced
		// before its thumbnail loads.
		if (parent != null || showThumbnail)
		{
			syncToCache();
		} else
		{
			// create cache object
			FileBgmClip cache = new FileBgmClip(startTime, duration,
					backgroundMusicPath, false);
			cache.fadeIn = false;
			cache.fadeOut = false;
			cache.showThumbnail = false;
			parent = cache;
			syncToCache();
			cache.loadThumbnail();
		}
	}

	@Override
	public void draw(Rect bounds, int w, int h)
	{
		// Writes into bounds the axis-aligned pixel box that encloses the region after rotating it
		// by angle about its centre.
		Point pts[] = { new Point(), new Point(), new Point(), new Point() };
		Rect rect = new Rect((int) (region.left * w), (int) (region.top * h),
				(int) (region.right * w), (int) (region.bottom * h));
		float shiftX = (float) ((rect.left + rect.right) >> 1);
		float shiftY = (float) ((rect.top + rect.bottom) >> 1);
		float radian = (float) (angle * 3.141592 / 180.0);
		float vDist;
		rect.left -= shiftX;
		rect.top -= shiftY;
		rect.right -= shiftX;
		rect.bottom -= shiftY;
		// Zero edges are nudged away from zero so the atan ratios below never divide by zero.
		if (rect.left == 0)
		{
			rect.left = 1;
		}
		if (rect.right == 0)
		{
			rect.right = 2;
		}
		if (rect.top == 0)
		{
			rect.top = 1;
		}
		if (rect.bottom == 0)
		{
			rect.bottom = 2;
		}
		// 所有角点使用同一个中心距离
		vDist = (float) Math.sqrt(rect.left * rect.left + rect.top * rect.top);
		// 角点1
		pts[0].x = (int) (-vDist * Math.cos(radian
				+ Math.atan((float) rect.top / (float) rect.left)));
		pts[0].y = (int) (-vDist * Math.sin(radian
				+ Math.atan((float) rect.top / (float) rect.left)));
		// 角点2
		pts[1].x = (int) (vDist * Math.cos(radian
				+ Math.atan((float) rect.top / (float) rect.right)));
		pts[1].y = (int) (-vDist * Math.sin(radian
				+ Math.atan((float) rect.top / (float) rect.right)));
		// 角点3
		pts[2].x = (int) (vDist * Math.cos(radian
				+ Math.atan((float) rect.bottom / (float) rect.right)));
		pts[2].y = (int) (vDist * Math.sin(radian
				+ Math.atan((float) rect.bottom / (float) rect.right)));
		// 角点4
		pts[3].x = (int) (-vDist * Math.cos(radian
				+ Math.atan((float) rect.bottom / (float) rect.left)));
		pts[3].y = (int) (vDist * Math.sin(radian
				+ Math.atan((float) rect.bottom / (float) rect.left)));
		// 得到四边形预览坐标
		bounds.left = pts[0].x;
		bounds.top = pts[0].y;
		bounds.right = pts[0].x;
		bounds.bottom = pts[0].y;
		for (int i = 0; i < 4; ++i)
		{
			if (bounds.left > pts[i].x)
			{
				bounds.left = pts[i].x;
			}
			if (bounds.top > pts[i].y)
			{
				bounds.top = pts[i].y;
			}
			if (bounds.right < pts[i].x)
			{
				bounds.right = pts[i].x;
			}
			if (bounds.bottom < pts[i].y)
			{
				bounds.bottom = pts[i].y;
			}
		}
		// Moves the box back from centre-relative coordinates into frame pixels.
		bounds.left += shiftX;
		bounds.top += shiftY;
		bounds.right += shiftX;
		bounds.bottom += shiftY;
	}

	public void drawFrame2(FrameCache cache, long pos)
	{
		float left = region.left * cache.frameWidth;
		float top = region.top * cache.frameHeight;
		float right = region.right * cache.frameWidth;
		float bottom = region.bottom * cache.frameHeight;
		float width = (right - left);
		float height = (bottom - top);
		float shiftX = width / 2;
		float shiftY = height / 2;
		// Opacity is truncated to the 0–255 alpha used by Paint.
		int opac = (int) opacity;
		Bitmap bitmap = cache.bitmap;
		// Draws straight into the frame cache's bitmap, so the balloon composites over whatever is
		// already there.
		Canvas c = new Canvas(bitmap);
		Matrix m = new Matrix();
		float scale;
		switch (textEffectType)
		{
			case 0:
			{
				opac = applyFade(pos, opac);
				// 构造转换矩阵
				m.preTranslate(left, top);
				// The rotation is applied in box-local coordinates, about the box centre, after
				// the translate to its top-left.
				m.preRotate(angle, shiftX, shiftY);
			}
				break;
			case 1:
			{
				double margin = 0.5D * duration;
				// Builds 14 keys over the first half of the duration, stepping margin/13 apart;
				// the y values alternate between a point above top (starting at -height) and one
				// below it (starting at top+height/2), and each pair halves its distance to top,
				// so the box bounces and settles at top by key 13.
				int halfLen = (splineXs.length / 2);
				int len = splineXs.length;
				double step = margin / (len - 1), lastY;
				double targetY = top;
				double posX, midY;
				int halfIndex, index;
				posX = 0.0D;
				lastY = -height;
				halfIndex = halfLen - 1;
				midY = height * 0.5D + targetY;
				index = 0;
				for (int i = 0; i <= halfIndex; i++)
				{
					splineXs[index] = posX;
					splineYs[index] = lastY;
					posX += step;
					index++;
					if (i == halfIndex)
					{
						midY = targetY;
					}
					splineXs[index] = posX;
					splineYs[index] = midY;
					index++;
					// 逐步逼近目标位置
					midY = (midY + targetY) / 2;
					lastY = (lastY + targetY) / 2;
					posX += step;
				}
				spline.setData(splineXs, splineYs, len);
				// 设置绘制位置和旋转角度
				m.preTranslate(left, (float) spline.valueAt(pos));
				m.preRotate(angle, shiftX, shiftY);
			}
				break;
			case 2:
			{
				// 设置缩放比
				double margin1 = 1000;
				// The grow and shrink each take 1000 ms, or a fifth of the duration if that is
				// shorter; with a 3000 ms clip the scale rises over 0–600 and falls over
				// 2400–3000.
				margin1 = Math.min(margin1, duration / 5.0);
				double margin2 = (duration - margin1);
				splineXs2[0] = 0;
				splineXs2[1] = margin1;
				splineXs2[2] = margin2;
				splineXs2[3] = duration;
				spline2.setData(splineXs2, splineYs2, splineXs2.length);
				scale = (float) spline2.valueAt(pos);
				// 构造转换矩阵
				m.preTranslate(left, top);
				m.preRotate(angle, shiftX, shiftY);
				m.preScale(scale, scale, shiftX, shiftY);
			}
				break;
		}
		// Everything after this line draws in box-local coordinates, from 0 to width and 0 to
		// height.
		c.setMatrix(m);
		// 绘制对象
		if (inverted != null)
		{
			RectF targetRect = new RectF(0.0f, 0.0f, width, height);
			Paint paint = new Paint();
			// 应用半透明效果
			paint.setAlpha(opac);
			paint.setFilterBitmap(true);
			c.drawBitmap(inverted, null, targetRect, paint);
			if (visible)
			{
				paint = new Paint();
				paint.setColor(0xff88f088);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2.0f);
				c.drawRect(0, 0, width, height, paint);
			}
		}
		// 绘制文字
		Point center = new Point(Math.round(shiftX), Math.round(shiftY));
		if (sourcePath.contains("KDef_TextBalloon0001")
				|| sourcePath.contains("KDef_TextBalloon0002")
				|| sourcePath.contains("KDef_TextBalloon0003"))
		{
			center.y = (int) (center.y - height / 22);
		} else
			if (sourcePath.contains("KDef_TextBalloon0004")
					|| sourcePath.contains("KDef_TextBalloon0005")
					|| sourcePath.contains("KDef_TextBalloon0006"))
			{
				center.y = (int) (center.y - height / 17);
			} else if (sourcePath.contains("KDef_TextBalloon0010")
					|| sourcePath.contains("KDef_TextBalloon0011")
					|| sourcePath.contains("KDef_TextBalloon0012"))
			{
				center.y = (int) (center.y - height / 6);
			}
		// The text is laid out within 85% of the box width and uses the same alpha as the balloon.
		TextDrawer.drawText(c, label, fontFamily, isBold, isItalic,
				isUnderline, 3, center, 0.85f * width, textColor, strokeColor,
				shadowColor, 0xffffffff, opac, opac);
	}

	public void copyFrom(TextBalloonClip other)
	{
		super.copyFrom(other);
		this.direction = other.direction;
		// The region gets a new RectF so edits to the copy do not move the source; the bitmaps are
		// not copied and are reloaded when the copy is marked pending.
		this.region = new RectF(other.region);
		this.angle = other.angle;
		this.dataPath = other.dataPath;
		if (other.parent != null)
		{
			parent = EditorUtil.cloneClip(other.parent, true, false);
		}
	}

	@Override
	public void transferXml(XmlSerializer serial, XmlPullParser parser,
			boolean state) throws IOException
	{
		// The base class writes or reads its own part first, so this element follows it in the
		// stream.
		super.transferXml(serial, parser, state);
		if (state)
		{
			serial.startTag(null, "textballoonclip");
			serial.attribute(null, "direction", String.valueOf(direction));
			serial.attribute(null, "left", String.valueOf(region.left));
			serial.attribute(null, "top", String.valueOf(region.top));
			serial.attribute(null, "right", String.valueOf(region.right));
			serial.attribute(null, "bottom", String.valueOf(region.bottom));
			serial.attribute(null, "angle", String.valueOf(angle));
			serial.attribute(null, "datapath", dataPath);
			serial.endTag(null, "textballoonclip");
		} else
		{
			try
			{
				// Scans sibling elements until the enclosing end tag, skipping any that are not
				// textballoonclip; a missing attribute leaves the current value unchanged.
				while (parser.next() != XmlPullParser.END_TAG)
				{
					if (parser.getEventType() != XmlPullParser.START_TAG)
					{
						continue;
					}
					String name = parser.getName();
					if (name.equals("textballoonclip"))
					{
						parser.require(XmlPullParser.START_TAG, null,
								"textballoonclip");
						String value = parser.getAttributeValue(null,
								"direction");
						if (value != null)
						{
							this.direction = Long.parseLong(value);
						}
						value = parser.getAttributeValue(null, "left");
						if (value != null)
						{
							region.left = Float.parseFloat(value);
						}
						value = parser.getAttributeValue(null, "top");
						if (value != null)
						{
							region.top = Float.parseFloat(value);
						}
						value = parser.getAttributeValue(null, "right");
						if (value != null)
						{
							region.right = Float.parseFloat(value);
						}
						value = parser.getAttributeValue(null, "bottom");
						if (value != null)
						{
							region.bottom = Float.parseFloat(value);
						}
						value = parser.getAttributeValue(null, "angle");
						if (value != null)
						{
							this.angle = Float.parseFloat(value);
						}
						value = parser.getAttributeValue(null, "datapath");
						if (value != null)
						{
							this.dataPath = value;
						}
						// Any child elements of textballoonclip are skipped so that the parser
						// ends on its end tag.
						while (parser.next() != XmlPullParser.END_TAG)
						{
							if (parser.getEventType() != XmlPullParser.START_TAG)
							{
								continue;
							}
							EditorUtil.skipElement(parser);
						}
						parser.require(XmlPullParser.END_TAG, null,
								"textballoonclip");
						break;
					} else
					{
						EditorUtil.skipElement(parser);
					}
				}
			} catch (Exception e)
			{
				// 解析失败时忽略
			}
		}
	}

	@Override
	public int drawFrame(FrameCache cache, long pos)
	{
		// A clip that is already pending draws at once; otherwise the first call loads resources
		// through markPending, and later calls made while loading is still marked busy return -1
		// without drawing.
		if (!pending)
			if (_busy == true)
			{
				return -1;
			} else
			{
				markPending();
			}
		drawFrame2(cache, pos);
		return 0;
	}

	@Override
	public void loadThumbnail()
	{
		super.loadThumbnail();
		prepareCache();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		this.region = null;
		if (bitmaps != null && bitmaps[0] != null)
		{
			BitmapUtils.recycleBitmap(bitmaps[0]);
			bitmaps[0] = null;
		}
		bitmaps = null;
		this.dataPath = null;
		if (inverted != null)
		{
			BitmapUtils.recycleBitmap(inverted);
			inverted = null;
		}
		if (parent != null)
		{
			EditorUtil.releaseClip(parent);
			parent = null;
		}
		_busy = false;
	}

	@Override
	public long markPending()
	{
		// Runs only when the clip is not yet pending; _busy is raised before loading so that
		// drawFrame can refuse to draw meanwhile.
		if (!pending)
		{
			_busy = true;
			if (!dataPath.contentEquals(""))
			{
				// dataPath is a format pattern into which direction is substituted, and the
				// bitmaps array is passed along; buildInvertedBitmap then reads its slot 0.
				EditorUtil.loadBitmap2(String.format(dataPath, direction),
						bitmaps);
				buildInvertedBitmap();
			}
			super.markPending();
		}
		return 0;
	}

	@Override
	public void clearPending()
	{
		// Region and dataPath are kept, so a later markPending can reload the balloon.
		super.clearPending();
		if (bitmaps != null && bitmaps[0] != null)
		{
			BitmapUtils.recycleBitmap(bitmaps[0]);
			bitmaps[0] = null;
		}
		if (inverted != null)
		{
			BitmapUtils.recycleBitmap(inverted);
			inverted = null;
		}
		_busy = false;
	}

	public void clear()
	{
		// dispose sets bitmaps to null, and clearPending's null check allows for that.
		dispose();
		clearPending();
	}

	public void buildInvertedBitmap()
	{
		if (bitmaps[0] != null)
		{
			// Tints in two passes: first each colour channel is multiplied by (1 − fill/255), then
			// each is inverted as 255 − value, while alpha is kept. The net result is 255 − c·(1 −
			// f/255): with a fill red of 200, a white pixel becomes 200 (the fill colour) and a
			// black pixel becomes 255.
			int w = bitmaps[0].getWidth(), h = bitmaps[0].getHeight();
			Bitmap bmp1 = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			inverted = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c1 = new Canvas(bmp1);
			Canvas c2 = new Canvas(inverted);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			float mf[] = {
			// R G B A Const
				1.0f - Color.red(fillColor) / 255.0f, 0.0f, 0.0f, 0.0f, 0.0f,
				0.0f, 1.0f - Color.green(fillColor) / 255.0f, 0.0f, 0.0f,
				0.0f,
				0.0f, 0.0f, 1.0f - Color.blue(fillColor) / 255.0f, 0.0f, 0.0f,
				0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
			ColorMatrix cm = new ColorMatrix();
			cm.set(mf);
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(cmcf);
			c1.drawBitmap(bitmaps[0], new Rect(0, 0, w, h), new Rect(0, 0, w,
					h), paint);
			float mf2[] = {
			// R G B A Const
					-1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f,
					255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f,
					1.0f, 0.0f };
			cm.set(mf2);
			ColorMatrixColorFilter cmcf2 = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(cmcf2);
			c2.drawBitmap(bmp1, new Rect(0, 0, w, h), new Rect(0, 0, w, h),
					paint);
		}
		// Cleared even when no balloon bitmap was loaded.
		_busy = false;
	}

	public void syncToCache()
	{
		// The parent must be a FileBgmClip; its start and source length follow this clip, and its
		// play window is set to run from 0 to its own duration.
		FileBgmClip bgm = (FileBgmClip) parent;
		if (bgm != null)
		{
			bgm.startTime = startTime;
			bgm.sourceLength = sourceLength;
			bgm.duration = 705;
			bgm.playStartTime = 0;
			bgm.playEndTime = bgm.duration;
		}
	}

}
