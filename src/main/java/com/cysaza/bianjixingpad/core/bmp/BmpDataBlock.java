package com.cysaza.bianjixingpad.core.bmp;

public class BmpDataBlock
{
	final BmpDocument document;
	public ColorProfile profile;

	/**
	 * The document is fixed here. profile stays null until assigned.
	 */
	public BmpDataBlock(BmpDocument doc)
	{
		document = doc;
	}
}
