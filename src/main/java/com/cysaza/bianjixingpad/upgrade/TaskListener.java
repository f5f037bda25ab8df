package com.cysaza.bianjixingpad.upgrade;

public class TaskListener {
	/**
	 * Does nothing by default. result is null when the trial check fails.
	 */
	public void onResult(VersionInfo result, int retryTimeout) {}
}
