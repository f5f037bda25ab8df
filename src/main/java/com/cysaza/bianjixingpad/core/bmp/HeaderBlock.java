package com.cysaza.bianjixingpad.core.bmp;

/**
 * Plain holder laid out as a WAVEFORMATEX. channels, blockAlign, bitsPerSample and extraSize are
 * signed 16-bit values.
 */
public class HeaderBlock
{
	public short type;
	public short channels;
	public int sampleRate;
	public int byteRate;
	public short blockAlign;
	public short bitsPerSample;
	public short extraSize;
}
