/*
 * Loads one page of effects for one category (1 animation, 2 border, 3 sticker, 4 word) and one
 * sort order. A blocking LoadingDialog is shown while the page loads. Fetch errors become an empty
 * list, so the result is either handed to the activity or reported with a no-server toast. If the
 * back button cancels the task, no result is delivered.
 */
package com.cysaza.bianjixingpad.effects;

import static com.cysaza.bianjixingpad.core.MediaConfig.logEvent;
import static com.cysaza.bianjixingpad.effects.EfsInfoFetch.fetchAnimList;
import static com.cysaza.bianjixingpad.effects.EfsInfoFetch.fetchBorderList;
import static com.cysaza.bianjixingpad.effects.EfsInfoFetch.fetchStickerList;
import static com.cysaza.bianjixingpad.effects.EfsInfoFetch.fetchWordList;

import android.os.AsyncTask;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.activities.EffectBrowsingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EffectListTask extends AsyncTask<Void, Void, List> {

	private EffectBrowsingActivity activity;
	private int efsType;
	private int sortMode;
	private int page;
	private LoadingDialog progressDialog = null;
	/**
	 * This becomes true only after a non-empty page has been handed to the activity.
	 */
	private boolean loaded;

	public EffectListTask(EffectBrowsingActivity activity, int listType, int sortType, int pageIndex) {
		this.activity = activity;
		this.efsType = listType;
		this.sortMode = sortType;
		this.page = pageIndex;
		loaded = false;
	}

	protected List loadList(Void... params) {

		logEvent("EfsInfoFetch", "EfsInfoFetch doInBackground s, efsType=" + efsType);
		// An efsType outside 1 to 4 leaves this empty list in place, which leads to the no-server
		// toast.
		List list = new ArrayList();

		// 1: anim, 2: border, 3: sticker, 4: word
		switch (efsType) {
		case 1:
			try {
				list = fetchAnimList(sortMode, page);
			} catch (Exception e) {
				e.printStackTrace();
				// Network and JSON errors are swallowed here. The caller sees the same empty
				// result as an empty server reply.
				list = Collections.emptyList();
			}
			break;
		case 2:
			try {
				list = fetchBorderList(sortMode, page);
			} catch (Exception e) {
				e.printStackTrace();
				list = Collections.emptyList();
			}
			break;
		case 3:
			try {
				list = fetchStickerList(sortMode, page);
			} catch (Exception e) {
				e.printStackTrace();
				list = Collections.emptyList();
			}
			break;
		case 4:
			try {
				list = fetchWordList(sortMode, page);
			} catch (Exception e) {
				e.printStackTrace();
				list = Collections.emptyList();
			}
			break;
		}

		logEvent("EfsInfoFetch", "EfsInfoFetch doInBackground e, list=" + list.size());

		return list;

	}

	protected void onListLoaded(List list) {
		super.onPostExecute(list);

		// The dialog is dismissed and the reference dropped, so a second call does not touch it
		// again.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

		// An empty page is treated as a server failure, and loaded stays false.
		if (list.size() > 0) {
			// sortMode names the tab that asked (1 hotest, 2 newest), which may no longer be current.
			activity.onDataLoaded(list, sortMode);
			loaded = true;
		} else {
			activity.showNoServerToast();
		}

	}
	
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	protected List doInBackground(Void... params) {
		return loadList(params);
	}

	@Override
	protected void onPostExecute(List list) {
		onListLoaded(list);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String title = activity.getString(R.string.msg_load);
		String message = activity.getString(R.string.msg_loading);
		// The task is passed twice, as owner and as task. The dialog's back handler cancels it.
		progressDialog = new LoadingDialog(this, activity, this, title, message);
		progressDialog.show();
	}
}
