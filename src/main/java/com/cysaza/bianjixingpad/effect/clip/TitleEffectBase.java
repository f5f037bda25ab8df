/*
 * Abstract base for title text clips: both constructors start sourceLength at 600000, the second
 * also storing effectType, while copyFrom and transferXml only defer to Clip, leaving subclasses
 * to add their own fields.
 */
package com.cysaza.bianjixingpad.effect.clip;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

// Base class for text effect

public abstract class TitleEffectBase extends Clip {


	public TitleEffectBase() {
		super(0, 0, 0);
		sourceLength = 600000;        
    }
	
	public TitleEffectBase(long start, long end, long length,  long effectType) {
		super(start, end, length);
		this.effectType = effectType;
		sourceLength = 600000;
	}
	
	public void copyFrom(TitleEffectBase other) {
		super.copyFrom(other);
	}	

	@Override
	public void transferXml(XmlSerializer serializer, XmlPullParser parser,
			boolean saving) throws IOException {
		super.transferXml(serializer, parser, saving);

	}

}
