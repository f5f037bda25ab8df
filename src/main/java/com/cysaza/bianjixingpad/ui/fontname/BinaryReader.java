/*
 * Wraps a RandomAccessFile for sequential big-endian reads of fixed-width integers, byte blocks
 * and strings, with seek and skip for jumping between offsets.
 */
package com.cysaza.bianjixingpad.ui.fontname;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BinaryReader
{
	private RandomAccessFile file = null;

	public BinaryReader(File path, String mode) throws FileNotFoundException
	{
		file = new RandomAccessFile(path, mode);
	}

	public long readUInt32() throws IOException
	{
		// Combines four single bytes, most significant first; bytes 00 00 01 0C give 268.
		long b1 = readByte();
		long b2 = readByte();
		long b3 = readByte();
		long b4 = readByte();
		if (b4 < 0)
			throw new EOFException();
		return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
	}

	public String readString(int count) throws IOException
	{
		// ISO-8859-1 maps each byte to one char, so a 4-byte tag becomes a 4-char string.
		return readString(count, "ISO-8859-1");
	}

	public String readString(int count, String charsetName) throws IOException
	{
		byte[] buff =  readBytes(count);
		return new String(buff, charsetName);
	}

	public void seek(long offset) throws IOException
	{
		file.seek(offset);
	}

	public int readUInt16() throws IOException
	{
		return file.readUnsignedShort();
	}
	
	public byte[] readBytes(int count) throws IOException
	{
		byte[] retValue = new byte[count];
		// readFully throws EOFException if fewer than count bytes remain.
		file.readFully(retValue);
		return retValue;
	}
	
	public int readByte() throws IOException
	{
		// Returns -1 at end of file, which readUInt32 checks on its last byte.
		return file.read();
	}
	
	public int skipBytes(int count) throws IOException
	{
		return file.skipBytes(count);
	}
	
	public void close() throws IOException
	{
		file.close();
		// After close, any further call fails because the file field is null.
		file = null;
	}
}
