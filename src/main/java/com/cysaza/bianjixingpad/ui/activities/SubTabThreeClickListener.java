/*
 * Shows the ani adapter, with its selection cleared, in the shared list view and hides the image
 * layout. It marks index 2 on subTabBar and stores the same 2 in lastTabIndex.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class SubTabThreeClickListener implements View.OnClickListener {
	
	final QditorMainActivity owner;
	SubTabThreeClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		QditorMainActivity.aniAdapter.clearSelection();
		owner.gridMode = false;
		owner.listView.setAdapter(QditorMainActivity.aniAdapter);
		owner.listLayout.setVisibility(View.VISIBLE);
		owner.imageLayout.setVisibility(View.INVISIBLE);

		owner.subTabBar.setSelectedIndex(2);
		owner.lastTabIndex = 2;
	}

}
