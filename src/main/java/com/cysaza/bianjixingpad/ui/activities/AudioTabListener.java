/*
 * Refreshes the shared static title adapter and shows it in the activity's list in list mode. It
 * hides the string layout and records 5 as both the selected tab and the current mode.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

class AudioTabListener implements OnClickListener {
	final QditorMainActivity activity;

	AudioTabListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorMainActivity.titleAdapter.refresh();
		activity.listView.setAdapter(QditorMainActivity.titleAdapter);
		activity.listMode = true;
		activity.listLayout.setVisibility(View.VISIBLE);
		activity.stringLayout.setVisibility(View.INVISIBLE);
		activity.titleTabBar.setSelectedIndex(5);
		activity.currentMode = 5;
	}
}
