package com.cysaza.bianjixingpad.core.bmp;

public class ColorProfile
{
	public int keyFrameInterval;

	public BmpInfoHeader header;

	public LongPair sourceRect;
	public LongPair targetRect;

	/**
	 * Time per frame in 100 ns units: 500,000 is 20 frames per second.
	 */
	public long frameDuration;


	/**
	 * sourceRect, targetRect and header are allocated here, so new profiles hold no nulls.
	 */
	public ColorProfile()
	{
		sourceRect = new LongPair();
		targetRect = new LongPair();
		header = new BmpInfoHeader();
	}

}
