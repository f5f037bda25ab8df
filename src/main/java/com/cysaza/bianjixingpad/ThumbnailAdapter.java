/*
 * Gallery adapter that keeps media items and upload records in two parallel lists and renders each
 * position as a scaled thumbnail ImageView. Callers add entries through addItem and addRecord
 * separately. They must keep both lists the same length, since removeItem drops the same index
 * from each and getRecord reads by the item's index.
 */
package com.cysaza.bianjixingpad;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.MediaItem;
import com.cysaza.bianjixingpad.core.UploadInfo;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
	final QditorActivity activity;
	int thumbWidth = 307;
	int thumbHeight = 205;
	/**
	 * items and records are matched by index; getCount reports only items.
	 */
	List items = new ArrayList();
	List records = new ArrayList();
	
    public ThumbnailAdapter(QditorActivity activity) {
		this.activity = activity;
	}

    public void removeItem(int index) {
    	MediaItem item = (MediaItem) items.get(index);
    	// free the items
    	item.name = null;
        item.modifyDate = null;
        item.fileName = null;
        item.thumbPath = null;
        // The item's bitmap is recycled, so the removed MediaItem must not be drawn afterwards.
        BitmapUtils.recycleBitmap(item.thumbnail);
        item.thumbnail = null;
        
    	items.remove(index);
    	records.remove(index);
    }
    
    public void setThumbnailSize(int width, int height) {
    	thumbWidth = width;
    	thumbHeight = height;
    }
    
    public void addItem(MediaItem item) {
        items.add(item);
    }

    public void addRecord(UploadInfo record) {
        records.add(record);
    }

    public MediaItem getEntry(int index) {
    	return (MediaItem) items.get(index);
    }

    public UploadInfo getRecord(int index) {
        return (UploadInfo) records.get(index);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getEntry(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, create a new one
            imageView = new ImageView(parent.getContext());
        } else {
            imageView = (ImageView) convertView;
        }
        
        // The bitmap comes from activity.projectAdapter's entry at this position, not from this
        // adapter's items; with no bitmap, a recycled view keeps whatever image it showed before.
        Bitmap thumbnail = activity.projectAdapter.getEntry(position).thumbnail;
        if(thumbnail != null)
        	imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(thumbnail, thumbWidth, thumbHeight));
        imageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return imageView;
    }
}
