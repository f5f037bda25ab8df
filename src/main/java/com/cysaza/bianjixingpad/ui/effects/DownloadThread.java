/*
 * Background worker started by DownloadClickListener. It fetches the remote file size off the UI
 * thread and stores it in the effect. It then posts a DownloadRequest as message 40 to the
 * adapter's downloadHandler, which enqueues the download.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.os.Message;

import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effects.EfsDownloader;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.ItemHolder;

class DownloadThread extends Thread
{
	DownloadThread(DownloadClickListener clickListener, EffectInfo effect, final ItemHolder holder) {
		this.clickListener = clickListener;		
		this.effect = effect;
		this.holder = holder;
		
	}
	final DownloadClickListener clickListener;
	private final EffectInfo effect;
	private final ItemHolder holder;
	public void run()
	{		
		MediaConfig.logEvent("EfsBrowsingAdapter", "gridHolder.downloadBtn.setOnClickListener Thread s");
		// The size is written into the shared EffectInfo before the message is sent, so the
		// handler reads it when it calls trackDownload.
		effect.fileSize =  EfsDownloader.getRemoteFileSize(effect.downloadUrl);	
			DownloadRequest request = new DownloadRequest(clickListener.gridAdapter,holder, effect);
			Message msg = clickListener.gridAdapter.downloadHandler.obtainMessage();
			msg.what = 40;
			msg.obj = request;
			clickListener.gridAdapter.downloadHandler.sendMessage(msg);
	}
	
}
