/*
 * Writes a minimal TrueType file holding only a name table and checks which family name
 * FontNameReader returns. The default constructor yields the 1033 record and the constructor given
 * 2052 yields the Chinese one. In both cases the style record with name id 2 is passed over.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;

import com.cysaza.bianjixingpad.ui.fontname.FontNameReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FontNameReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void picksTheNameOfTheRequestedLanguage() throws Exception {
		// family names (name id 1) in English and Chinese, plus a style name (id 2) that is skipped
		File font = writeFont(new int[][] { { 1033, 2 }, { 1033, 1 }, { 2052, 1 } },
				new String[] { "Regular", "Test Sans", "\u6d4b\u8bd5\u9ed1\u4f53" });
		assertEquals("Test Sans", new FontNameReader().readFamilyName(font));
		assertEquals("\u6d4b\u8bd5\u9ed1\u4f53", new FontNameReader(2052).readFamilyName(font));
	}

	/** a font file holding only a 'name' table with Windows Unicode (3, 1) records */
	private File writeFont(int[][] langAndNameIds, String[] texts) throws Exception {
		// Record strings go into a separate buffer so each record can state its offset into that
		// buffer while the records are being written. The buffer is appended after the last
		// record.
		ByteArrayOutputStream storage = new ByteArrayOutputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Offset table: version 0x00010000, one table, then three search fields. A 16-byte table
		// record for "name" follows, with checksum 0, offset 28 (12 header bytes plus 16 record
		// bytes) and a length field of 0.
		out.writeInt(0x00010000);
		out.writeShort(1);
		out.writeShort(16);
		out.writeShort(0);
		out.writeShort(0);
		out.writeBytes("name");
		out.writeInt(0);
		out.writeInt(28);
		out.writeInt(0);
		// Name table header: format 0, the record count, and the storage offset 6 + 12 per record,
		// which is 42 for the three records here.
		out.writeShort(0);
		out.writeShort(texts.length);
		out.writeShort(6 + 12 * texts.length);
		for (int i = 0; i < texts.length; i++) {
			// Each 12-byte record holds platform 3, encoding 1, language, name id, byte length and
			// storage offset. The text is UTF-16BE, so "Test Sans" takes 18 bytes.
			byte[] text = texts[i].getBytes("UTF-16BE");
			out.writeShort(3);
			out.writeShort(1);
			out.writeShort(langAndNameIds[i][0]);
			out.writeShort(langAndNameIds[i][1]);
			out.writeShort(text.length);
			out.writeShort(storage.size());
			storage.write(text);
		}
		storage.writeTo(out);
		File file = folder.newFile("Test.ttf");
		FileOutputStream fos = new FileOutputStream(file);
		bytes.writeTo(fos);
		fos.close();
		return file;
	}
}
