package com.cysaza.bianjixingpad.core.bmp;

public class ColorProfile
{
	public int format;

	public BmpInfoHeader info;

	public LongPair start;
	public LongPair end;

	public long size;


	/**
	 * start, end and info are allocated here, so new profiles hold no nulls.
	 */
	public ColorProfile()
	{
		start = new LongPair();
		end = new LongPair();
		info = new BmpInfoHeader();
	}

}
