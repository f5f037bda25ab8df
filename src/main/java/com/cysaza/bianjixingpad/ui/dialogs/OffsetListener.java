package com.cysaza.bianjixingpad.ui.dialogs;

public interface OffsetListener { 
	/**
	 * Receives the dialog, the chosen track in offsetX (1 None, 2..14 the musics in radio order)
	 * and the dialog's selectedIndex (always -1) in offsetY.
	 */
	public void offsetWindow(BgMusicDialog dialog ,int offsetX, int offsetY);
}
