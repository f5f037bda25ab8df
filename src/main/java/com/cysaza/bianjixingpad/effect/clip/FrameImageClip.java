/*
 * Draws one still image, named by dataPath, stretched over the whole output frame with the clip's
 * fade and opacity. markPending() loads the image into bitmapHolder[0], render() draws it on every
 * call while it is loaded, and clearPending() or dispose() recycle it. transferXml() stores
 * dataPath in an "imageframeclip" element after the base image data.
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

public class FrameImageClip extends ImageClip {
    /**
     * One-element slot that EditorUtil.loadBitmapSampled fills; it is null while nothing is
     * loaded.
     */
    public Bitmap[] bitmapHolder = new Bitmap[1];

    //for data file
    public String dataPath = "";

    public FrameImageClip()
    {
        super(0, 0, 42L, 0);
        bitmapHolder[0] = null;
    }

    public FrameImageClip(long start, long end, int alignType)
    {
        super(start, end, 42L, alignType);
        bitmapHolder[0] = null;
    }

    /**
     * The bitmap is loaded once per pending period rather than per call, so repeated renders reuse
     * it.
     */
    @Override
    public int render(FrameCache outFrame, long requestTime)
    {
        // An effectType of 0 disables drawing entirely, and markPending() then loads nothing.
        if (effectType != 0)
        {
            if (!pending)
            {
                markPending();
            }

            Canvas canvas = new Canvas(outFrame.bitmap);
            Rect dstRect = new Rect(0, 0, outFrame.frameWidth,
                    outFrame.frameHeight);

            if (bitmapHolder[0] != null)
            {
                // The alpha comes from applyFade, given the request time and the stored opacity.
                int alpha = applyFade(requestTime, (int) (opacity));

                Paint paint = new Paint();
                paint.setAlpha(alpha);
                // Filtering smooths the scaling from the image size to the frame size.
                paint.setFilterBitmap(true);

                Rect srcRect = new Rect(0, 0, bitmapHolder[0]
                        .getWidth(), bitmapHolder[0].getHeight());

                canvas.drawBitmap(bitmapHolder[0], srcRect, dstRect, paint);
            }
        }
        return 0;
    }

    /**
     * The loaded bitmap is not copied; the copy loads its own on its next markPending().
     */
    public void copyFrameFrom(FrameImageClip src)
    {
        super.copyFrom(src);

        this.dataPath = src.dataPath;
    }

    public void transferXml(XmlSerializer xmlWriter,
            XmlPullParser xmlReader, boolean output)
                    throws IOException
    {
        super.transferXml(xmlWriter, xmlReader, output);

        if (output)
        {
            xmlWriter.startTag(null, "imageframeclip");
            xmlWriter.attribute(null, "datapath", dataPath);
            xmlWriter.endTag(null, "imageframeclip");
        }
        else
        {
            try
            {
                int eventType = 0;
                // Skips other siblings until "imageframeclip". If an end tag comes first,
                // require() throws into the swallowed catch.
                do
                {
                    eventType = xmlReader.next();

                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (xmlReader.getName().equals("imageframeclip"))
                        {
                            break;
                        }
                        else
                        {
                            EditorUtil.skipElement(xmlReader);
                        }
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.START_TAG, null, "imageframeclip");

                // A missing attribute keeps the current path.
                String dataPath = xmlReader.getAttributeValue(null, "datapath");
                if (dataPath != null)
                {
                    this.dataPath = dataPath;
                }

                do
                {
                    eventType = xmlReader.next();
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        EditorUtil.skipElement(xmlReader);
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.END_TAG, null, "imageframeclip");
            }
            catch (Exception e)
            {

            }
        }
    }

    public void loadThumbnail()
    {
        super.loadThumbnail();
    }

    public void dispose()
    {
        super.dispose();

        // The array itself is nulled below. release() calls clearPending() after this, so
        // clearPending() guards against a null array.
        if (bitmapHolder != null && bitmapHolder[0] != null)
        {
            BitmapUtils.recycleBitmap(bitmapHolder[0]);
            bitmapHolder[0] = null;
        }

        bitmapHolder = null;
        dataPath = null;
    }

    public long markPending()
    {
        // Nothing loads when effectType is 0 or the clip is already pending. Through ImageClip's
        // constructor, effectType holds the alignType argument.
        if (effectType != 0 && !pending)
        {
            super.markPending();

            // An empty path leaves the slot null, so render() draws nothing.
            if (!dataPath.contentEquals(""))
            {
                EditorUtil.loadBitmapSampled(dataPath, bitmapHolder, 2);
            }
        }

        return 0;
    }

    public void clearPending()
    {
        super.clearPending();

        // bitmapHolder is null once dispose() has run, and release() calls this afterwards.
        if (bitmapHolder != null && bitmapHolder[0] != null)
        {
            BitmapUtils.recycleBitmap(bitmapHolder[0]);
            bitmapHolder[0] = null;
        }
    }

    public void release()
    {
        dispose();
        clearPending();
    }
}
