/*
 * Image clip that draws nothing: render() returns 0 without touching the frame. The other methods
 * defer to ImageClip, adding only a guard against repeated marking and dropping the parent link
 * when pending ends.
 */
package com.cysaza.bianjixingpad.effect.clip;

import com.cysaza.bianjixingpad.core.FrameCache;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class EmptyImageClip extends ImageClip {

    public EmptyImageClip()
    {
        super(0, 0, 41L, 0);
    }

    public EmptyImageClip(long start, long end, int alignType)
    {
        super(start, end, 41L, alignType);
    }

    @Override
    public int render(FrameCache outFrame, long requestTime)
    {
        return 0;
    }

    public void copyEmptyFrom(EmptyImageClip src)
    {
        super.copyFrom(src);
    }

    public void transferXml(XmlSerializer xmlWriter,
            XmlPullParser xmlReader, boolean output)
                    throws IOException
    {
        super.transferXml(xmlWriter, xmlReader, output);
    }

    public void loadThumbnail()
    {
        super.loadThumbnail();
    }

    public void dispose()
    {
        super.dispose();
    }

    /**
     * Calls the base only when not already pending, and always returns 0.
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
        // Unlike the other image clips, ending the pending state here also detaches this clip from
        // its parent.
        parent = null;
    }

    public void release()
    {
        dispose();
        clearPending();
    }
}
