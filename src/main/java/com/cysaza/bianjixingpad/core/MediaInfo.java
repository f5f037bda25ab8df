/*
 * Holds a media file's path and its pixel width and height.
 */
package com.cysaza.bianjixingpad.core;

public class MediaInfo {

	public MediaInfo() {

	}

	public String path;
	public int width;
	public int height;
}
