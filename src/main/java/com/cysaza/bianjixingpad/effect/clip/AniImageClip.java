/*
 * Plays a numbered image sequence as an animated overlay. countFrames() counts the entries in the
 * directory of pathPattern, from app assets or from the file system, and loadThumbnail() runs it
 * only when no count came from XML. render() maps the request time to a frame index and decodes
 * just that one frame through String.format(pathPattern, index). It draws the frame faded over the
 * whole output frame and recycles it at once, so no decoded frame outlives a call. transferXml()
 * stores the count and pattern in an "imageaniclip" element after the base image data.
 */
package com.cysaza.bianjixingpad.effect.clip;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;
import com.cysaza.bianjixingpad.core.MediaFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AniImageClip extends ImageClip {
    public ArrayList frameList = new ArrayList();
    /**
     * Number of frames in the sequence, where 0 means nothing is drawn. It comes from the
     * "anisize" attribute or from countFrames().
     */
    public int frameCount = 0;

    //for data file
    public String pathPattern = "";

    public AniImageClip()
    {
        super(0, 0, 43L, 0);
    }

    public AniImageClip(long start, long end, int alignType)
    {
        super(start, end, 43L, alignType);
    }

    /**
     * Counts every entry of the directory, not only images, so any extra file raises the count. An
     * empty pattern leaves frameCount untouched. Otherwise the count is reset to 0 first, so a
     * failed listing yields 0.
     */
    private void countFrames()
    {
        if (pathPattern.contentEquals(""))
        {
            return;
        }

        frameCount = 0;
        // A source path beginning with MediaFiles.qditorPath marks bundled content, which is
        // listed through AssetManager instead of the file system.
        boolean isAsset = sourcePath.indexOf(
                MediaFiles.qditorPath) == 0;

        // pathPattern must contain a '/'. With none, lastIndexOf gives -1 and substring throws.
        String pathDir = pathPattern.substring(
                0, pathPattern.lastIndexOf("/"));

        if (isAsset)
        {
            AssetManager asset = QditorActivity.appContext.getAssets();
            try {
                // Listing errors are swallowed, leaving the count at 0.
                frameCount = asset.list(pathDir).length;
            } catch (Exception e) {
            }
        }
        else
        {
            // File.list() returns null for a missing or unreadable directory, which keeps the
            // count at 0.
            String[] entries = new File(pathDir).list();
            if (entries != null)
            {
                frameCount = entries.length;
            }
        }
    }

    @Override
    public int render(FrameCache outFrame, long requestTime)
    {
        if (!pending)
        {
            markPending();
        }

        Canvas canvas = new Canvas(outFrame.bitmap);

        Rect dstRect = new Rect(0, 0, outFrame.frameWidth,
                outFrame.frameHeight);

        // With no frames the modulo below would divide by zero, so the call returns before drawing
        // anything.
        if (frameCount == 0)
        {
            return 0;
        }
        // The index is floor(requestTime * frameCount / 4096) mod frameCount, so one pass through
        // all frames spans 4096 time units whatever the count. For example, 20 frames at time 1000
        // give 20000 >> 12 = 4.
        int index = (int)((requestTime * frameCount >> 12) % frameCount);
        // Shorter sequences cycle faster. Under 8 frames the shift is 10, one pass per 1024 units;
        // 8 to 14 frames use 11, one pass per 2048 units. For 5 frames at time 1000, 5000 >> 10 =
        // 4, so frame 4 is shown.
        if (frameCount < 15)
        {
            if (frameCount < 8)
            {
                index = (int)((requestTime * frameCount >> 10) % frameCount);
            }
            else
            {
                index = (int)((requestTime * frameCount >> 11) % frameCount);
            }
        }

        Bitmap[] aniFrame = new Bitmap[1];
        aniFrame[0] = null;
        // The frame is decoded fresh on every call. A slot still null afterwards counts as a
        // failed load and skips drawing.
        EditorUtil.loadBitmap2(String.format(pathPattern, index),
                aniFrame);
        if (aniFrame[0] != null)
        {
            int alpha = applyFade(requestTime, (int) (opacity));

            Rect srcRect = new Rect(0, 0,
                    aniFrame[0].getWidth(), aniFrame[0].getHeight());

            Paint paint = new Paint();
            paint.setAlpha(alpha);

            canvas.drawBitmap(aniFrame[0], srcRect, dstRect, paint);
            // Recycled right after drawing because this bitmap belongs to this call alone.
            BitmapUtils.recycleBitmap(aniFrame[0]);
            aniFrame[0] = null;
        }

        return 0;
    }

    /**
     * Copies the base clip state plus the count and pattern; frameList is not copied.
     */
    public void copyAniFrom(AniImageClip src)
    {
        super.copyFrom(src);

        this.frameCount = src.frameCount;
        this.pathPattern = src.pathPattern;
    }

    public void transferXml(XmlSerializer xmlWriter,
            XmlPullParser xmlReader, boolean output)
                    throws IOException
    {
        super.transferXml(xmlWriter, xmlReader, output);

        if (output)
        {
            xmlWriter.startTag(null, "imageaniclip");
            xmlWriter.attribute(null, "anisize", String.valueOf(frameCount));
            xmlWriter.attribute(null, "datapath", pathPattern);
            xmlWriter.endTag(null, "imageaniclip");
        }
        else
        {
            try
            {
                // Scans forward, skipping unrelated sibling elements, until the "imageaniclip"
                // start tag. If an end tag comes first, the parser is off target, require() throws
                // and the catch below keeps the current fields.
                int eventType = 0;
                do
                {
                    eventType = xmlReader.next();

                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (xmlReader.getName().equals("imageaniclip"))
                        {
                            break;
                        }
                        else
                        {
                            EditorUtil.skipElement(xmlReader);
                        }
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.START_TAG, null, "imageaniclip");

                String aniSize = xmlReader.getAttributeValue(null, "anisize");
                if (aniSize != null)
                {
                    // A non-numeric "anisize" throws here, so "datapath" is then not read either.
                    frameCount = Integer.parseInt(aniSize);
                }
                String dataPath = xmlReader.getAttributeValue(null, "datapath");
                if (dataPath != null)
                {
                    pathPattern = dataPath;
                }

                // Skips any child elements up to the element's own end tag, leaving the parser
                // after this clip's data.
                do
                {
                    eventType = xmlReader.next();
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        EditorUtil.skipElement(xmlReader);
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.END_TAG, null, "imageaniclip");
            }
            catch (Exception e)
            {

            }
        }
    }

    public void loadThumbnail()
    {
        super.loadThumbnail();

        // A count restored from XML is kept; the directory is listed only while the count is still
        // 0.
        if (this.frameCount == 0)
        {
            countFrames();
        }
    }

    public void dispose()
    {
        super.dispose();

        frameList = null;
        pathPattern = null;
    }

    /**
     * Calls the base only when not already pending, so repeated render() calls don't mark again.
     * It always returns 0.
     */
    public long markPending()
    {
        if (!pending)
        {
            super.markPending();
        }

        return 0;
    }

    public void clearPending()
    {
        super.clearPending();
    }

    /**
     * Drops references first, then ends the pending state.
     */
    public void release()
    {
        dispose();
        clearPending();
    }
}
