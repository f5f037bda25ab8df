/*
 * Reacts to DownloadManager completion broadcasts by finding the pending DownloadItem whose id
 * matches in QditorMainActivity.pendingMaterials. It marks that item's progress button as complete
 * and hands the item to the owner's processDownloadedEffect.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effects.DownloadItem;
import com.cysaza.bianjixingpad.effects.EffectInfo;

import java.util.Iterator;

/**
 * 下载完成后，处理相关界面更改
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
	
	final QditorMainActivity owner;
	DownloadCompleteReceiver(QditorMainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) return;
		if (QditorMainActivity.pendingMaterials.size() == 0) return;
		
		// -1 is the fallback when the broadcast carries no id. Only the first item with a matching
		// id is handled, and then the loop breaks.
		long complete_downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		
		Iterator<DownloadItem> iter = QditorMainActivity.pendingMaterials.iterator();
		while (iter.hasNext()) {
			DownloadItem item = iter.next();
			if (item.getId() != complete_downloadId) continue;
			
			EffectInfo ei = item.getEffect();
			
			// Any exception while updating the button, such as a missing holder, is swallowed, so
			// the effect is still processed.
			try {
				ei.holder.progressButton.setEnabled(false);
				ei.holder.progressButton.setText(R.string.download_complete);
				ei.holder.progressButton.invalidate();
			}
			catch (Exception e) {
				
			}
			
			owner.processDownloadedEffect(item);
			break;
		}
		
	}

};
