package com.cysaza.bianjixingpad.core.bmp;

public class BmpDocument
{

	public BmpPaletteBlock palette;
	public BmpDataBlock data;

	public String path;
	public String name;


	/**
	 * Both blocks keep a back-reference to the document creating them.
	 */
	public BmpDocument()
	{
		palette = new BmpPaletteBlock(BmpDocument.this);
		data = new BmpDataBlock(BmpDocument.this);
	}
}
