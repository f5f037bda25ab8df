/*
 * Tracks one DownloadManager download for a list row. It polls the download's status every 50 ms
 * on a background thread and pushes whole-percent values to the row's ProgressButton. When the
 * download succeeds or fails, it restyles the button. The holder's downloading flag is true from
 * the start of polling until the result reaches the UI thread.
 */
package com.cysaza.bianjixingpad.effects;

import android.app.DownloadManager;
import android.os.AsyncTask;

import com.cysaza.bianjixingpad.R;

class DownloadProgressTask extends AsyncTask<Void, Integer, Integer> {
	private long downloadId;
	private int total;
	private int lastProgress;
	final ItemHolder holder;

	/**
	 * The total is the expected size in bytes and is used as the divisor for the percentage.
	 */
	public DownloadProgressTask(ItemHolder holder, long id, int total) {
		super();
		this.holder = holder;
		this.downloadId = id;
		this.total = total;
		// A total of 0 or less becomes 100, so the division below never divides by zero.
		if (this.total < 1) {
			this.total = 100;
		}
	}

	protected Integer pollStatus(Void... params) {
		// This flag is set on the worker thread and cleared in onDownloadFinished on the UI
		// thread.
		holder.downloading = true;

		// poll the download until it succeeds or fails
		DownloadProgress progress = new DownloadProgress();
		// The download is matched by the id that EfsDownloader.enqueueDownload returned.
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		while (true) {

			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}

			// This reuses one DownloadProgress. When the query finds no row, the previous readings
			// stay in place.
			EfsDownloader.queryDownloadStatus(query, progress);
			if (progress.failed) {
				return DownloadManager.STATUS_FAILED;
			}
			int status = progress.status;
			// The loop ends only on success or failure. Pending and paused states fall to the
			// default case and keep polling.
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				return DownloadManager.STATUS_SUCCESSFUL;
			case DownloadManager.STATUS_FAILED:
				return DownloadManager.STATUS_FAILED;
			case DownloadManager.STATUS_RUNNING:
				int bytesSoFar = progress.bytesSoFar;
				// A percentage is published only when the byte count changed, so an idle download
				// sends no UI updates. For example, 2,621,440 of 5,242,880 bytes gives 50.
				if (lastProgress != bytesSoFar) {
					int newProg = (int) (bytesSoFar * 100L / total); // long: bytes * 100 overflows an int above ~21 MB
					publishProgress(newProg);
				}
				lastProgress = bytesSoFar;
				break;
			default:
				break;
			}

		}
	}

	protected void onDownloadFinished(Integer result) {
		super.onPostExecute(result);
		holder.downloading = false;

		// Success disables the button at "complete". Failure re-enables the download label so the
		// user can retry.
		switch (result) {
		case DownloadManager.STATUS_SUCCESSFUL:
			holder.progressButton.setText(R.string.download_complete);
			holder.progressButton.setBackgroundResource(R.drawable.btn_efs_down);
			holder.progressButton.setEnabled(false);
			holder.progressButton.setProgressMode(false);
			break;
		case DownloadManager.STATUS_FAILED:
			holder.progressButton.setProgressMode(false);
			holder.progressButton.setText(R.string.download);
			holder.progressButton.setBackgroundResource(R.drawable.btn_efs_down);
			break;
		default:

			break;
		}
	}

	protected void showProgress(Integer... values) {
		super.onProgressUpdate(values);
		int progress = values[0];
		// The same value drives both the label, such as "50%", and the bar, whose maximum
		// ItemHolder sets to 100.
		holder.progressButton.setText(progress + "%");
		holder.progressButton.setProgress(progress);

	}

	@Override
	protected Integer doInBackground(Void... params) {
		return pollStatus(params);
	}

	@Override
	protected void onPostExecute(Integer result) {

		onDownloadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		showProgress(values);
	}
}
