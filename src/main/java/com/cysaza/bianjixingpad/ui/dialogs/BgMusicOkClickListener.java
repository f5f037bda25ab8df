/*
 * Reports the chosen trackIndex and selectedIndex to the dialog's listener, then cancels the
 * dialog, whose onStop releases the preview player.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class BgMusicOkClickListener implements View.OnClickListener {
	final BgMusicDialog dialog;
	
	BgMusicOkClickListener(BgMusicDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.listener.offsetWindow(dialog, dialog.trackIndex, dialog.selectedIndex);
		dialog.cancel();
	}
}
