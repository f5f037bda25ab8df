/*
 * Static helpers that create, decode, scale, draw, save and release Android bitmaps. A path
 * starting with MediaFiles.qditorPath is opened through the app's AssetManager, while other paths
 * are decoded from the file system with a sample size chosen from their bounds. The create, crop
 * and scale helpers pass their result through copyIfSame, so the caller never gets back the source
 * object.
 */
package com.cysaza.bianjixingpad.core;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cysaza.bianjixingpad.QditorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap操作
 *
 */
public class BitmapUtils {	
	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}
	
	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}
	
	public static Bitmap copyBitmap(Bitmap bitmap) {
		Bitmap result = Bitmap.createBitmap(bitmap);
		return copyIfSame(result, bitmap);
	}
	
	public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, Matrix m, boolean filter) {
		Bitmap result = Bitmap.createBitmap(bitmap, x, y, width, height, m, filter);
		return copyIfSame(result, bitmap);
	}
	
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, filter);
		return copyIfSame(result, bitmap);
	}	
	
	public static Bitmap loadBitmap(String path) {
		return loadBitmapSampled(path, 1);
	}
	
	/**
	 * sampleSize only applies to assets; a file path goes to decodeScaledFile capped at 1280
	 * pixels on its longer side. Any failure opening or decoding an asset yields null.
	 */
	public static Bitmap loadBitmapSampled(String path, int sampleSize) {
		Bitmap result = null;
		
		boolean isAsset = (path.indexOf(MediaFiles.qditorPath) == 0);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		opts.inPurgeable = true;
		
		if (isAsset) {
			AssetManager assetManager = QditorActivity.appContext.getAssets();
			InputStream is = null;
			try {
				is = assetManager.open(path, AssetManager.ACCESS_BUFFER);
				result = BitmapFactory.decodeStream(is, null, opts);
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {

			}
		} else {
			result = decodeScaledFile(path, 1280, 0);
		}
		
		return result;
	}	
	
	public static Bitmap decodeFileSized(String filePath, int maxSize) {
		Bitmap result = null;
		
		boolean isAsset = (filePath.indexOf(MediaFiles.qditorPath) == 0);
		if (isAsset) {
			result = loadBitmapSampled(filePath, 1);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int sampleSize = 1;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			int w = opts.outWidth;
			int h = opts.outHeight;
			// Both factors use integer division before widening, so a 4000x3000 image with maxSize
			// 1280 gives 3 and 2; the larger, 3, is then rounded up to an even 4 by the shift pair
			// below.
			if (w >= maxSize || h >= maxSize) {
				float factor1 = w / maxSize;
				float factor2 = h / maxSize;
				sampleSize = (int)(factor1 > factor2 ? factor1 : factor2);
				if (sampleSize < 1) {
					sampleSize = 1;
				} else {
					int pow2Size = sampleSize;
					pow2Size = (pow2Size + 1) >> 1;
					pow2Size = pow2Size << 1;
					sampleSize = pow2Size;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			result = BitmapFactory.decodeFile(filePath, opts);
		}
		
		return result;
	}
	
	/**
	 * w or h may be 0 to bound only the other dimension; the sample size is the whole-number ratio
	 * of the original size to the wanted size.
	 */
	public static Bitmap decodeScaledFile(String filePath, int w, int h) {
		Bitmap result = null;
		
		boolean isAsset = (filePath.indexOf(MediaFiles.qditorPath) == 0);
		// An asset path goes through loadBitmapSampled's asset branch, which never calls back
		// here, so the two methods do not loop.
		if (isAsset) {
			result = loadBitmapSampled(filePath, 1);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			int sampleSize = 1;
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			int curW = opts.outWidth;
			int curH = opts.outHeight;
			if (curW > w || curH > h) {
				if (w != 0 && h != 0) {	// scale by width and height
					int prefWidth = w;
					int prefHeight = h;
				    int byWidth = curW / prefWidth;
				    int byHeight = curH / prefHeight;
					sampleSize = byHeight < byWidth ? byHeight : byWidth;
				} else {	// scale by only one dimension
					int scaledDim = Math.max(w, h);
					int origDim = Math.max(curW, curH);
					if (origDim > scaledDim) {
						sampleSize = origDim / scaledDim;
					}
				}
			}
			// Clearing the low bit rounds down to an even value, and 1 becomes 0, which the next
			// line lifts back to 1; for a 4000x3000 file with w=1280 and h=0, the ratio 3 becomes
			// 2.
			sampleSize = (sampleSize >> 1);
			sampleSize = (sampleSize << 1);
			if (sampleSize < 1) sampleSize = 1;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			opts.inPurgeable = true;
			opts.inPreferQualityOverSpeed = true;
			result = BitmapFactory.decodeFile(filePath, opts);
		}
		
		return result;
	}
	
	/**
	 * Returns null for a null buffer; otherwise count bytes from offset 0 are decoded.
	 */
	public static Bitmap decodeBytes(byte[] buf, int count, int sampleSize) {
		Bitmap result = null;
		
		if (buf != null) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			result = BitmapFactory.decodeByteArray(buf, 0, count, opts);
		}
		
		return result;
	}
	
	public static Bitmap createBitmapFromColors(int[] colors, int w, int h, Bitmap.Config config) {
		return Bitmap.createBitmap(colors, w, h, config);
	}
	
	/**
	 * Scales the whole source to fill the whole destination, so differing aspect ratios are
	 * stretched.
	 */
	public static void drawOnto(Bitmap src, Bitmap dest) {
		Canvas canvas = new Canvas(dest);
		if (src != null && dest != null) {
			Rect r1 = new Rect(0, 0, src.getWidth(), src.getHeight());
			Rect r2 = new Rect(0, 0, dest.getWidth(), dest.getHeight());
			canvas.drawBitmap(src, r1, r2, null);
		}
	}
	
	/** false when the file can't be written. */
	public static boolean saveJpeg(Bitmap bitmap, String filePath) {
		// Quality is fixed at 90; the stream is closed in finally whatever compress returns, and
		// errors from close are ignored.
		FileOutputStream out = null;
		try {
			File f = new File(filePath);
			out = new FileOutputStream(f);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (FileNotFoundException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static Bitmap createArgbBitmap(int width, int height, Bitmap.Config config) {
		return createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * The platform create and scale calls can return the input object when nothing changes;
	 * copying it as mutable in that case lets callers recycle or edit the result without touching
	 * the source.
	 */
	private static Bitmap copyIfSame(Bitmap result, Bitmap bitmap) {
		if (result == bitmap) {
			result = bitmap.copy(bitmap.getConfig(), true);
		}
		
		return result;
	}

	/**
	 * Does nothing for null or for an already recycled bitmap.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
}
