/*
 * Finds a font file's name table and returns the family name chosen from it. readFamilyName opens
 * the file and walks the table directory after its header until a record tagged "name" turns up.
 * It then seeks to that table and hands the reader to FontNameTable, which parses the table and
 * picks the name for the configured language id. The reader is closed on every path, and null
 * comes back when no name table is found.
 */
package com.cysaza.bianjixingpad.ui.fontname;

import java.io.File;
import java.io.IOException;

public class FontNameReader
{
	private int languageId;

	public FontNameReader()
	{
		this.languageId = 1033;
	}

	public FontNameReader(int languageId)
	{
		this.languageId = languageId;
	}

	private FontNameTable findNameTable(BinaryReader reader) throws IOException
	{
		int tables = 0;

		FontNameTable tbl = null;

		// Skips four leading bytes, reads the table count, then skips six more bytes to reach the
		// first 16-byte record.
		reader.skipBytes(4);
		tables = reader.readUInt16();
		reader.skipBytes(6);

		// Stops at the first name table, so later records are never read.
		for (int n = 0; n < tables; n++)
		{
			tbl = readTableRecord(reader);

			if (tbl != null)
				break;
		}

		if (tbl != null)
		{
			reader.seek(tbl.getStorageOffset());
			tbl.readNames(reader);
		}

		return tbl;

	}

	private FontNameTable readTableRecord(BinaryReader reader) throws IOException
	{

		String tag = null;

		FontNameTable tbl = null;

		// Each record is 16 bytes: a 4-byte tag followed by three 32-bit values. For other tags
		// those 12 bytes are skipped, so the reader lands on the next record.
		tag = reader.readString(4);
		
		if(tag.equals("name"))
		{
			tbl = new FontNameTable(this.languageId);
			tbl.setTableTag(tag);
			tbl.setChecksum(reader.readUInt32());
			tbl.setStorageOffset(reader.readUInt32());
			tbl.setLength(reader.readUInt32());
		}
		else
		{
			reader.skipBytes(12);
		}

		return tbl;
	}

	public String readFamilyName(File file) throws IOException
	{

		BinaryReader reader = new BinaryReader(file, "r");

		try
		{
			FontNameTable tbl = findNameTable(reader);

			if (tbl == null)
				return null;
			else
				return tbl.getFamilyName();
		}
		finally
		{
			reader.close();
		}
	}
}
