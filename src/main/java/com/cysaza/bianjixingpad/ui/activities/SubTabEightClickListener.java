/*
 * Shows the sticker adapter, with its selection cleared, in the shared list view and hides the
 * string layout. It marks index 8 on titleTabBar and stores the same 8 in lastTabIndex.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class SubTabEightClickListener implements View.OnClickListener {
	
	final QditorMainActivity owner;
	SubTabEightClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		QditorMainActivity.stickerAdapter.clearSelection();
		owner.listView.setAdapter(QditorMainActivity.stickerAdapter);
		owner.gridMode = false;
		owner.listLayout.setVisibility(View.VISIBLE);
		owner.stringLayout.setVisibility(View.INVISIBLE);

		owner.titleTabBar.setSelectedIndex(8);
		owner.lastTabIndex = 8;
	}

}
