package com.cysaza.bianjixingpad.core;

import android.graphics.Bitmap;

/**
 * Text fields start as empty strings; thumbnail and duration start as null and 0.
 */
public class MediaItem {

	public MediaItem() {
		name = "";
		path = "";
		type = "";
		duration = 0;
		title = "";
		description = "";
		thumbnail = null;
	}

	public String name;
	public String path;
	public String type;
	public long duration;
	public String title;
	public String description;
	public Bitmap thumbnail;
}
