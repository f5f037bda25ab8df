/*
 * Holds the 96-byte header of .eec clip files: 4 magic bytes, a little-endian version and header
 * size, 20 reserved bytes, and a 64-byte name of 32 UTF-16LE chars. toBytes writes that layout and
 * readFrom parses it back.
 */
package com.cysaza.bianjixingpad.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EffectHeader {
	public byte[] magic = new byte[4];	// 4
	public int version;	// 4
	public int headerSize;	// 4
	public byte[] reserved = new byte[20];	// 20
	public int nameLength = 0;
	public char[] name = new char[32];	// 32
	
	public static int getHeaderSize() {
		return 96;
	}
	
	public void readFrom(byte[] buffer) {
		if (buffer == null) return;
		
		for (int i = 0; i < 4; i++) {
			magic[i] = buffer[i];
		}
		
		// little-endian ints, as written by toBytes()
		version = (buffer[4] & 0xff) + ((buffer[5] & 0xff) << 8) + ((buffer[6] & 0xff) << 16) + ((buffer[7] & 0xff) << 24);
		headerSize = (buffer[8] & 0xff) + ((buffer[9] & 0xff) << 8) + ((buffer[10] & 0xff) << 16) + ((buffer[11] & 0xff) << 24);
		
		// read reserved [20]
		for (int i = 12; i < 32; i++) {
			reserved[i - 12] = buffer[i];
		}
		
		// nameLength takes the char index of the first NUL only while it is still 0, so a second
		// read into the same object keeps the first value; buffer must hold at least 96 bytes.
		for (int i = 0, k = 32; k < 96; i++, k += 2) {
			if (nameLength == 0 && (((char) buffer[k]) + ((char) buffer[k + 1] << 8)) == (char) '\0') {
				nameLength = i;
			}
			name[i] = (char) (((char) buffer[k] & 0xff) + (((char) buffer[k + 1] & 0xff) << 8));
		}
	}
	
	public byte[] toBytes() {
		ByteBuffer buffer = ByteBuffer.allocate(getHeaderSize());
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		buffer.put(magic).putInt(version).putInt(headerSize).put(reserved);
		// nameLength counts bytes, so nameLength 10 writes 5 chars and pads the remaining 27 with
		// zero chars.
		for (int i = 0; i < (nameLength / 2); i++) {
			buffer.putChar(name[i]);
		}
		for (int i = (nameLength / 2); i < 32; i++) {
			buffer.putChar('\0');
		}
					
		return buffer.array();
	}
}
