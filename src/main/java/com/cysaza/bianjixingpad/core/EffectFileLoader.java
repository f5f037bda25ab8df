/*
 * Unpacks one effect package file into the work directory. loadEffect unmasks a 32-byte header,
 * checks its signature and a version of 1, and reads the effect type into info.width and
 * info.height. It then reads a clip name and a UTF-16LE full path, and passes the same open stream
 * to readBitmapEntry and then to readFrameEntries, so the read order must match the file layout.
 * The type pair picks the output folders: the bitmap becomes one .eec clip and each frame entry
 * becomes one .eed file. Results are 0 on success, -1 for a missing file or a read or write error,
 * -2 for a bad signature, -4 for a wrong version, -5 for an unknown type and -6 for an existing
 * clip.
 */
package com.cysaza.bianjixingpad.core;

import android.annotation.SuppressLint;

import com.cysaza.bianjixingpad.core.bmp.BmpFileHeader;
import com.cysaza.bianjixingpad.core.bmp.BmpInfoHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

@SuppressLint("DefaultLocale")
public class EffectFileLoader {

	public static int headerSize = 32;
	public static String signature = "Edistar-Effect-Supplementary";
	
	public static int blockSize = 32;
	
	public static int notFound = -1;
	public static int unset = -1;

	/**
	 * Checks every length read from the file before it sizes an array. A negative value, a value
	 * above max, or a value longer than what is left between the channel position and the file
	 * size throws IOException, which callers turn into notFound; for example, 600 with max 510
	 * fails.
	 */
	private static int checkLength(FileInputStream fis, int length, int max) throws IOException {
		long remaining = fis.getChannel().size() - fis.getChannel().position();
		if (length < 0 || length > max || length > remaining) {
			throw new IOException("Invalid length: " + length);
		}
		return length;
	}

