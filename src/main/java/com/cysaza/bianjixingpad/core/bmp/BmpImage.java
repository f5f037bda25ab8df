/*
 * Holds the geometry of an uncompressed bitmap; only the three-argument constructor derives the
 * byte counts.
 */
package com.cysaza.bianjixingpad.core.bmp;

public class BmpImage
{
	public int bitsPerPixel;
	public int bytesPerPixel;
	public int rowSize;
	public int imageSize; // imageSize = rowSize*height
	public int width, height;

	public BmpImage()
	{
		bitsPerPixel = 0;
		width = height = 0;
	}

	public BmpImage(int w, int h, int bpp)
	{
		bitsPerPixel = bpp;
		width = w;
		height = h;
		bytesPerPixel = bpp >> 3;
		// Rows pad to a multiple of 4 bytes: 24 bpp at width 5 gives (120+31)/32*4 = 16 bytes.
		rowSize = (bpp * w + 31) / 32 * 4;
		imageSize = rowSize * height;
	}

};
