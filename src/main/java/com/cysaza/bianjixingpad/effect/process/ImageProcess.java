/*
 * Static wrappers that run native image filters (Gaussian blur, averaging, grayscale) directly on
 * an Android Bitmap, taking the dimensions from a BmpImage.
 */
package com.cysaza.bianjixingpad.effect.process;

import android.graphics.Bitmap;

import com.cysaza.bianjixingpad.core.bmp.BmpImage;

public class ImageProcess {
	public static native int nativeGaussianBlur(Bitmap src, int scret, int degree, float index);

	public static native int nativeGenerateAverage(Bitmap src, int scret, int degree, int index);

	public static native int nativeGrayScaleImage(Bitmap src, int scret, int degree);

	public static void gaussianBlur(Bitmap src, BmpImage bitmap, float index) {
		int width = bitmap.width;
		// The BmpImage width and height go into the native parameters named scret and degree, and
		// the native return code is discarded.
		nativeGaussianBlur(src, width, bitmap.height, index);
	}

	public static void generateAverage(Bitmap src, BmpImage bitmap, int flag) {
		int width = bitmap.width;
		nativeGenerateAverage(src, width, bitmap.height, flag);
	}

	public static void grayScale(Bitmap src, BmpImage bitmap) {
		int width = bitmap.width;
		nativeGrayScaleImage(src, width, bitmap.height);
	}
}
