/*
 * Base for overlay clips: it adds an opacity value, default 255, and fixes the source length and
 * track index. Subclasses implement render() and chain copyFrom() and transferXml(). This class
 * writes its "imageclip" element right after the Clip data and before any subclass element, and
 * reads them back in the same order.
 */
package com.cysaza.bianjixingpad.effect.clip;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.FrameCache;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class ImageClip extends Clip {
    public long opacity;

    public ImageClip()
    {
        super(0, 0, 0);
        this.opacity = 255;
        this.sourceLength = 3600000L;
        this.trackIndex = 0;
    }

    public ImageClip(long start, long end, long effectType, long alignType)
    {
        super(start, end, effectType);
        // The field is overwritten with alignType, so FrameImageClip's effectType checks test the
        // alignment value, not the type code passed to Clip.
        this.effectType = alignType;
        this.opacity = 255;
        this.sourceLength = 3600000L;
        this.trackIndex = 0;
    }

    /**
     * Draws into outFrame for the given time; every subclass shown returns 0.
     */
    abstract public int render(FrameCache outFrame, long requestTime);

    public void copyFrom(ImageClip src)
    {
        super.copyFrom(src);
        this.opacity = src.opacity;
        this.trackIndex = src.trackIndex;
    }

    public void transferXml(XmlSerializer xmlWriter,
            XmlPullParser xmlReader, boolean output)
                    throws IOException
    {
        super.transferXml(xmlWriter, xmlReader, output);

        if (output)
        {
            xmlWriter.startTag(null, "imageclip");
            xmlWriter.attribute(null, "opacity", String.valueOf(opacity));
            xmlWriter.endTag(null, "imageclip");
        }
        else
        {
            try
            {
                int eventType = 0;
                // Skips sibling elements until "imageclip". If an end tag comes first, require()
                // throws into the swallowed catch.
                do
                {
                    eventType = xmlReader.next();

                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (xmlReader.getName().equals("imageclip"))
                        {
                            break;
                        }
                        else
                        {
                            EditorUtil.skipElement(xmlReader);
                        }
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.START_TAG, null, "imageclip");

                String opacityStr = xmlReader.getAttributeValue(null, "opacity");
                if (opacityStr != null)
                {
                    // A non-numeric value throws, is swallowed below and leaves opacity unchanged.
                    opacity = Long.parseLong(opacityStr);
                }

                do
                {
                    eventType = xmlReader.next();
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        EditorUtil.skipElement(xmlReader);
                    }
                } while (eventType != XmlPullParser.END_TAG);

                xmlReader.require(XmlPullParser.END_TAG, null, "imageclip");
            }
            catch (Exception e)
            {

            }
        }
    }
}
