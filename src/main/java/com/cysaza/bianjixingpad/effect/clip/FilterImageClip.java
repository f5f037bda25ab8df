/*
 * Image clip that draws nothing itself: render() only makes sure the clip is marked pending, and
 * the remaining methods defer to ImageClip. transferXml() adds an empty "imagefilterclip" element
 * after the base image data, and reading just moves the parser past it.
 */
package com.cysaza.bianjixingpad.effect.clip;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class FilterImageClip extends ImageClip {

    public FilterImageClip()
    {
        super(0, 0, 45L, 0);
    }

    public FilterImageClip(long start, long end, int alignType)
    {
        super(start, end, 45L, alignType);
    }

    @Override
    public int render(FrameCache outFrame, long requestTime)
    {
        // Marking happens on first render so the pending state starts then. The frame is left
        // unchanged and 0 is returned.
        if (!pending)
        {
            markPending();
        }

        return 0;
    }

    public void copyFilterFrom(FilterImageClip src)
    {
        super.copyFrom(src);

    }

    public void transferXml(XmlSerializer xmlWriter,
            XmlPullParser xmlReader, boolean output)
                    throws IOException
    {
        super.transferXml(xmlWriter, xmlReader, output);

        if (output)
        {
            xmlWriter.startTag(null, "imagefilterclip");
            xmlWriter.endTag(null, "imagefilterclip");
        }
        else
        {
            try
            {
                int eventType = 0;
                // Skips other sibling elements until "imagefilterclip". If an end tag comes first,
                // require() throws and the exception is swallowed below.
                do
                {
                    eventType = xmlReader.next();

                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (xmlReader.getName().equals("imagefilterclip"))
                        {
                            break;
                        }
                        else
                        {
                            EditorUtil.skipElement(xmlReader);
                        }
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.START_TAG, null, "imagefilterclip");

                // The element carries no data; any children are skipped up to its end tag.
                do
                {
                    eventType = xmlReader.next();
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        EditorUtil.skipElement(xmlReader);
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.END_TAG, null, "imagefilterclip");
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
    }

    public long markPending()
    {
        // Calls the base only when not pending yet, and always returns 0.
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

    public void release()
    {
        dispose();
        clearPending();
    }
}
