/*
 * Drives in-place renaming of the selected project through gestures fed in by FrameTouchListener.
 * A double tap switches the name label to an edit field filled with the selected project's name
 * and sets the activity's pendingFlag. A single tap while that flag is set commits the edit: it
 * refreshes the label, renames the project if the name changed, and hides the keyboard. Every
 * other callback only consumes the event.
 */
package com.cysaza.bianjixingpad;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaItem;
import com.cysaza.bianjixingpad.ui.dialogs.ActionDialog;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	final QditorActivity activity;
	
	
	FlingGestureListener(QditorActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning true here is what lets FrameTouchListener keep the view receiving the rest of the
	 * gesture, so the taps below can be detected.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// 重命名
		if (activity.pendingFlag) {
			String originalName = activity.projectNameText.getText().toString().trim();
			String inputName = activity.projectNameEdit.getText().toString()
					.trim();
			if (inputName.equals("")) {
				ActionDialog dialog = new ActionDialog(activity,
						activity.getResources().getString(
								R.string.msg_input_projectname));
				dialog.show();
			} else {
				activity.projectNameText.setVisibility(View.VISIBLE);
				activity.projectNameEdit.setVisibility(View.INVISIBLE);
				// The label shows the edit text ellipsized to 15 characters, while renameProject
				// gets the full trimmed input.
				String name = EditorUtil.ellipsize(activity.projectNameEdit.getText()
						.toString(), 15);
				activity.projectNameText.setText(name);
				if (!originalName.equals(inputName)) {
					// A value of -1 means no project is selected, so there is nothing to rename.
					if (activity.selectedProjectIndex >= 0) {
						activity.renameProject(inputName);
					}
				}
				// The flag is cleared and the keyboard hidden only when a non-empty name was
				// accepted.
				activity.pendingFlag = false;
				InputMethodManager imm = (InputMethodManager) QditorActivity.appContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						activity.projectNameEdit.getWindowToken(), 0);
			}
		}
		return true;
	}

	public boolean onDoubleTap(MotionEvent e) {
		// Edit mode needs a non-empty list and a selected project. A second double tap while
		// editing leaves the typed text alone.
		if (activity.projectAdapter.getCount() == 0) {
			return true;
		}

		if (activity.selectedProjectIndex == -1) {
			return true;
		}

		if (!activity.pendingFlag) {
			activity.pendingFlag = true;
			activity.projectNameEdit.setVisibility(View.VISIBLE);
			activity.projectNameText.setVisibility(View.INVISIBLE);

			MediaItem item = activity.projectAdapter
					.getEntry(activity.selectedProjectIndex);
			activity.projectNameEdit.setText(item.name);
		}
		return true;
	}

	/**
	 * The remaining callbacks consume their events without acting.
	 */
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}
}
