/*
 * Holds display data for one media entry: names, export file, modify date, duration and thumbnail
 * path and bitmap, with strings starting empty rather than null.
 */
package com.cysaza.bianjixingpad.core;

import android.graphics.Bitmap;

public class MediaItem {

	public MediaItem() {
		name = "";
		exportFile = "";
		modifyDate = "";
		duration = 0;
		thumbPath = "";
		fileName = "";
		thumbnail = null;
	}

	public String name;
	public String exportFile;
	public String modifyDate;
	public long duration;
	public String thumbPath;
	public String fileName;
	public Bitmap thumbnail;
}
