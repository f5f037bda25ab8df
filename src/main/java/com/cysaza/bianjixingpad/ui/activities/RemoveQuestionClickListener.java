/*
 * Click handler for clearing the timeline. It stops the player, and only when the first track of
 * the timeline holds clips does it show a confirmation dialog whose ClearTimelineDialogListener
 * does the clearing.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;

class RemoveQuestionClickListener implements View.OnClickListener {
	final QditorMainActivity activity;

	RemoveQuestionClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		QditorApplication.player.stop();
		// With an empty first track no dialog appears, but playback has already been stopped.
		if (activity.timeline.tracks[0].clips.size() > 0) {
			ConfirmDialog confirmationDialog = new ConfirmDialog(
					activity,
					activity.getString(R.string.question_removequestioncaption),
					new ClearTimelineDialogListener(this));
			confirmationDialog.show();
		}
	}
}
