/*
 * Starts an effect download when the item's button is clicked: it marks the shared ItemHolder as
 * downloading and starts a DownloadThread, which reports back through the grid adapter's handler.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.view.View;

import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.ItemHolder;

class DownloadClickListener implements View.OnClickListener
{

	DownloadClickListener(EffectGridAdapter effectgridadapter, final ItemHolder holder, final EffectInfo effect) {
		gridAdapter = effectgridadapter;	
		this.holder = holder;	
		this.effect = effect;	
	}
	private final ItemHolder holder;
	private final EffectInfo effect;
	final EffectGridAdapter gridAdapter;
	@Override
	public void onClick(View v) {
		// The flag stops repeat clicks from starting a second thread; DownloadResultHandler clears
		// it if the download is not queued.
		if (!holder.downloading)			
		{					
				holder.downloading = true;
				(new DownloadThread(this,effect,holder)).start();
			
		}
	}
}
