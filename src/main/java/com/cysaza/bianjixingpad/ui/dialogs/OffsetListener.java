package com.cysaza.bianjixingpad.ui.dialogs;

public interface OffsetListener { 
	/**
	 * Receives the dialog and the x/y offset to move its window by.
	 */
	public void offsetWindow(BgMusicDialog dialog ,int offsetX, int offsetY);
}
