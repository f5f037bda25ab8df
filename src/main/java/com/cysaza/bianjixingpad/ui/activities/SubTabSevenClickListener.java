/*
 * Shows the dialog adapter, with its selection cleared, in the shared list view and hides the
 * string layout. It marks index 7 on titleTabBar and stores the same 7 in lastTabIndex.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

class SubTabSevenClickListener implements View.OnClickListener {
	
	final QditorMainActivity owner;
	SubTabSevenClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		QditorMainActivity.dialogAdapter.clearSelection();
		owner.listView.setAdapter(QditorMainActivity.dialogAdapter);
		owner.gridMode = false;
		owner.listLayout.setVisibility(View.VISIBLE);
		owner.stringLayout.setVisibility(View.INVISIBLE);

		owner.titleTabBar.setSelectedIndex(7);
		owner.lastTabIndex = 7;
	}

}
