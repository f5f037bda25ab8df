/*
 * Receives the photo-or-video choice made in the capture choice dialog.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

public interface CameraCaptureListener {
	public void onPhotoSelected(CaptureChoiceDialog dialog);
	public void onVideoSelected(CaptureChoiceDialog dialog);
}
