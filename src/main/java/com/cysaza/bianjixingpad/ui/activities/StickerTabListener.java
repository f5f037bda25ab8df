/*
 * Refreshes the shared opening adapter and shows it in list mode. It hides the title layout and
 * records 9 in the effect controller and the current mode.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

class StickerTabListener implements OnClickListener {
	final QditorMainActivity activity;

	StickerTabListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorMainActivity.openingAdapter.refresh();
		activity.listView.setAdapter(QditorMainActivity.openingAdapter);
		activity.listMode = true;
		activity.listLayout.setVisibility(View.VISIBLE);
		activity.titleLayout.setVisibility(View.INVISIBLE);
		activity.effectController.setSelectedIndex(9);
		activity.currentMode = 9;
	}
}
