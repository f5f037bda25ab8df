/*
 * Computes MD5 digests of a whole file or of a byte prefix and returns them as 32 lower-case hex
 * digits.
 */
package com.cysaza.bianjixingpad.share.oauth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class FileHasher {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] digest) {
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The mask drops the sign extension of >>. For byte 0xA5 (-91), -91 >> 4 gives -6, and
			// & 0x0f turns that into 10, or 'a'. The low nibble is 5, so the pair is "a5".
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md = md5();
		InputStream in = new FileInputStream(file);
		try {
			// The file is digested in 64 KiB chunks instead of being read into memory whole.
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(md.digest());
	}

	/** MD5 of the first len bytes of data. */
	public static String getHashString(byte[] data, int len) {
		MessageDigest md = md5();
		// len must be between 0 and data.length, or update throws.
		md.update(data, 0, len);
		return toHex(md.digest());
	}
}
