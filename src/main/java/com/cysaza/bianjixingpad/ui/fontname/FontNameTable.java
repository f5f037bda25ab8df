/*
 * Holds one name table and parses its records to pick a family name. After the directory fields
 * are set, readNames must be called with the reader at the table start. It keeps records with name
 * id 1 or 4, sorts them by language and then name id, decodes their strings, picks one by
 * language, and drops the record list. getFamilyName returns null until readNames has run.
 */
package com.cysaza.bianjixingpad.ui.fontname;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FontNameTable {
	private String tableTag;
	private long storageOffset;
	private long checksum;
	private long length;
	private String familyName;
	private List records;
	private Comparator comparator;
	private int languageId;

	public FontNameTable(int languageId)
	{
		records = new ArrayList();
		familyName = null;
		comparator = new NameRecordComparator(this);
		this.languageId = languageId;
	}

	public long getStorageOffset()
	{
		return storageOffset;
	}

	public void setChecksum(long checksum)
	{
		this.checksum = checksum;
	}
	
	public void readNames(BinaryReader reader) throws IOException
	{
		int count = 0;
		String charsetName = null;

		// Skips two bytes, reads the record count, then skips two more, leaving the reader on the
		// first 12-byte record.
		reader.skipBytes(2);
		count = reader.readUInt16();

		reader.skipBytes(2);

		for (int n = 0; n < count; n++)
		{
			NameRecord rec = new NameRecord();

			rec.read(reader);

			if ((rec.nameId() == 1) || (rec.nameId() == 4))
			{
				records.add(rec);
			}
		}

		Collections.sort(records, comparator);

		for (Iterator it = records.iterator(); it.hasNext();)
		{
			NameRecord rec = (NameRecord) it.next();

			// the string storage follows the 6-byte header and the 12-byte name records
			reader.seek(getStorageOffset() + (3 * 2) + (count * 12) + rec.offset());
			// ISO-8859-1 is the default. Platforms 0 and 3 switch to UTF-16, and platform 2 to
			// US-ASCII or UTF-16BE by encoding id; anything else keeps the default.
			charsetName = "ISO-8859-1";
			
			if (rec.platformId() == 0)
			{
				charsetName = "UTF-16";
			}
			else if (rec.platformId() == 2)
			{
				
				if (rec.encodingId() == 0)
				{
					charsetName = "US-ASCII";
				}
				else if (rec.encodingId() == 1)
				{
					charsetName = "UTF-16BE";
				}

			}
			else if (rec.platformId() == 3)
			{
				charsetName = "UTF-16";
			}

			byte[] srcBuf = reader.readBytes(rec.length());
			String tmpStr = null;
			
			// For encoding id 5, only the odd-indexed bytes are kept and decoded as MS949, so a
			// 6-byte buffer yields 3 bytes.
			if(rec.encodingId() == 5)
			{
				byte[] tmpBuf = new byte[srcBuf.length / 2];
				int index = 0;
				
				for(int nIndex = 0; nIndex < srcBuf.length; nIndex++)
				{
					if(nIndex % 2 == 1)
					{
						tmpBuf[index] = srcBuf[nIndex];
						index++;
					}
				}
				
				tmpStr = new String(tmpBuf, "MS949");
			}
			else
			{
				tmpStr = new String(srcBuf, charsetName);
			}
			
			rec.setText(tmpStr);
		}

		// Records are in ascending language order, so the walk can stop early. Each record with
		// language 0, 1033 or the configured id overwrites the pick, so the last such record
		// before the stop wins. When prefer is false, the walk stops past the configured id. When
		// prefer is true, it stops past 1033, or past the configured id once a name is held.
		boolean prefer = (languageId > 0) && (languageId < 1033);

		for (Iterator it = records.iterator(); it.hasNext();)
		{
			NameRecord rec = (NameRecord) it.next();

			if (prefer ? (((familyName != null) && (rec.languageId() > languageId)) || (rec.languageId() > 1033)) : (rec.languageId() > languageId))
			{
				break;
			}

			if ((rec.languageId() != 0) && (rec.languageId() != 1033) && (rec.languageId() != languageId))
			{
			}
			else
			{
				familyName = rec.text();
			}
		}

		// Falls back to the first sorted record when none matched.
		if ((familyName == null) && (records.size() > 0))
		{
			familyName = ((NameRecord) records.get(0)).text();
		}

		records.clear();
		// The list is dropped here, so readNames can run only once per table.
		records = null;
	}

	public void setTableTag(String tableTag)
	{
		this.tableTag = tableTag;
	}

	public String getFamilyName()
	{
		return familyName;
	}

	public void setLength(long storageLength)
	{
		this.length = storageLength;
	}

	public void setStorageOffset(long storageOffset)
	{
		this.storageOffset = storageOffset;
	}

}
