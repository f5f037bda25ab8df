/*
 * Refreshes the shared base adapter and shows it in the activity's list in list mode. It hides the
 * string layout and records 4 as both the selected tab and the current mode.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

class TimelineTabListener implements OnClickListener {

	final QditorMainActivity activity;

	TimelineTabListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorMainActivity.baseAdapter.refresh();
		activity.listView.setAdapter(QditorMainActivity.baseAdapter);
		activity.listMode = true;
		activity.listLayout.setVisibility(View.VISIBLE);
		activity.stringLayout.setVisibility(View.INVISIBLE);
		activity.titleTabBar.setSelectedIndex(4);
		activity.currentMode = 4;
	}
}
