/*
 * Shows downloadable effects of one type in a two-tab grid (hot and newest), fetched a page at a
 * time by EffectListTask and delivered back through onDataLoaded, which appends to that tab's list
 * and creates or refreshes its adapter. Selecting a tab through the radio group calls
 * loadCurrentTab, which starts or restarts that tab's fetch. When a grid stops scrolling with its
 * last cell visible, loadNextPage fetches the next page for the visible tab. Page limits, the
 * language index, the download-manager flag and the live instance are static, so other classes can
 * read them without a reference. downloadEffect picks a folder by type, skips effects the
 * ResourceStore already holds, and registers each queued download with QditorMainActivity.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effects.DownloadItem;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.EffectListTask;
import com.cysaza.bianjixingpad.effects.EfsDownloader;
import com.cysaza.bianjixingpad.efs.resource.ResourceStore;
import com.cysaza.bianjixingpad.ui.effects.EffectGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class EffectBrowsingActivity extends BaseActivity implements
		OnScrollListener, OnCheckedChangeListener {

	/**
	 * Number of grid columns; also the divisor for the cell width computed in onCreate.
	 */
	private int columnCount = 6;
	/**
	 * Cell width in pixels: the shorter screen side divided by columnCount, so the same width
	 * results in either orientation.
	 */
	private float columnWidth;
	/**
	 * Cell image height: 1.2 times the cell width, truncated to whole pixels; it is passed to each
	 * adapter together with the width.
	 */
	private float imageHeight;
	private GridView hotestGrid, newestGrid;
	RadioGroup tabGroup;
	RadioButton hotestTab, newestTab;
	EffectListTask hotestTask, newestTask;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no browser is alive.
	 */
	public static EffectBrowsingActivity instance = null;
	/**
	 * Page totals reported for each tab, -1 until the first non-empty result arrives; loadNextPage
	 * never requests past them. Because they are static, they carry over into a new instance of
	 * this activity.
	 */
	public static int hotestMaxPage = -1;
	public static int newestMaxPage = -1;
	public static int languageIdx = 1;

	private String title = "";

	/**
	 * Re-evaluated in every onResume from the system download provider's enabled state.
	 */
	public static boolean downloadMgrEnabled = true;
	String fileName;
	String savePath;

	// type:1动画，2边框，3卡片，4过渡
	private int type = 0;
	private TextView titleView;
	EffectGridAdapter hotestAdapter = null;
	EffectGridAdapter newestAdapter = null;
	List hotestItems = new ArrayList();
	List newestItems = new ArrayList();

	/**
	 * Last page requested for each tab, starting at 1; loadNextPage increments it before launching
	 * the next task.
	 */
	private int hotestPage = 1, newestPage = 1;
	/**
	 * 1 is the hot tab and 2 the newest; it selects the grid shown and the list that
	 * loadCurrentTab and loadNextPage act on.
	 */
	int currentTab = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated instance closes itself instead of restoring, so every live browser starts
		// from page 1 of the hot tab.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		setContentView(R.layout.activity_effectbrowsing);

		Display display = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		float dw = p.x;
		float dh = p.y;
		// Shorter side of the screen, e.g. 1200 on a 1920×1200 display, giving 200 px cells with
		// six columns and an image height of 240 px.
		float columnWidth = dw > dh ? dh : dw;

		instance = this;
		this.columnWidth = columnWidth / columnCount;
		imageHeight = (int) (this.columnWidth * 1.2);

		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);

		initViews();

		// Only the hot tab is fetched at start; the newest tab is first fetched when the user
		// selects it, through onCheckedChanged.
		languageIdx = getResources().getInteger(R.integer.language_idx);
		hotestTask = new EffectListTask(this, type, 1, hotestPage);
		hotestTask.execute();
	}

	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	protected void onResume() {
		super.onResume();
		// 3 is the library's disabled-by-user state; in that case downloads are flagged off and a
		// message about enabling the download manager is shown.
		if (getPackageManager().getApplicationEnabledSetting(
				"com.android.providers.downloads") == 3) {
			downloadMgrEnabled = false;
			Toast.makeText(this, getString(R.string.msg_enable_downloadmgr),
					Toast.LENGTH_LONG).show();
		} else {
			downloadMgrEnabled = true;
		}
	}

	private void initViews() {
		hotestGrid = (GridView) findViewById(R.id.gridview_hotest);
		newestGrid = (GridView) findViewById(R.id.gridview_newest);

		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		hotestTab = (RadioButton) findViewById(R.id.tab_hotest);
		newestTab = (RadioButton) findViewById(R.id.tab_newest);

		ImageButton closeBtn = (ImageButton) findViewById(R.id.back);
		closeBtn.setOnClickListener(new EffectBrowsingCloseListener(this));

		ImageButton refreshBtn = (ImageButton) findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(new EffectBrowsingActionListener(this));

		tabGroup.setOnCheckedChangeListener(this);

		hotestGrid.setOnScrollListener(this);
		newestGrid.setOnScrollListener(this);

		titleView = (TextView) findViewById(R.id.effect_title);
		titleView.setText(title);

		// Both adapters are still null on this first call, so it only sets the column counts and
		// shows the hot grid with its tab checked.
		refreshViews();
	}

	private void refreshViews() {
		newestGrid.setNumColumns(columnCount);
		hotestGrid.setNumColumns(columnCount);

		if (hotestAdapter != null) {
			hotestGrid.setAdapter(hotestAdapter);
		}
		if (newestAdapter != null) {
			newestGrid.setAdapter(newestAdapter);
		}
		if (currentTab == 1) {
			newestGrid.setVisibility(View.GONE);
			hotestGrid.setVisibility(View.VISIBLE);
			hotestTab.setChecked(true);
			newestTab.setChecked(false);
		} else {
			newestGrid.setVisibility(View.VISIBLE);
			hotestGrid.setVisibility(View.GONE);
			hotestTab.setChecked(false);
			newestTab.setChecked(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {// 滚动状态
			if (hotestAdapter != null) {
				hotestAdapter.setImageLoadingEnabled(true);
			}

			if (newestAdapter != null) {
				newestAdapter.setImageLoadingEnabled(true);
			}

		} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (hotestAdapter != null) {
				hotestAdapter.setImageLoadingEnabled(false);
			}
			if (newestAdapter != null) {
				newestAdapter.setImageLoadingEnabled(false);
			}

			// Only a scroll that comes to rest with the last cell visible asks for more, so a
			// fling produces one page request when it stops, not one per frame.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				loadNextPage();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * A tab whose task reports loaded is left alone. A tab with no task gets its first fetch. A
	 * tab whose task has not loaded has that task cancelled if it is running, and is refetched at
	 * its current page.
	 */
	final void loadCurrentTab() {
		switch (currentTab) {
		case 1:
			if (hotestTask == null) {
				hotestTask = new EffectListTask(EffectBrowsingActivity.this,
						type, 1, hotestPage);
				hotestTask.execute();
			} else if (!hotestTask.isLoaded()) {
				if (hotestTask.getStatus() == AsyncTask.Status.RUNNING) {
					hotestTask.cancel(true);
				}
				hotestTask = new EffectListTask(this, type, 1, hotestPage);
				hotestTask.execute();
			}
			break;
		case 2:
			if (newestTask == null) {
				newestTask = new EffectListTask(EffectBrowsingActivity.this,
						type, 2, newestPage);
				newestTask.execute();
			} else if (!newestTask.isLoaded()) {
				if (newestTask.getStatus() == AsyncTask.Status.RUNNING) {
					newestTask.cancel(true);
				}
				newestTask = new EffectListTask(this, type, 2, newestPage);
				newestTask.execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Allows only one request per tab at a time. The page counter advances only while it is below
	 * the max page (page count) reported by the server.
	 */
	private void loadNextPage() {
		switch (currentTab) {
		case 1:
			// A running task blocks a new request, so repeated end-of-list stops cannot skip
			// pages; e.g. with a max page of 5 the hot tab fetches pages 2 through 5 and then
			// stops asking.
			if (hotestTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (hotestPage < hotestMaxPage) {
					hotestPage++;
					hotestTask = new EffectListTask(this, type, 1, hotestPage);
					hotestTask.execute();
				}
			}
			break;

		case 2:
			if (newestTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (newestPage < newestMaxPage) {
					newestPage++;
					newestTask = new EffectListTask(this, type, 2, newestPage);
					newestTask.execute();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Enqueues the download of an effect file.
	 * 
	 * @param effect
	 * @return the download id, or -1 if nothing was enqueued
	 */
	public long downloadEffect(EffectInfo effect) {
		long downloadId = -1;
		MediaConfig.logEvent(tag, "DownloadEfsFile s");
		String url = effect.downloadUrl;
		// fileName and savePath are kept in fields and are also passed into the queued
		// DownloadItem.
		fileName = effect.fileName;

		// A type outside 1–4 leaves savePath at its previous value, which is null on the first
		// download.
		switch (type) {
		case 1:
			savePath = MediaFiles.animePath;
			break;
		case 2:
			savePath = MediaFiles.borderPath;
			break;
		case 3:
			savePath = MediaFiles.cardPath;
			break;
		case 4:
			savePath = MediaFiles.talkPath;
			break;
		}
		MediaConfig.logEvent(tag, "DownloadEfsFile url=" + url
				+ ", fileName=" + fileName + ",savePath=" + savePath);

		String toast = getString(R.string.downloading);
		ResourceStore store = new ResourceStore(this);
		try {
			// Animations and other effect kinds are checked by goodsId through separate
			// ResourceStore queries; a hit closes the store and returns -1 without queuing
			// anything.
			if (type == 1) {
				if (store.hasAnim(effect.goodsId)) {
					store.close();
					Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
					return downloadId;
				}
			} else {
				if (store.hasOther(effect.goodsId)) {
					store.close();
					Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
					return downloadId;
				}
			}
			store.close();
			Toast.makeText(this, getString(R.string.downloading),
					Toast.LENGTH_LONG).show();
			downloadId = EfsDownloader.enqueueDownload(this, url, savePath,
					fileName);
			MediaConfig.logEvent(tag, "DownloadEfsFile downloadId="
					+ downloadId);
			// Hands the id, name, folder, type and effect to QditorMainActivity through a static
			// call, so no reference to that activity is needed here.
			QditorMainActivity
					.addDownloadItem(new DownloadItem(downloadId, fileName, savePath, type,
							effect));
			MediaConfig.logEvent(tag, "DownloadEfsFile e");
		} catch (Exception e) {
			MediaConfig.logError("Exception", e.getMessage()
					+ ":Exception: step1 at " + tag);
			downloadId = -1;
		}
		return downloadId;
	}

	public void showNoServerToast() {
		Resources r = getResources();
		String msg = r.getString(R.string.msg_no_server);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Results go to the tab that asked for them (1 hotest, 2 newest), even if the user has switched
	 * tabs meanwhile. The max page comes from the first item's count, and an empty result leaves it
	 * unchanged. The adapter wraps the list itself, so items appended later only need
	 * notifyDataSetChanged.
	 */
	public void onDataLoaded(List items, int tab) {
		switch (tab) {
		case 1:
			// The first item's count is the tab's page total; e.g. a count of 5 lets loadNextPage
			// go up to page 5. Later pages overwrite it with their own first item's count.
			if (items.size() != 0) {
				hotestMaxPage = ((EffectInfo) items.get(0)).count;
			}
			hotestItems.addAll(items);

			if (hotestAdapter == null) {
				hotestAdapter = new EffectGridAdapter(this, hotestItems);
				hotestAdapter.setTouchPosition(columnWidth, imageHeight);
				hotestGrid.setAdapter(hotestAdapter);
			} else {
				hotestAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (items.size() != 0) {
				newestMaxPage = ((EffectInfo) items.get(0)).count;
			}
			newestItems.addAll(items);

			if (newestAdapter == null) {
				newestAdapter = new EffectGridAdapter(this, newestItems);
				newestAdapter.setTouchPosition(columnWidth, imageHeight);
				newestGrid.setAdapter(newestAdapter);
			} else {
				newestAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch recolors the tab labels, swaps which grid is visible and then loads the tab,
		// so the first visit to the newest tab triggers its first fetch.
		switch (checkedId) {
		case R.id.tab_hotest:
			currentTab = 1;
			hotestTab.setTextColor(Color.rgb(0, 145, 205));
			newestTab.setTextColor(Color.rgb(80, 80, 80));
			newestGrid.setVisibility(View.GONE);
			hotestGrid.setVisibility(View.VISIBLE);
			loadCurrentTab();
			break;
		case R.id.tab_newest:
			currentTab = 2;
			newestTab.setTextColor(Color.rgb(0, 145, 205));
			hotestTab.setTextColor(Color.rgb(80, 80, 80));
			hotestGrid.setVisibility(View.GONE);
			newestGrid.setVisibility(View.VISIBLE);

			loadCurrentTab();
			break;
		}
	}
}
