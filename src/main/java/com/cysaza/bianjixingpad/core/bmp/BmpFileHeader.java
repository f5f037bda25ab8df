package com.cysaza.bianjixingpad.core.bmp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BmpFileHeader
{
	public short 	type; 				/* Magic identifier */
	public int 	fileSize; 			/* File size in bytes */
	public short 	reserved; /* Not used */
	public int 	dataOffset; 		/* Offset to image data in bytes from beginning of file */

	public static int getHeaderSize(){ return 14; }

	public byte[] toBytes()
	{
		ByteBuffer buf = ByteBuffer.allocate(getHeaderSize());
		buf.order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian, 2+4+2+2+4 = 14 bytes. reserved fills both 16-bit reserved words.
		return buf.putShort(type).putInt(fileSize).putShort(reserved).putShort(reserved).putInt(dataOffset).array();
	}
}
