/*
 * Handles message 40 on the thread whose looper was current when the adapter was built. It asks
 * the activity to enqueue the effect, then either lets the holder track progress or clears its
 * downloading flag.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.os.Handler;
import android.os.Message;

import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.ItemHolder;

class DownloadResultHandler extends Handler
{
	final EffectGridAdapter adapter;

	DownloadResultHandler(EffectGridAdapter effectgridadapter) {
		adapter = effectgridadapter;
	}
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 40: 
			{	
				DownloadRequest request = (DownloadRequest)msg.obj;	
				EffectInfo effect = request.getItem();
				long downloadId = adapter.activity.downloadEffect(effect);						
				ItemHolder holder = request.getHolder();
				// An id of -1 or below means nothing was queued, so the flag is reset and the
				// button can be clicked again.
				if(downloadId > -1)
				{
					holder.trackDownload(downloadId, effect.fileSize);
				}
				else
				{
					holder.downloading = false;
				}
				break;
			}
			
			default:
				break;				
		}
		super.handleMessage(msg);
	}

}