	/**
	 * Reads an index table of at most 510 bytes, then a count of named entries. Each name has its
	 * first 128 bytes unmasked and is written out with its position as the index, stopping at the
	 * first nonzero write result. A negative count writes nothing and returns 0.
	 */
	private static int readFrameEntries(FileInputStream fis, MediaInfo info, String dirName) {
		int result = 0;
		byte[] indexes = new byte[255 * 2];
		byte[] temp = new byte[4];
		try {
			fis.read(temp);
			// Stored integers are the bitwise complement of a little-endian int, so ~ restores
			// them.
			int indexEntryLength = checkLength(fis, ~ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt(), indexes.length);
			fis.read(indexes, 0, indexEntryLength);
			// k walks down from -1, so byte 0 is XORed with 0xFF, byte 1 with 0xFE, and so on.
			for (int i = 0, k = -1; i < indexEntryLength; i++, k--) {
				indexes[i] = (byte) (indexes[i] ^ k);
			}
			
			fis.read(temp);
			int count = ~ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			for (int i = 0; i < count; i++) {
				fis.read(temp);
				int nameLen = checkLength(fis, ~ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt(), Integer.MAX_VALUE);
				byte[] name = new byte[nameLen];
				fis.read(name, 0, nameLen);
				for (int j = 0, k = -1; j < Math.min(128, nameLen); j++, k--) {
					name[j] = (byte) (name[j] ^ k);
				}
				
				result = writeEffectData(dirName, i, name, nameLen, info);
				if (result != 0) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = notFound;
		}
		
		return result;
	}
	
	/**
	 * Rebuilds a standalone BMP by prefixing the stored image bytes with a newly built file
	 * header; its data offset assumes the stored bytes begin with the info header.
	 */
	private static int readBitmapEntry(FileInputStream fis, MediaInfo info, String dirName, byte[] fullPathChars) {
		int result = 0;
		BmpFileHeader bitmapHeader = new BmpFileHeader();
		byte[] temp = new byte[4];
		
		try {
			fis.read(temp);
			// Capping at Integer.MAX_VALUE minus the file header size keeps the header-plus-data
			// sums below from overflowing.
			int imageDataSize = checkLength(fis, ~ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt(), Integer.MAX_VALUE - BmpFileHeader.getHeaderSize());
			byte[] imageData = new byte[imageDataSize];
			// 0x4d42 is the BMP "BM" signature read as a little-endian short.
			bitmapHeader.type = 0x4d42;
			bitmapHeader.fileSize = BmpFileHeader.getHeaderSize() + imageDataSize;
			bitmapHeader.dataOffset = BmpFileHeader.getHeaderSize() + BmpInfoHeader.getHeaderSize();
			fis.read(imageData, 0, imageDataSize);
			
			byte[] bitmapImageData = new byte[BmpFileHeader.getHeaderSize() + imageDataSize];
			System.arraycopy(bitmapHeader.toBytes(), 0, bitmapImageData, 0, BmpFileHeader.getHeaderSize());
			System.arraycopy(imageData, 0, bitmapImageData, BmpFileHeader.getHeaderSize(), imageDataSize);
			
			result = writeEffectClip(dirName, new String(fullPathChars, 0, fullPathChars.length, "UTF-16LE"), bitmapImageData, imageDataSize + BmpFileHeader.getHeaderSize(), info);
		} catch (IOException e) {
			e.printStackTrace();
			result = notFound;
		}
		
		return result;
	}
	
	/**
	 * Maps the type pair to a data folder. AniData (1,2) and BalloonData (2,3) get a per-clip
	 * subfolder and a numbered file name, and the other types write a single <name>.eed. Returns
	 * -5 for an unknown pair and -1 if writing fails.
	 */
	private static int writeEffectData(String tempClipDirName, int index, byte[] name, int len, MediaInfo info) {
		int result = -5;
		String outputPath = null;
		
		if (info.width == 1) {
			if (info.height == 1) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectData/ImageEffect/FrameData");
			} else if (info.height == 2) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectData/ImageEffect/AniData");
				outputPath += "/";
				outputPath += tempClipDirName;
				File dir = new File(outputPath);
				// mkdir creates only the last level and its result is not checked, so AniData must
				// already exist.
				dir.mkdir();
			} else if (info.height == 3) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectData/ImageEffect/ShapeData");
			} else {
				return result;
			}
		} else if (info.width == 2) {
			if (info.height == 2) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectData/TextEffect/NewsData");
			} else if (info.height == 3) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectData/TextEffect/BalloonData");
				outputPath += "/";
				outputPath += tempClipDirName;
				File dir = new File(outputPath);
				dir.mkdir();
			} else if (info.height == 4) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectData/TextEffect/ActionData");
			} else {
				return result;
			}
		} else {
			return result;
		}
		
		if (info.width == 1 && info.height == 2) {
			// %03d pads the index to three digits, so entry 7 becomes <name>_007.eed; the
			// BalloonData form uses %01d and gives <name>_7.eed.
			outputPath = String.format("%s/%s_%03d.eed", outputPath, tempClipDirName, index);
		} else if (info.width == 2 && info.height == 3) {
			outputPath = String.format("%s/%s_%01d.eed", outputPath, tempClipDirName, index);
		} else {
			outputPath = String.format("%s/%s.eed", outputPath, tempClipDirName);
		}
		
		FileOutputStream fos = null;
		result = -1;
		try {
			fos = new FileOutputStream(outputPath);
			
			// The name bytes were unmasked over this same 128-byte span when read; they pass
			// through EditorUtil.xorBytes over that span before being written.
			EditorUtil.xorBytes(name, Math.min(128, len));
			fos.write(name, 0, len);
	
			if (fos != null) {
				fos.close();
			}
			
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try { fos.close(); } catch (IOException ce) { }
			}
		}
		
		return result;
	}
	
	public static int loadEffect(String eepPath, String tempClipDirName, MediaInfo info) {
		int result = notFound;
		FileInputStream fis = null;
		byte[] temp = new byte[headerSize];
		
		File file = new File(eepPath);
		if (!file.exists()) return result;
		
		try {
			fis = new FileInputStream(eepPath);
			
			fis.read(temp, 0, headerSize);
			
			for (int i = 0, k = -1; i < headerSize; i++, k--) {
				temp[i] = (byte) (temp[i] ^ k);
			}
	
			// Only the first signature.length() bytes of the 32-byte header are compared, each
			// byte widened to a char.
			CharBuffer sb = CharBuffer.allocate(signature.length());
			for (int i = 0; i < signature.length(); i++) {
				sb.put((char) temp[i]);
			}
			
			String tempStr = String.valueOf(sb.array());
			if (!tempStr.equals(signature)) {
				fis.close(); fis = null;
				return -2;
			}
			
    		byte[] valueTemp = new byte[4];
			fis.read(valueTemp);
			int version = ~ByteBuffer.wrap(valueTemp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (version != 1) {
				fis.close(); fis = null;
				return -4;
			}
			
			fis.read(valueTemp);
			info.width = ByteBuffer.wrap(valueTemp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			// XOR with 0xffffffff is the same complement that ~ gives elsewhere.
			info.width = info.width ^ 0xffffffff;
			
			fis.read(valueTemp);
			info.height = ByteBuffer.wrap(valueTemp).order(ByteOrder.LITTLE_ENDIAN).getInt();
			info.height = info.height ^ 0xffffffff;
			
			fis.read(valueTemp);
			int clipNameSize = checkLength(fis, ~ByteBuffer.wrap(valueTemp).order(ByteOrder.LITTLE_ENDIAN).getInt(), Integer.MAX_VALUE);
			byte[] clipNameBytes = new byte[clipNameSize];
			fis.read(clipNameBytes, 0, clipNameSize);
			for (int i = 0, k = -1; i < clipNameSize; i++, k--) {
				clipNameBytes[i] = (byte) (clipNameBytes[i] ^ k);
			}
			
			fis.read(valueTemp);
			int fullPathSize = checkLength(fis, ~ByteBuffer.wrap(valueTemp).order(ByteOrder.LITTLE_ENDIAN).getInt(), Integer.MAX_VALUE);
			byte[] fullPathChars = new byte[fullPathSize];
			fis.read(fullPathChars, 0, fullPathSize);
			for (int i = 0, k = -1; i < fullPathSize; i++, k--) {
				fullPathChars[i] = (byte) (fullPathChars[i] ^ k);
			}
			
			// The bitmap entry must be consumed before the frame entries because both read one
			// after the other from fis.
			result = readBitmapEntry(fis, info, tempClipDirName, fullPathChars);
			if (result == 0) {
				result = readFrameEntries(fis, info, tempClipDirName);
				if (result == 0) {
					result = 0;
					fis.close(); fis = null;
				} else {
					fis.close(); fis = null;
					return result;
				}
			} else {
				fis.close(); fis = null;
				return result;
			}
		} catch (Exception e) {
			if (fis != null) {
				try { fis.close(); } catch (IOException ce) { }
			}
			return notFound;
		}
		
		return result;
	}
	
	/**
	 * Writes the rebuilt BMP as <name>.eec under the clip folder for the type pair. It returns -6
	 * if that file already exists, so an installed clip is not overwritten, and on success it
	 * records the clip name in info.path.
	 */
	private static int writeEffectClip(String tempClipDirName, String fullPath, byte[] imageData, int imageDataSize, MediaInfo info) {
		int result = -5;
		String outputPath = null;
		EffectHeader header = new EffectHeader();
		
		if (info.width == 1) {
			if (info.height == 1) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectClips/ImageEffect/FrameClips");
			} else if (info.height == 2) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectClips/ImageEffect/AniClips");
			} else if (info.height == 3) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectClips/ImageEffect/ShapeClips");
			} else {
				return result;
			}
		} else if (info.width == 2) {
			if (info.height == 2) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectClips/TextEffect/NewsClips");
			} else if (info.height == 3) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectClips/TextEffect/BalloonClips");
			} else if (info.height == 4) {
				outputPath = String.format("%s%s", MediaFiles.workPath, "EffectClips/TextEffect/ActionClips");
			} else {
				return result;
			}
		} else {
			return result;
		}
		
		outputPath = String.format("%s/%s.eec", outputPath, tempClipDirName);
		
		File file = new File(outputPath);
		if (file.exists()) {
			return -6;
		}
		
		FileOutputStream fos = null;
		result = -1;
		try {
			fos = new FileOutputStream(outputPath);
			
			header.magic[0] = 'E';
			header.magic[1] = 'E';
			header.magic[2] = 'C';
			header.version = 1;
			// nameLength is stored in bytes, two per UTF-16 char; a full path longer than the
			// 32-char name array makes arraycopy throw, which ends in -1.
			header.headerSize = header.getHeaderSize();
			header.nameLength = fullPath.toCharArray().length * 2;
			System.arraycopy(fullPath.toCharArray(), 0, header.name, 0, fullPath.toCharArray().length);
			byte[] headerData = header.toBytes();
			EditorUtil.xorBytes(headerData, header.getHeaderSize());
			fos.write(headerData, 0, header.getHeaderSize());
			
			// Only the BMP file and info header span of imageData is passed to xorBytes, and
			// imageData is changed in place.
			EditorUtil.xorBytes(imageData, BmpFileHeader.getHeaderSize() + BmpInfoHeader.getHeaderSize());
			fos.write(imageData, 0, imageDataSize);

			if (fos != null) {
				fos.close();
			}
			
			info.path = tempClipDirName;
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try { fos.close(); } catch (IOException ce) { }
				// A partly written clip is deleted so that a retry is not stopped by the -6 check.
				file.delete();
			}
		}
		
		return result;
	}
		
}
