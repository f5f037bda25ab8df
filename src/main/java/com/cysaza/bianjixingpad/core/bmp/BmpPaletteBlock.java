package com.cysaza.bianjixingpad.core.bmp;

public class BmpPaletteBlock
{
	public HeaderBlock format;
	public int bitrate;
	final BmpDocument document;

	/**
	 * The document is fixed here. format stays null until assigned.
	 */
	public BmpPaletteBlock(BmpDocument doc) {
		document = doc;
	}
}
