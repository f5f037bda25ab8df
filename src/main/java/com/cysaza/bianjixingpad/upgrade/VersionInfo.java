package com.cysaza.bianjixingpad.upgrade;

import java.io.Serializable;

/**
 * One reply of the update server (app/update.php), filled by UpgradeManager and passed in a Bundle
 * under "versioninfo". apkUrl and apkLen name the APK to download.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int error;
	public String apkUrl = "";
	public int apkLen;
	public String description = "";
	public int versionCode;
	public String versionName = "";
	public int lastAppkeyTime;
}
