/*
 * Carries an effect, its grid item holder and the adapter inside a Message from DownloadThread to
 * DownloadResultHandler, so the handler can start the download and update that item.
 */
package com.cysaza.bianjixingpad.ui.effects;

import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.ItemHolder;

public class DownloadRequest 
{
	public DownloadRequest(EffectGridAdapter effectgridadapter, final ItemHolder holder, final EffectInfo efxInfo)
	{
		adapter = effectgridadapter;
		this.holder = holder;
		item = efxInfo;
	}
	final EffectGridAdapter adapter;
	private ItemHolder holder;
	private EffectInfo item;
	public EffectInfo getItem()
	{
		return item;
	}
	
	public ItemHolder getHolder()
	{
		return holder;
	}
}
