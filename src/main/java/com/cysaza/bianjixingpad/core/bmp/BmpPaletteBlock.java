package com.cysaza.bianjixingpad.core.bmp;

public class BmpPaletteBlock
{
	public HeaderBlock header;
	public int size;
	final BmpDocument document;

	/**
	 * The document is fixed here. header stays null until assigned.
	 */
	public BmpPaletteBlock(BmpDocument doc) {
		document = doc;
	}
}
