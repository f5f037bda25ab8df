/*
 * Holds one frame's bitmap, raw bytes, timestamp, index, time span and size. recycle frees the
 * bitmap through BitmapUtils and clears data and timestamp, but keeps the index, times and size.
 */
package com.cysaza.bianjixingpad.core;

import android.graphics.Bitmap;

/**
 * 帧缓存：保存帧的位图、原始数据和时间戳
 */
public class FrameCache {

	public FrameCache() {
		bitmap = null;
		data = null;
		timestamp = 0;
	}

	/**
	 * 回收缓存的帧资源
	 * 清理位图对象和数据
	 */
	public void recycle() {
		if (bitmap != null) {
			BitmapUtils.recycleBitmap(bitmap);
			bitmap = null;
		}
		data = null;
		timestamp = 0;
	}

	public int frameIndex;
	public long startTime;
	public long endTime;
	public int frameWidth;
	public int frameHeight;
	public Bitmap bitmap;
	public byte[] data;
	public long timestamp;
}
