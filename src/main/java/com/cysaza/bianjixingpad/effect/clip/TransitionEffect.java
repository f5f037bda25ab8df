/*
 * Transition clip effect that hands most of its work to TitleEffectBase and fixes the base's third
 * constructor argument at 31 in both constructors. markPending calls the base only while the
 * pending flag is unset and always returns 0. restart disposes the effect first and then clears
 * its pending state.
 */
package com.cysaza.bianjixingpad.effect.clip;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TransitionEffect extends TitleEffectBase {

    public TransitionEffect() {
        super(0L, 0L, 31L, 0L);
    }

    public TransitionEffect(long startTime, long fadeOutStart, long fadeOutEnd) {
        super(startTime, fadeOutStart, 31L, fadeOutEnd);
    }

    public void copyFrom(TransitionEffect effect) {
        super.copyFrom(effect);
    }

    @Override
    public void transferXml(XmlSerializer xmlSerializer, XmlPullParser parser, boolean serialize) throws IOException {
        super.transferXml(xmlSerializer, parser, serialize);
    }

    @Override
    public void loadThumbnail() {
        super.loadThumbnail();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public long markPending() {
        // The flag check stops a second call from re-running the base marking, and the base's
        // return value is dropped in favour of 0.
        if (!this.pending) {
            super.markPending();
        }
        return 0L;
    }

    @Override
    public void clearPending() {
        super.clearPending();
    }

    public void restart() {
        dispose();
        clearPending();
    }
}
