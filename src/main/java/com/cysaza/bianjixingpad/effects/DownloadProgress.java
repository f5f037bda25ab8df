/*
 * Receives one reading of a download's state. A value of -1 means no value has been read yet.
 */
package com.cysaza.bianjixingpad.effects;

public class DownloadProgress {
	public int bytesSoFar;
	public int totalBytes;
	public int status;
	public boolean failed;

	public DownloadProgress() {
		bytesSoFar = -1;
		totalBytes = -1;
		status = 0;
		failed = false;
	}
}
