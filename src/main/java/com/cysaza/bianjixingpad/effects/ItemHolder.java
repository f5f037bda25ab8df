/*
 * Caches the views of one effect list row. isGif decides whether gifView or imageView is looked
 * up, and the other stays null. trackDownload puts the row's button into progress mode and starts
 * a DownloadProgressTask, which updates this holder.
 */
package com.cysaza.bianjixingpad.effects;

import android.view.View;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.ProgressButton;

public class ItemHolder {
	public MyGifView gifView;
	public EfsView imageView;

	public TextView nameView;
	public ProgressButton progressButton;
	public int kind;
	public boolean downloading;

	public ItemHolder(View view, boolean isGif, int kind) {
		if (isGif) {
			gifView = (MyGifView) view.findViewById(R.id.download_anime);
		} else {

			imageView = (EfsView) view.findViewById(R.id.download_image);
		}
		nameView = (TextView) view.findViewById(R.id.download_name);
		progressButton = (ProgressButton) view.findViewById(R.id.download_res);
		// A maximum of 100 matches the whole-percent values that DownloadProgressTask publishes.
		progressButton.setProgressMax(100);
		progressButton.setProgressResource(R.drawable.progress_button);

		this.kind = kind;
		downloading = false;
	}

	public void trackDownload(long downloadId, int total) {
		progressButton.setProgressMode(true);
		// This starts a new task on every call. The downloading flag shows whether one is already
		// polling.
		new DownloadProgressTask(this, downloadId, total).execute();
	}
}
