package com.cysaza.bianjixingpad.core.bmp;

public class BmpInfoHeader
{
	public int 	size; 				/* Header size in bytes */
	public int 	width, height; 		/* Width and height of image */
	public short 	planes; 			/* Number of colour planes */
	public short 	bitCount; 			/* Bits per pixel */
	public int 	compression; 		/* Compression type */
	public int 	imageSize; 		/* Image size in bytes */
	public int 	flags; 			/* Extra flags of the stream, 0 for none */

	/**
	 * Fixed at 40 bytes, regardless of which fields this class keeps.
	 */
	public static int getHeaderSize()
	{
		return 40;
	}

	/**
	 * Uncompressed RGB (BI_RGB), the only kind the exporter hands on.
	 */
	public static int getDefaultCompression()
	{
		return 0;
	}

}
