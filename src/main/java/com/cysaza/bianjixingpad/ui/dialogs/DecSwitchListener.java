/*
 * Handles clicks on the fade-out switch without acting; the complete and recycle listeners read
 * the switch state from the dialog instead.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

class DecSwitchListener implements View.OnClickListener {
	final BgMusicDialog2 dialog;
	DecSwitchListener(BgMusicDialog2 dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
	}
	
}
