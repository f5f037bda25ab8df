/*
 * Shows the filter adapter, with its selection cleared, in the shared list view and hides the
 * image layout. It marks index 1 on subTabBar and stores the same 1 in lastTabIndex.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class SubTabTwoClickListener implements View.OnClickListener {
	
	final QditorMainActivity owner;
	SubTabTwoClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		QditorMainActivity.filterAdapter.clearSelection();
		owner.gridMode = false;
		owner.listView.setAdapter(QditorMainActivity.filterAdapter);
		owner.listLayout.setVisibility(View.VISIBLE);
		owner.imageLayout.setVisibility(View.INVISIBLE);

		owner.subTabBar.setSelectedIndex(1);
		owner.lastTabIndex = 1;
	}

}
