/*
 * Tests that build .eep effect packages byte by byte and install them through
 * EffectFileLoader.loadEffect. That call returns 0 on success, -6 for a name already installed, -2
 * for a wrong signature and -5 for an unknown category or kind. writePackage masks most fields
 * with xor and stores counts and lengths bitwise inverted, little-endian. The first test then
 * reads the installed .eec and .eed files back by hand, through EditorUtil.loadEncodedBitmap and
 * through a ClipAdapter.
 */
package com.cysaza.bianjixingpad.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.EffectFileLoader;
import com.cysaza.bianjixingpad.core.EffectLoader;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.core.MediaInfo;
import com.cysaza.bianjixingpad.core.key.MaskBase;
import com.cysaza.bianjixingpad.core.key.MaskOffset;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.effects.ClipAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * An .eep effect package installs through EffectFileLoader into workPath (.eec image +
 * .eed data) and the app reads the .eec back; a bad signature is refused with -2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectPackageTest {

	/**
	 * Masks the first n bytes in place with -1, -2, -3 and so on, so a zero byte at index 0
	 * becomes 0xFF and at index 1 becomes 0xFE. The same call undoes it, and since only the low
	 * eight bits of k count, the pattern repeats every 256 bytes.
	 */
	private static void xor(byte[] b, int n) {
		for (int i = 0, k = -1; i < n; i++, k--)
			b[i] ^= k;
	}

	private static void putInt(ByteArrayOutputStream out, int v) {
		// Four bytes, low byte first.
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(), 0, 4);
	}

	private static void putXored(ByteArrayOutputStream out, byte[] data) {
		byte[] b = data.clone();
		xor(b, b.length);
		// The length is stored inverted: the 18 bytes of TestFrame in UTF-16LE go in as ~18, that
		// is -19.
		putInt(out, ~b.length);
		out.write(b, 0, b.length);
	}

	/** A 2x2 24-bit DIB: BITMAPINFOHEADER + 16 bytes of pixels. */
	private static byte[] dib() {
		// 56 bytes: a 40-byte header, then 16 pixel bytes filled from 0 upward in steps of 15.
		ByteBuffer bb = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(40).putInt(2).putInt(2).putShort((short) 1).putShort((short) 24).putInt(0).putInt(16)
				.putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int i = 0; i < 16; i++)
			bb.put((byte) (i * 15));
		return bb.array();
	}

	public static File writePackage(String signature, byte[] eed) throws Exception {
		// Category 1 and kind 1, the frame case the first test installs.
		return writePackage(signature, 1, 1, eed);
	}

	private static File writePackage(String signature, int category, int kind, byte[] eed) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The signature is padded with zero bytes, or cut, to 32 bytes, then masked whole.
		byte[] head = Arrays.copyOf(signature.getBytes("US-ASCII"), 32);
		xor(head, 32);
		out.write(head, 0, 32);
		putInt(out, ~1); // version
		putInt(out, ~category); // 1 image, 2 text
		putInt(out, ~kind); // image: 1 frame, 2 ani, 3 shape
		putXored(out, "TestFrame".getBytes("UTF-16LE"));
		putXored(out, "KDef_ImageFrame0040".getBytes("UTF-16LE"));
		byte[] dib = dib();
		// The image length is inverted, but the image itself goes in unmasked.
		putInt(out, ~dib.length);
		out.write(dib, 0, dib.length);
		putXored(out, new byte[4]); // index (unused)
		putInt(out, ~1); // one data entry
		byte[] entry = eed.clone();
		// Only the first 128 bytes of the data entry are masked, or all of them when it is
		// shorter.
		xor(entry, Math.min(128, entry.length));
		putInt(out, ~entry.length);
		out.write(entry, 0, entry.length);
		// createTempFile gives each call a distinct file name.
		File f = File.createTempFile("pkg", ".eep");
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(out.toByteArray());
		}
		return f;
	}

	/** Installed files would show in other tests' effect lists: remove them. */
	@After
	public void removeInstalledFiles() {
		new File(MediaFiles.workPath + "EffectClips/ImageEffect/FrameClips/frame1.eec").delete();
		new File(MediaFiles.workPath + "EffectData/ImageEffect/FrameData/frame1.eed").delete();
		new File(MediaFiles.workPath + "EffectClips/ImageEffect/ShapeClips/shape1.eec").delete();
		new File(MediaFiles.workPath + "EffectData/ImageEffect/ShapeData/shape1.eed").delete();
		new File(MediaFiles.workPath + "EffectClips/ImageEffect/ShapeClips/shape2.eec").delete();
		new File(MediaFiles.workPath + "EffectData/ImageEffect/ShapeData/shape2.eed").delete();
	}

	@Test
	public void installsFramePackageAndReadsItBackRefusesBadSignature() throws Exception {
		// The work folder and the effect folders must exist before anything is installed.
		new File(MediaFiles.workPath).mkdirs();
		MediaFiles.createDirectories();
		byte[] eed = new byte[200];
		// A varying pattern (i * 7), so the comparison below catches any byte masked or left
		// wrongly.
		for (int i = 0; i < eed.length; i++)
			eed[i] = (byte) (i * 7);

		MediaInfo info = new MediaInfo();
		// 0 means the package was installed under the name frame1.
		assertEquals(0, EffectFileLoader.loadEffect(writePackage(EffectFileLoader.signature, eed).getPath(), "frame1", info));
		File eec = new File(MediaFiles.workPath + "EffectClips/ImageEffect/FrameClips/frame1.eec");
		File data = new File(MediaFiles.workPath + "EffectData/ImageEffect/FrameData/frame1.eed");
		assertTrue(eec.exists() && data.exists());

		// The stored data keeps its first 128 bytes masked, as loadBitmapSampled expects.
		byte[] stored = Files.readAllBytes(data.toPath());
		// Masking again restores the written bytes, so equality shows the installer masked exactly
		// those 128 and no more.
		xor(stored, 128);
		assertArrayEquals(eed, stored);

		// The image body unmasks with MaskBase + MaskOffset into the BMP that was written.
		assertEquals(54, MaskBase.value() + MaskOffset.value());
		byte[] all = Files.readAllBytes(eec.toPath());
		// The image body starts 96 bytes into the .eec file.
		byte[] body = Arrays.copyOfRange(all, 96, all.length);
		xor(body, MaskBase.value() + MaskOffset.value());
		assertEquals('B', body[0]);
		assertEquals('M', body[1]);
		// After its first 14 bytes the unmasked body equals the DIB that writePackage stored.
		assertArrayEquals(dib(), Arrays.copyOfRange(body, 14, body.length));
		String[] name = new String[1];
		Bitmap[] image = new Bitmap[1];
		// loadEncodedBitmap fills the one-element arrays with the installed name and the decoded
		// image, 2 pixels wide like the DIB.
		assertTrue(EditorUtil.loadEncodedBitmap(eec.getPath(), name, image));
		assertEquals("frame1", name[0]);
		assertEquals(2, image[0].getWidth());

		// The editor then adds it to the frame library, where it shows with its thumbnail.
		ClipAdapter frames = new ClipAdapter(RuntimeEnvironment.getApplication(), 42);
		EffectLoader.addImageFrame(frames, "frame1");
		assertEquals(1, frames.getClipCount());
		Clip clip = (Clip) frames.clips.get(0);
		assertEquals(42, clip.clipType);
		assertEquals("frame1", clip.caption[0]);
		assertTrue(clip.isLoaded() && clip.frame.bitmap != null);

		// same name again: already installed
		assertEquals(-6, EffectFileLoader.loadEffect(writePackage(EffectFileLoader.signature, eed).getPath(), "frame1", new MediaInfo()));
		// A signature other than EffectFileLoader.signature is refused with -2 and writes no .eec.
		assertEquals(-2, EffectFileLoader.loadEffect(writePackage("Edistar-Effect-Supplementarz", eed).getPath(), "frame2", new MediaInfo()));
		assertTrue(!new File(MediaFiles.workPath + "EffectClips/ImageEffect/FrameClips/frame2.eec").exists());
	}

	@Test
	public void shapePackagesInstallAndUnknownKindsAreRefused() throws Exception {
		new File(MediaFiles.workPath).mkdirs();
		MediaFiles.createDirectories();
		byte[] eed = new byte[130];
		// Category 1 with kind 3 installs into ShapeClips.
		assertEquals(0, EffectFileLoader.loadEffect(writePackage(EffectFileLoader.signature, 1, 3, eed).getPath(), "shape1", new MediaInfo()));
		assertTrue(new File(MediaFiles.workPath + "EffectClips/ImageEffect/ShapeClips/shape1.eec").exists());
		// a data entry under 128 bytes installs too
		assertEquals(0, EffectFileLoader.loadEffect(writePackage(EffectFileLoader.signature, 1, 3, new byte[100]).getPath(), "shape2", new MediaInfo()));
		// Kind 9 under category 1, and category 3, are both refused with -5.
		assertEquals(-5, EffectFileLoader.loadEffect(writePackage(EffectFileLoader.signature, 1, 9, eed).getPath(), "odd1", new MediaInfo()));
		assertEquals(-5, EffectFileLoader.loadEffect(writePackage(EffectFileLoader.signature, 3, 1, eed).getPath(), "odd2", new MediaInfo()));
	}
}
