package com.cysaza.bianjixingpad.core.bmp;

public class BmpDataBlock
{
	final BmpDocument document;
	public ColorProfile format;

	/**
	 * The document is fixed here. format stays null until assigned.
	 */
	public BmpDataBlock(BmpDocument doc)
	{
		document = doc;
	}
}
