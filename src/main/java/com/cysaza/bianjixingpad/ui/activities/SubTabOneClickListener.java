/*
 * Shows the fx adapter, with its selection cleared, in the shared list view and hides the image
 * layout. It marks index 0 on subTabBar and stores the same 0 in lastTabIndex.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class SubTabOneClickListener implements View.OnClickListener {
	
	final QditorMainActivity owner;
	SubTabOneClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		QditorMainActivity.fxAdapter.clearSelection();
		owner.listView.setAdapter(QditorMainActivity.fxAdapter);
		owner.gridMode = false;
		owner.listLayout.setVisibility(View.VISIBLE);
		owner.imageLayout.setVisibility(View.INVISIBLE);

		owner.subTabBar.setSelectedIndex(0);
		owner.lastTabIndex = 0;
	}

}
