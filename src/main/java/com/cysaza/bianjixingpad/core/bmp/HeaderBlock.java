package com.cysaza.bianjixingpad.core.bmp;

/**
 * Plain holder. width, height and offset are signed 16-bit values.
 */
public class HeaderBlock
{
	public short type;
	public int size;
	public int depth;
	public short width;
	public short height;
	public short offset;
}
