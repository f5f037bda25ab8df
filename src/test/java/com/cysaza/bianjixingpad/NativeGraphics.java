package com.cysaza.bianjixingpad;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** JUnit category of the tests drawn with Robolectric's NATIVE graphics; they run in a JVM of their own (pom.xml). */
public interface NativeGraphics {
	/**
	 * Robolectric's native runtime looks up its java.nio classes once, at the first pixel copy through
	 * a buffer. In some full runs that lookup failed and aborted the JVM ("JniConstants: Class not
	 * found: java/nio/FloatBuffer"), so each test makes that first copy on the main thread before it
	 * starts the app and its threads.
	 */
	static void copyPixelsOnce() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}
}
