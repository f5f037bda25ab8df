/*
 * Shows the frame adapter, with its selection cleared, in the shared list view and hides the image
 * layout. It marks index 3 on subTabBar and stores the same 3 in lastTabIndex.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class SubTabFourClickListener implements View.OnClickListener {
	
	final QditorMainActivity owner;
	SubTabFourClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		QditorMainActivity.frameAdapter.clearSelection();
		owner.listView.setAdapter(QditorMainActivity.frameAdapter);
		owner.gridMode = false;
		owner.listLayout.setVisibility(View.VISIBLE);
		owner.imageLayout.setVisibility(View.INVISIBLE);

		owner.subTabBar.setSelectedIndex(3);
		owner.lastTabIndex = 3;
	}

}
