/*
 * Handles clicks on the main tab icons. It clears every tab, selects the clicked view and shows
 * the panel that belongs to its id. It then records that id as lastTabId and resets lastTabIndex
 * to -1; the sub-tab listeners later set lastTabIndex to their own index.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.View;

import com.cysaza.bianjixingpad.R;

class MainTabClickListener implements View.OnClickListener {

	final QditorMainActivity owner;
	MainTabClickListener(QditorMainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.deselectTabs();
		v.setSelected(true);

		switch (v.getId()) {
		case R.id.imgTabFile:
			owner.fileTab.setSelected(true);
			owner.fileLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.imgTabMedia:
			
			// Media, Photo and Audio all clear the sub-tab selection and light the media tab, so
			// they stay grouped under it.
			owner.deselectSubTabs();
			owner.mediaTab.setSelected(true);
			
			owner.fileLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.imgTabString:
			owner.stringLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.imgTabImage:
			owner.imageLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.imgTabTitle:
			owner.titleLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.imgTabTrans:
			QditorMainActivity.transAdapter.clearSelection();
			owner.listView.setAdapter(QditorMainActivity.transAdapter);
			owner.listLayout.setVisibility(View.VISIBLE);
			owner.gridMode = false;
			break;
		case R.id.imgTabPhoto:
			owner.deselectSubTabs();
			owner.mediaTab.setSelected(true);
			
			owner.listView.setAdapter(QditorMainActivity.photoAdapter);
			owner.listLayout.setVisibility(View.VISIBLE);
			owner.gridMode = false;
			break;
		case R.id.imgTabAudio:
			owner.deselectSubTabs();
			owner.mediaTab.setSelected(true);
			
			owner.audioLayout.setVisibility(View.VISIBLE);
			break;
		}

		// An id that matches no case still becomes lastTabId, with only the clicked view selected.
		owner.lastTabId = v.getId();
		owner.lastTabIndex = -1;
	}

}
