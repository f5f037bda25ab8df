/*
 * Feeds a grid of downloadable effects to the effect browsing activity. getView picks a layout by
 * effect type, reuses or rebuilds an ItemHolder, sizes the cell from the stored touch position,
 * and sets the download button from ResourceStore's record. Clicks go to DownloadClickListener,
 * which with DownloadThread and the handler built here drives the download. Thumbnails of types
 * other than 1 load through EffectThumbLoader; type 1 effects show a GIF, fetched by
 * GifDownloadTask when no stored file exists.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.EffectThumbLoader;
import com.cysaza.bianjixingpad.effects.GifDownloadTask;
import com.cysaza.bianjixingpad.effects.ItemHolder;
import com.cysaza.bianjixingpad.efs.resource.ResourceStore;
import com.cysaza.bianjixingpad.ui.activities.EffectBrowsingActivity;

import java.io.File;
import java.util.List;

public class EffectGridAdapter extends BaseAdapter 
{
	private List effects;
	private int touchX;
	private int touchY;
	EffectThumbLoader thumbLoader;
	Handler downloadHandler;
	EffectBrowsingActivity activity;
	
	public EffectGridAdapter(EffectBrowsingActivity activity, List effects) {
		this.activity = activity;		
		this.effects = effects;
		touchX = 0;
		touchY = 0;
		initHandler();		
		thumbLoader = new EffectThumbLoader(activity);	
	}
	
	private String getEffectPath(long goodsId) {
		ResourceStore store =  new ResourceStore(activity);
		String path = store.getGif(goodsId);
		store.close();
		return path;
	}
	private void initHandler()
	{
		downloadHandler = new DownloadResultHandler(this);
	}
	
	/**
	 * Type 1 is looked up with hasAnim and every other type with hasOther; a store is opened and
	 * closed on each call, which happens once per bound row.
	 */
	private boolean isEffectDownloaded(EffectInfo effect)
	{
		long id = effect.goodsId;
		int type = effect.type;
		ResourceStore store = new ResourceStore(activity);
		boolean hasEffect;
		if(type == 1)
		{
			hasEffect = store.hasAnim(id);
		}
		else
		{
			hasEffect = store.hasOther(id);
		}
		store.close();	
		return hasEffect;
	}
	
	/**
	 * getView uses these as each cell's width and height in pixels, and a tenth of touchX as the
	 * text size, so 240 gives 24 px text; until this is set, cells are 0 by 0.
	 */
	public void setTouchPosition(float touchX, float touchY) 
	{
		this.touchX = (int) touchX;
		this.touchY = (int) touchY;
	}
	public void setImageLoadingEnabled(boolean enabled) {
		thumbLoader.setLoadingEnabled(enabled);
	}
	
	public int getCount() {		
		return effects.size();
	}

	public Object getItem(int pos) {
		return effects.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final EffectInfo effect = (EffectInfo) effects.get(position);
		boolean isDownloaded = isEffectDownloaded(effect);
		int typeLayout = effect.type == 1?R.layout.anime_gridview_item:R.layout.more_effect_gridview_item;
		boolean isType = effect.type == 1;
		ItemHolder holder;
		if (convertView == null) 
		{			
			convertView = View.inflate(parent.getContext(),typeLayout, null);		
			holder = new ItemHolder(convertView,isType,position);
			convertView.setTag(holder);
		}
		else
		{		
			holder = (ItemHolder) convertView.getTag();
			// A recycled view is kept only if its holder was made for this same position;
			// otherwise a fresh one is inflated, which also avoids reusing the other type's
			// layout.
			if(holder.kind != position)
			{
				convertView = View.inflate(parent.getContext(),typeLayout, null);					
				holder = new ItemHolder(convertView,isType,position);
				convertView.setTag(holder);				
			}
		}
		
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if (layoutParams == null) 
		{
			layoutParams = new AbsListView.LayoutParams(touchX, touchY);
		}
		else
		{	
			layoutParams.width = touchX;
			layoutParams.height = touchY;
		}
		convertView.setLayoutParams(layoutParams);
		holder.nameView.setTextSize(0, touchX/10);
		holder.progressButton.setTextSize(0, touchX/10);
		effect.holder = holder;
		if(!isDownloaded)
		{		
			// A row that is already downloading keeps its button state; when the download manager
			// is on, each bind sets a new listener for this row's effect.
			if(!holder.downloading)
			{
				holder.progressButton.setEnabled(true);
				holder.progressButton.setText(R.string.download);
			}				
			if(EffectBrowsingActivity.downloadMgrEnabled)
			{
				holder.progressButton.setOnClickListener(new DownloadClickListener(this,holder, effect));	
			}							
		}
		else
		{
			holder.progressButton.setEnabled(false);
			holder.progressButton.setText(R.string.download_complete);
		}	
		holder.nameView.setText(effect.name);
		
		if (effect.type != 1) 
		{
			Drawable d = holder.imageView.getDrawable();
			if (d != null) 
			{
				// Detaching the old drawable's callback stops it from invalidating this view
				// before the new thumbnail loads.
				d.setCallback(null);
			}
			thumbLoader.loadThumb(effect, holder.imageView, this);
		} 
		else 
		{
			String gifPath = getEffectPath(effect.goodsId);
			File file = new File(gifPath);	
		
			holder.gifView.setDefaultBtmp(thumbLoader.defaultBitmap);
			// An empty path or a missing file resets the GIF view and starts a background fetch;
			// otherwise the stored file is shown.
			if (TextUtils.isEmpty(gifPath) || !file.exists()) 
			{
				holder.gifView.reset();
				new GifDownloadTask(activity, holder.gifView, effect).execute();
			} 
			else 
			{
				holder.gifView.setGifPath(gifPath);	
			}
		}
		
		return convertView;
	}
}
