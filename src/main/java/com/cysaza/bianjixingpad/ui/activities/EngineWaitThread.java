package com.cysaza.bianjixingpad.ui.activities;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.player.TimelineManager;

/**
 * Waits off the UI thread until the two parse indexes match, then settles the loaded timeline.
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
		// Transitions that no longer fit are dropped here; the layout moves clip views, so it runs
		// on the UI thread, followed by the player's reload of the timeline.
		QditorApplication.cacheManager.trimTransitions();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				QditorApplication.cacheManager.layoutTracks();
				QditorApplication.player.startPlayback(QditorApplication.cacheManager);
			}
		});
	}

}
