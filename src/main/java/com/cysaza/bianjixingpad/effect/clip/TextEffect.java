/*
 * Holds a text clip that can also show a picture loaded from dataPath, placed in a rectangle given
 * as fractions of the frame size. markPending loads the picture and, when aspectRate is zero,
 * derives a rate from the picture and moves the rectangle's top. drawFrame then stretches the
 * picture into that rectangle and draws the inherited label over it. clearPending recycles the
 * picture but keeps its one-slot array, while dispose also drops the array and the string fields.
 * transferXml writes or reads the settings as attributes of one textnewsclip element, after the
 * parent's own data.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.TextDrawer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TextEffect extends TextClip 
{
	/**
	 * Values 1, 2 and 3 pick the text placement in drawFrame; both constructors start at 2.
	 * direction1 is only copied and saved.
	 */
	public long direction;
	public long direction1;
	
	public boolean bold;
	public boolean italic;
	public boolean underline;
	/**
	 * These second-set style fields are only copied and saved to XML here; drawFrame draws with
	 * the inherited textColor, strokeColor and shadowColor instead.
	 */
	public int textColor2;
	public int strokeColor2;
	public String text;
	public String familyName;
	public int shadowColor2;
	public long fontSize2;

	/**
	 * One-slot array, so EditorUtil.loadBitmap2 can store the loaded picture into slot 0; it is
	 * null after dispose.
	 */
	public Bitmap[] bitmaps;
	public String dataPath;
	/**
	 * left and right are fractions of the frame width, top and bottom fractions of its height; the
	 * default spans the middle half horizontally and 40% to 90% of the height.
	 */
	public RectF clipRect;
	/**
	 * Height over width of the picture. Zero means clipRect.top is used as stored; any other value
	 * derives the top from the bottom and the pixel width.
	 */
	public float aspectRate;

	/**
	 * Starts at time zero on layer zero with the same defaults as the timed constructor, and also
	 * clears the bitmap slot explicitly.
	 */
	public TextEffect() 
	{
		super(0L, 0L, 53L, 0L);
		familyName = "";
		text = QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
		bitmaps = new Bitmap[1];
		dataPath = "";
		clipRect = new RectF(0.25F, 0.4F, 0.75F, 0.9F);
	    aspectRate = 0;
		bitmaps[0] = null;
		bold = false;
		italic = false;
		underline = false;
		strokeColor2 = Color.WHITE;
		shadowColor2 = Color.WHITE;
		textColor2 = Color.rgb(0, 0, 0);
		fontSize = 26;
		fontSize2 = 26;
		direction  = 2;
		direction1 = 2;
	}

	/**
	 * Sets both the inherited fontSize and the saved fontSize2 to 26.
	 */
	public TextEffect(long start, long end, int layerDepth)
	{
		super(start, end, 53L, layerDepth);
		familyName = "";
		text = QditorActivity.appContext.getResources().getString(R.string.str_default_texteffect);
		bitmaps = new Bitmap[1];
		dataPath = "";
		clipRect = new RectF(0.25F, 0.4F, 0.75F, 0.9F);
	    aspectRate = 0;
		bold = false;
		italic = false;
		underline = false;
		strokeColor2 = Color.WHITE;
		shadowColor2 = Color.WHITE;
		textColor2 = Color.rgb(0, 0, 0);
		
		fontSize = 26;
		fontSize2 = 26;
		direction  = 2;
		direction1 = 2;
	}

	/**
	 * Fills actionBounds with the pixel rectangle drawFrame uses, grown by 100 px above and below.
	 * For a 1000x800 frame with the default rect, l=250, r=750, b=720, t=320, so the result is
	 * (250, 220, 750, 820). With aspectRate 0.5, t is 720-250=470 before padding, which gives a
	 * top of 370.
	 */
	@Override
	public void draw(Rect actionBounds, int width, int height)
	{
		int l = (int) (clipRect.left * width);
		int r = (int) (clipRect.right * width);
		int b = (int) (clipRect.bottom * height);
		int t;
		
		if(aspectRate == 0)
			t = (int) (clipRect.top * height);
		else
			t = b - (int) ((r - l) * aspectRate);
			
		t -= 100;
		b += 100;
		
		actionBounds.set(l, t, r, b);
	}
	
	/**
	 * Copies the settings but not the loaded picture. clipRect gets its own RectF, so later edits
	 * to either rect stay separate; the strings are shared because Java strings are immutable.
	 */
	public void copyFrom(TextEffect value) {
		super.copyFrom(value);

		this.bold = value.bold;
		this.italic = value.italic;
		this.underline = value.underline;
		this.textColor2 = value.textColor2;
		this.strokeColor2 = value.strokeColor2;

		this.text = value.text;
		this.dataPath = value.dataPath;
		this.familyName = value.familyName;
		this.shadowColor2 = value.shadowColor2;
		this.fontSize2 = value.fontSize2;
		this.direction = value.direction;
		this.direction1 = value.direction1;

		this.clipRect = new RectF(value.clipRect);
	    this.aspectRate = value.aspectRate;
	}

	@Override
	public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean toXml) throws IOException {
		// The parent's data is written or read first, so this element follows it in the same
		// stream.
		super.transferXml(serializer, parser, toXml);

		if (toXml) {
			serializer.startTag(null, "textnewsclip");

			serializer.attribute(null, "isbold", String.valueOf(this.bold));
			serializer.attribute(null, "isitalic", String.valueOf(this.italic));
			serializer.attribute(null, "isunderline", String.valueOf(this.underline));
			serializer.attribute(null, "textcolor", String.valueOf(this.textColor2));
			serializer.attribute(null, "strokecolor", String.valueOf(this.strokeColor2));

			serializer.attribute(null, "shadowcolor", String.valueOf(this.shadowColor2));
			serializer.attribute(null, "familyname", this.familyName);
			serializer.attribute(null, "fontsize", String.valueOf(this.fontSize2));
			serializer.attribute(null, "datapath", this.dataPath);
			serializer.attribute(null, "direction", String.valueOf(this.direction));
			serializer.attribute(null, "direction1", String.valueOf(this.direction1));

			serializer.attribute(null, "left", String.valueOf(this.clipRect.left));
			serializer.attribute(null, "top", String.valueOf(this.clipRect.top));
			serializer.attribute(null, "right", String.valueOf(this.clipRect.right));
			serializer.attribute(null, "bottom", String.valueOf(this.clipRect.bottom));
			serializer.attribute(null, "rate", String.valueOf(this.aspectRate));

			// The text becomes the element body and is read back from the TEXT events below.
			serializer.text(this.text);
			serializer.endTag(null, "textnewsclip");
		} else {

			// Any exception while reading, such as a non-numeric colour, is swallowed. Fields
			// parsed before the failure keep their new values, and the rest keep their current
			// ones.
			try {
				// Scans elements until the enclosing end tag, skipping every one except
				// textnewsclip.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG)
						continue;
					String name = parser.getName();

					if (name.equals("textnewsclip")) {
						parser.require(XmlPullParser.START_TAG, null, "textnewsclip");

						// Each attribute is optional, and a missing one leaves the current field
						// value as it is.
						String value = parser.getAttributeValue(null, "isbold");
						if (value != null) {
							this.bold = Boolean.parseBoolean(value);
						}
						value = parser.getAttributeValue(null, "isitalic");
						if (value != null) {
							this.italic = Boolean.parseBoolean(value);
						}
						value = parser.getAttributeValue(null, "isunderline");
						if (value != null) {
							this.underline = Boolean.parseBoolean(value);
						}

						value = parser.getAttributeValue(null, "textcolor");
						if (value != null) {
							this.textColor2 = Integer.parseInt(value);
						}

						value = parser.getAttributeValue(null, "strokecolor");
						if (value != null) {
							this.strokeColor2 = Integer.parseInt(value);
						}

						value = parser.getAttributeValue(null, "shadowcolor");
						if (value != null) {
							this.shadowColor2 = Integer.parseInt(value);
						}

						value = parser.getAttributeValue(null, "familyname");
						if (value != null) {
							this.familyName = value;
						}

						value = parser.getAttributeValue(null, "fontsize");
						if (value != null) {
							this.fontSize2 = Long.parseLong(value);
						}

						value = parser.getAttributeValue(null, "datapath");
						if (value != null) {
							this.dataPath = value;
						}

						value = parser.getAttributeValue(null, "direction");
						if (value != null) {
							this.direction = Long.parseLong(value);
						}

						value = parser.getAttributeValue(null, "direction1");
						if (value != null) {
							this.direction1 = Long.parseLong(value);
						}

						// Edges are written into the existing clipRect, so a partial set of edges
						// mixes stored and current values.
						value = parser.getAttributeValue(null, "left");
						if (value != null) {
							this.clipRect.left = Float.parseFloat(value);
						}

						value = parser.getAttributeValue(null, "top");
						if (value != null) {
							this.clipRect.top = Float.parseFloat(value);
						}

						value = parser.getAttributeValue(null, "right");
						if (value != null) {
							this.clipRect.right = Float.parseFloat(value);
						}

						value = parser.getAttributeValue(null, "bottom");
						if (value != null) {
							this.clipRect.bottom = Float.parseFloat(value);
						}

						value = parser.getAttributeValue(null, "rate");
						if (value != null) {
							this.aspectRate = Float.parseFloat(value);
						}

						// Reads the element body. Each TEXT event replaces text, so with several
						// such events the last one wins; nested elements are skipped.
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								if (parser.getEventType() == XmlPullParser.TEXT) {
									String text = parser.getText();
									if (text != null)
										this.text = text;
								}
								continue;
							}

							EditorUtil.skipElement(parser);
						}
						
						parser.require(XmlPullParser.END_TAG, null, "textnewsclip");
						// Stops after the first textnewsclip element, so any later ones are not
						// read.
						break;
					}else 
						EditorUtil.skipElement(parser);
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	public int drawFrame(FrameCache frame, long timeMS) {
		// Loads the picture on the first draw if markPending has not run yet.
		if (this.pending == false) {
			this.markPending();
		}

		Canvas canvas = new Canvas(frame.bitmap);
		int l = (int) (clipRect.left * frame.frameWidth);
		int r = (int) (clipRect.right * frame.frameWidth);
		int b = (int) (clipRect.bottom * frame.frameHeight);
		// The same rectangle as draw, but without the 100 px padding.
		int t = aspectRate == 0 ? (int) (clipRect.top * frame.frameHeight) : b - (int) ((r - l) * aspectRate);

		Rect bounds = new Rect(l,t,r,b);
		// The faded opacity is used for both the picture alpha and the text.
		int opacity = applyFade(timeMS, (int) this.opacity);

		// With no picture loaded, only the text is drawn and the outline is skipped.
		if (this.bitmaps != null && this.bitmaps[0] != null) {
			Paint p = new Paint();
			p.setAlpha(opacity);
			p.setFilterBitmap(true);
			// The whole picture is stretched into bounds. When aspectRate was derived from the
			// picture, the rectangle keeps the picture's proportions.
			canvas.drawBitmap(bitmaps[0], 
					new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight()), bounds,p);
			
			// While visible is set, a 2 px outline marks the rectangle.
			if (this.visible) 
			{
				Rect dst = new Rect(bounds.left, bounds.top,  bounds.right,  bounds.bottom);
				Paint paint = new Paint();
				paint.setColor(0xFF88F088);
				paint.setStyle(  Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				canvas.drawRect(dst,paint );      
			}
		}
		
		Point pos = new Point();
		// Both branches anchor the text at the vertical centre of bounds.
		if (this.effectType != 1L && this.effectType != 3L)
		{
			pos.y =  bounds.top + bounds.height() / 2;
		}else
		{
			pos.y =  bounds.top + bounds.height() / 2;
		}
		
		// Text is centered vertically and placed left with a 10 px inset, centered, or right with
		// a 10 px inset; any other direction draws no text. Its width limit is 85% of the bounds
		// width. The inherited label, fontFamily and style flags are drawn, not this class's
		// text, familyName and bold.
		if (direction == 1)
		{
			pos.x = bounds.left + 10;
			TextDrawer.drawText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 6L, pos, 
				((float)bounds.width() *0.85f), textColor, strokeColor, shadowColor, Color.WHITE, opacity, opacity);
		}else if (direction == 2)
		{
			pos.x = bounds.left + bounds.width() / 2;
			TextDrawer.drawText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 3L, pos, 
				((float)bounds.width() *0.85f), textColor, strokeColor, shadowColor, Color.WHITE, opacity, opacity);
		}else if (direction == 3)
		{
			pos.x = bounds.left + bounds.width() - 10;
			TextDrawer.drawText(canvas, label, fontFamily, isBold, isItalic, isUnderline, 10L, pos, 
				((float)bounds.width() *0.85f), textColor, strokeColor, shadowColor, Color.WHITE, opacity, opacity);
		}
		
		return 0;
	}

	@Override
	public void loadThumbnail() {
		super.loadThumbnail();
	}

	@Override
	public void dispose() {
		// Releases the picture through BitmapUtils, then drops the array and the string fields.
		super.dispose();

		if (this.bitmaps != null) 
		{
			if(this.bitmaps[0] != null)
			{
				BitmapUtils.recycleBitmap(bitmaps[0]);
				this.bitmaps[0] = null;
			}
		}
		this.bitmaps = null;

		this.familyName = null;
		this.text = null;
		this.dataPath = null;
	}

	@Override
	public long markPending() {
		// Runs only while pending is false, so repeated calls do not reload the picture.
		if (this.pending == false) {
			super.markPending();

			// An empty dataPath means text only, and nothing is loaded.
			if (!this.dataPath.contentEquals("")) {
				EditorUtil.loadBitmap2(this.dataPath, this.bitmaps);

				// A 400x200 picture gives aspectRate 0.5. With the default rect width of 0.5, top
				// becomes 0.9 - 0.25 = 0.65. A rate that is already nonzero is kept.
				if (aspectRate == 0 && bitmaps != null && bitmaps[0] != null) {
					aspectRate = (float) bitmaps[0].getHeight() / bitmaps[0].getWidth();
					clipRect.top = clipRect.bottom - (clipRect.right - clipRect.left) * aspectRate;
				}

			}
		}

		return 0;
	}

	@Override
	public void clearPending() {
		// Unlike dispose, this keeps the one-slot array, so markPending can fill it again.
		super.clearPending();

		if (this.bitmaps != null) 
		{
			if(this.bitmaps[0] != null)
			{
				BitmapUtils.recycleBitmap(bitmaps[0]);
				this.bitmaps[0] = null;
			}
		}
	}

	/**
	 * dispose runs first and nulls bitmaps, so clearPending then finds no array and only runs the
	 * parent's clearPending.
	 */
	public void destroy() {
		this.dispose();
		this.clearPending();
	}
	
}
