/*
 * Supplies ImageTextItemView rows built from the ListItem list given to setItems. A new view gets
 * its icon, title and subtitle at construction; a recycled view is updated in place.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysaza.bianjixingpad.ui.views.ImageTextItemView;
import com.cysaza.bianjixingpad.ui.views.ListItem;

import java.util.List;

public class IconTextAdapter extends BaseAdapter 
{
	private Context context;
	private List items;

	public IconTextAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public int getCount() {
		// There are zero rows until setItems is called with a list.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int pos) {
		// Returns the position, not the ListItem, so callers get only the index.
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
{
		ImageTextItemView item = null;
		if (convertView == null) 
		{

			ListItem entry = (ListItem)items.get(position);
			item = new ImageTextItemView(context, entry.getIcon(), entry
					.getTitle(), entry.getSubtitle());
		}
		else
		{
			
			item = (ImageTextItemView) convertView;
			ListItem entry = (ListItem)items.get(position);			
			item.setText(entry.getTitle());
			// A null subtitle sets empty text, clearing text left on a recycled view.
			if (entry.getSubtitle() != null) 
			{			
				item.setPropText(entry.getSubtitle());
			}
			else
			{
				item.setPropText("");
			}
			item.setIcon(entry.getIcon());
		}
		
		return item;
	}
}
