package com.cysaza.bianjixingpad.core.key;

import com.cysaza.bianjixingpad.core.bmp.BmpFileHeader;

/**
 * First part of the masked length at the start of an .eec image body: the BMP file header.
 * MaskBase + MaskOffset is the length EffectFileLoader.writeEffectClip masks (14 + 40 = 54).
 */
public class MaskBase {

	public static int value() {
		return BmpFileHeader.getHeaderSize();
	}
}
