/*
 * Writes the bar back to the clip as 255 minus progress, so progress 100 stores opacity 155. It
 * then closes the dialog and has the main activity update the clip with argument 0.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.effect.clip.ImageClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

class TransparencyFinishListener implements android.view.View.OnClickListener {

	final TransparencyDialog dialog;

	TransparencyFinishListener(TransparencyDialog transparencydialog) {
		dialog = transparencydialog;
	}

	public void onClick(View view) {
		((ImageClip) dialog.currentEffect).opacity = 0xff - dialog.transparencySeekBar.getProgress();
		dialog.cancel();
		QditorMainActivity.instance.updateClip(dialog.currentEffect, 0);
	}
}
