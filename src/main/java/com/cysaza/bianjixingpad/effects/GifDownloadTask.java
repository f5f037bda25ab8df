/*
 * Downloads one effect's GIF preview off the UI thread. On success it shows the file in the given
 * view and records it in a ResourceStore that is opened and closed per result.
 */
package com.cysaza.bianjixingpad.effects;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cysaza.bianjixingpad.efs.resource.ResourceStore;

public class GifDownloadTask extends AsyncTask<Void, Void, String> {

	private MyGifView gifView;

	private EffectInfo info;

	private Context context = null;

	public GifDownloadTask(Context context, MyGifView gifView, EffectInfo effectInfo) {
		this.context = context;
		this.gifView = gifView;
		this.info = effectInfo;
	}

	protected String downloadGif(Void... params) {
		return EfsDownloader.downloadGifFile(info);
	}

	protected void onGifDownloaded(String filePath) {
		super.onPostExecute(filePath);
		// downloadGifFile returns null on any failure. In that case the view keeps whatever it
		// showed before, and nothing is stored.
		if (filePath != null && !TextUtils.isEmpty(filePath)) {
			gifView.setGifPath(filePath);
			ResourceStore resourceStore = new ResourceStore(context);
			resourceStore.addGif(info, filePath);
			resourceStore.close();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return downloadGif(params);
	}

	@Override
	protected void onPostExecute(String filePath) {
		// Update the UI

		onGifDownloaded(filePath);
	}
}
