/*
 * Mutable pair of long width and height, both zero until assigned.
 */
package com.cysaza.bianjixingpad.core.bmp;

public class LongPair
{
	public long width;
	public long height;
}
