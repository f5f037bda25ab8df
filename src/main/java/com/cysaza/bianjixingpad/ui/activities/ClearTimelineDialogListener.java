/*
 * Handles the confirmation for clearing the timeline. Cancelling does nothing. Confirming reaches
 * the main activity through the click listener, flushes pending timeline tasks, empties the
 * overlay track and the main tracks, and asks the player to redraw.
 */
package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmListener;

class ClearTimelineDialogListener implements ConfirmListener {
	final RemoveQuestionClickListener clearListener;

	ClearTimelineDialogListener(RemoveQuestionClickListener listener) {
		this.clearListener = listener;
	}

	@Override
	public void onCancel(ConfirmDialog dialog) {
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		clearListener.activity.timeline.flushTasks(0);
		clearListener.activity.timeline.clearOverlayTrack();
		clearListener.activity.timeline.clearMainTracks();
		// The update is requested only after all tracks are cleared, so the player redraws the
		// emptied timeline.
		QditorApplication.player.requestUpdate();
	}
}
