/*
 * Holds app-wide static settings: screen, preview, canvas, timeline and icon sizes, server request
 * paths, the effect, sticker and frame id lists, and the file types and folder names used to find
 * media. The fields are public and mostly mutable, so any class can read or change them at run
 * time. Arrays marked final can still have their elements changed.
 */
package com.cysaza.bianjixingpad.core;

import com.cysaza.bianjixingpad.upgrade.TaskSet;

public class MediaConfig {

	public static String currentAppKey;
	
	/**
	 * version number (yyyyMMdd)
	 */
	public static String versionDate = "20141106";
	
	public static int screenWidth = 1280;
	
	public static int previewWidth = 400;
	public static int previewHeight = 300;
	
	public static int canvasWidth = 1056;
	public static int canvasHeight = 704;
	
	public static int timelineWidth = 1146;
	public static int timelineHeight = 764;

	public static float iconSizeLarge = 85;
	public static float iconSizeMax = 256;
	public static float iconSizeSmall = 82;
	public static float iconSizeMedium = 82;
	
	/**
	 * Starts null; nothing in this class assigns it.
	 */
	public static TaskSet settings;
	
	public static String pathPrefix = "";
	public static String androidCheckPath = "/androidcheck.php";
	public static String payPath = "/arpay.php";
	public static String updatePath = "/app/update.php";
	public static String appKeyPath ="/app/appkey.php";
	
	public static final int[] effectIds = { 
		1, 2, 3, 6, 7, 8, 9, 10,
		14, 15, 16, 17, 
		18, 19, 21, 22, 24, 28,
		29, 31, 32, 33, 34, 
		47, 48, 49, 50, 51, 52
	};
	
	public static final int[] stickerIds = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
	};
	
	public static final int[] frameIds = { 
		1, 3, 4, 5, 6, 7, 16, 
		17, 18, 20, 21, 22, 24, 25, 26,
		29, 30, 31, 32, 33, 34, 35, 36, 37
	};
	
	
	/**
	 * Image suffixes carry a leading dot, while the video and audio extensions do not.
	 */
	public static final String[] imageSuffixes = { ".png", ".jpg", ".jpeg", ".bmp" };

	public static String[] videoMimeTypes = { "video/avc", "video/mp4v-es", "video/3gpp" };
	public static String[] videoExtensions = { "avi", "mp4", "3gp", "mov" };
	
	/**
	 * These hold the same values as the primary arrays but are separate arrays, so editing or
	 * reassigning one leaves the other unchanged.
	 */
	public static String[] videoMimeTypesAlt = { "video/avc", "video/mp4v-es", "video/3gpp" };
	public static String[] videoExtensionsAlt = { "avi", "mp4", "3gp", "mov" };
	
	public static String[] h264MimeType = { "video/avc" };
	public static String[] mp4Extension = { "mp4" };
	
	public static final String[] audioMimeTypes = { "audio/aac", "audio/mp4a-latm", "audio/mpeg", "audio/3gpp" };
	public static final String[] audioExtensions = { "mp3", "wma", "wav", "aac" };
	
	/**
	 * Kept lowercase because MediaFiles.scanDirectories matches folder names as substrings of a
	 * lowercased path.
	 */
	public static final String[] videoFolderNames = { "dcim", "movie", "video", "download" };
	public static final String[] imageFolderNames = { "dcim", "picture", "photo", "image", "download" };
	public static final String[] audioFolderNames = { "music", "sound", "download" };

	public MediaConfig() {
		
	}

	public static void logEvent(String event, String param) {
	}
	
	public static void logError(String tag, String msg) {
		
	}
}
