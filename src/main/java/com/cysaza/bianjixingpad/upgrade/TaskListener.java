package com.cysaza.bianjixingpad.upgrade;

public class TaskListener {
	/**
	 * Does nothing by default. result is null when the trial check fails; code is the last
	 * UpgradeManager result code (errCode[0]).
	 */
	public void onUpdateResult(VersionInfo result, int code) {}
}
