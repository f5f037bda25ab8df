package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.player.TimelineManager;

/**
 * Waits off the UI thread until the two parse indexes match, then loads cache assets.
 */
class EngineWaitThread extends Thread {
	
	final QditorMainActivity activity;
	
	EngineWaitThread(QditorMainActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		// 等待两个索引一致后再加载
		while (TimelineManager.parseIndexB != TimelineManager.parseIndexA) {
			try {
				// Polls every 30 ms with no timeout, so it waits for as long as the indexes
				// differ.
				sleep(30);
			} catch (Exception e) {
			}
		}
		// finishLoading runs after loadAssets, both on this thread.
		QditorApplication.cacheManager.loadAssets();
		QditorApplication.cacheManager.finishLoading();
	}

}
