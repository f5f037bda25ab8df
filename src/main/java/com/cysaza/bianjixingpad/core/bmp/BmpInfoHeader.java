package com.cysaza.bianjixingpad.core.bmp;

public class BmpInfoHeader
{
	public int 	size; 				/* Header size in bytes */
	public int 	width, height; 		/* Width and height of image */
	public short 	planes; 			/* Number of colour planes */
	public short 	bitCount; 			/* Bits per pixel */
	public int 	compression; 		/* Compression type */
	public int 	imageSize; 		/* Image size in bytes */

	/**
	 * Fixed at 40 bytes, regardless of which fields this class keeps.
	 */
	public static int getHeaderSize()
	{
		return 40;
	}

}
