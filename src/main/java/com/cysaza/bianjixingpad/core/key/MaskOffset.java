package com.cysaza.bianjixingpad.core.key;

import com.cysaza.bianjixingpad.core.bmp.BmpInfoHeader;

/**
 * Second part of the masked length at the start of an .eec image body: the BMP info header that
 * follows the file header (see MaskBase).
 */
public class MaskOffset {

	public static int value() {
		return BmpInfoHeader.getHeaderSize();
	}
}
