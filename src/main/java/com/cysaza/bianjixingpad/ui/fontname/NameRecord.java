package com.cysaza.bianjixingpad.ui.fontname;

import java.io.IOException;

/**
 * One record of a TrueType 'name' table: six big-endian uint16 fields, then (once read from the
 * string storage) the decoded text.
 */
class NameRecord
{
	private int platformId;
	private int encodingId;
	private int languageId;
	private int nameId;
	private int length;
	private int offset;
	private String text;

	/**
	 * Reads the 12-byte record at the reader's position, in file order platform ID, encoding ID,
	 * language ID, name ID, string length and string offset (from the start of the storage).
	 */
	public void read(BinaryReader reader) throws IOException
	{
		platformId = reader.readUInt16();
		encodingId = reader.readUInt16();
		languageId = reader.readUInt16();
		nameId = reader.readUInt16();
		length = reader.readUInt16();
		offset = reader.readUInt16();
	}

	public int platformId()
	{
		return platformId;
	}

	public int encodingId()
	{
		return encodingId;
	}

	public int languageId()
	{
		return languageId;
	}

	public int nameId()
	{
		return nameId;
	}

	public int length()
	{
		return length;
	}

	public int offset()
	{
		return offset;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String text()
	{
		return text;
	}
}
