/*
 * Refreshes the shared ending adapter and shows it in list mode. It hides the title layout rather
 * than the string layout and records 10 in the effect controller and the current mode.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

class FilterTabListener implements OnClickListener {
	final QditorMainActivity activity;

	FilterTabListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorMainActivity.endingAdapter.refresh();
		activity.listView.setAdapter(QditorMainActivity.endingAdapter);
		activity.listMode = true;
		activity.listLayout.setVisibility(View.VISIBLE);
		activity.titleLayout.setVisibility(View.INVISIBLE);
		activity.effectController.setSelectedIndex(10);
		activity.currentMode = 10;
	}
}
