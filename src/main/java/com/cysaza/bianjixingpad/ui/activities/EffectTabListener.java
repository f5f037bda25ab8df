/*
 * Refreshes the shared static news adapter and shows it in the activity's list with list mode off.
 * It hides the string layout and records 6 as both the selected tab and the current mode.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

class EffectTabListener implements OnClickListener {

	final QditorMainActivity activity;

	EffectTabListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorMainActivity.newsAdapter.refresh();
		activity.listView.setAdapter(QditorMainActivity.newsAdapter);
		activity.listMode = false;
		activity.listLayout.setVisibility(View.VISIBLE);
		activity.stringLayout.setVisibility(View.INVISIBLE);
		activity.titleTabBar.setSelectedIndex(6);
		activity.currentMode = 6;
	}
}
