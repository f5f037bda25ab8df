package com.cysaza.bianjixingpad.core.bmp;

public class BmpDocument
{

	public BmpPaletteBlock audio;
	public BmpDataBlock video;

	public String outputPath;
	public String title;
	/**
	 * Handed to the muxer with outputPath; null when the export has no separate track file.
	 */
	public String trackFile;


	/**
	 * Both blocks keep a back-reference to the document creating them.
	 */
	public BmpDocument()
	{
		audio = new BmpPaletteBlock(BmpDocument.this);
		video = new BmpDataBlock(BmpDocument.this);
	}
}
