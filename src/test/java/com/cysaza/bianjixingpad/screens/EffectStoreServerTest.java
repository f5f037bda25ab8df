/*
 * Drives the material store screen against an HTTP server on local port 80, starting StubServer
 * only when nothing answers there already. The first test pages the hottest grid to its last page
 * and switches to the newest tab. The second test opens the editor, starts a border download from
 * the store, completes it by hand through DownloadManager's shadow, and checks that the editor's
 * frame list grows by one. tearDown closes both screens and resets the static page counts and
 * pending downloads, because they outlive the activities.
 */
package com.cysaza.bianjixingpad.screens;

import static com.cysaza.bianjixingpad.screens.EffectStoreTest.count;
import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.GridView;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effects.DownloadItem;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.stubserver.StubServer;
import com.cysaza.bianjixingpad.ui.activities.EffectBrowsingActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.ProgressButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The material store against the store stand-in (stubs/server): grid, paging to the end, sort tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EffectStoreServerTest {
	private ActivityController<EffectBrowsingActivity> controller;

	/**
	 * Set only when this test started the server, so tearDown stops only a server it started
	 * itself.
	 */
	private boolean startedServer;

	private ActivityController<QditorMainActivity> editor;

	/**
	 * The page counts go back to -1 and the pending download list is emptied because these static
	 * fields outlive each store and editor screen.
	 */
	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (editor != null)
			EditorScreens.close(editor);
		ExportScreenTest.resetStatics();
		if (startedServer)
			StubServer.stop();
		EffectBrowsingActivity.hotestMaxPage = -1;
		EffectBrowsingActivity.newestMaxPage = -1;
		QditorMainActivity.pendingMaterials.clear();
	}

	/** The store stand-in, unless it already serves on this machine. */
	private void serverUp() throws IOException {
		// A connection that succeeds means a server already listens there, and the socket is
		// closed at once; a failed connection starts StubServer.
		try (Socket probe = new Socket("127.0.0.1", 80)) {
		} catch (IOException down) {
			StubServer.start();
			startedServer = true;
		}
	}

	@Test
	public void gridFillsPagesToTheEndAndTheSortTabsSwitch() throws Exception {
		serverUp();
		// Opens the store titled Borders with type 2, the type the first grid item is then
		// asserted to carry.
		controller = EffectStoreTest.open("Borders", 2);
		final EffectBrowsingActivity store = controller.get();
		waitFor(() -> count(store, R.id.gridview_hotest) > 0);
		GridView hottest = (GridView) store.findViewById(R.id.gridview_hotest);
		// The static page count is read only after the first page has filled the grid.
		int pages = EffectBrowsingActivity.hotestMaxPage;
		assertTrue(pages >= 1);
		assertEquals(2, ((EffectInfo) hottest.getAdapter().getItem(0)).type);

		// scrolling stops at the end of the list: the next page, until the last one
		for (int page = 2; page <= pages; page++) {
			// Taken before the scroll event, so the wait below sees the grid grow past it.
			final int before = count(store, R.id.gridview_hotest);
			// Runs pending main-thread messages before the next scroll event is delivered.
			shadowOf(Looper.getMainLooper()).idle();
			// An idle scroll state reported on the grid is what asks the store for the next page.
			store.onScrollStateChanged(hottest, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> count(store, R.id.gridview_hotest) > before);
		}
		int all = count(store, R.id.gridview_hotest);
		// One more idle scroll after the last page; after 300 ms and a looper idle the count must
		// be unchanged and no toast shown.
		store.onScrollStateChanged(hottest, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(all, count(store, R.id.gridview_hotest));
		assertNull(ShadowToast.getTextOfLatestToast());

		// the newest tab loads its own first page
		store.findViewById(R.id.tab_newest).performClick();
		waitFor(() -> count(store, R.id.gridview_newest) > 0);
		// Switching tabs leaves the items in the hottest grid as they were.
		assertEquals(all, count(store, R.id.gridview_hotest));
	}

	@Test
	public void aDownloadedBorderJoinsTheEditorsFramesAndIsNotDownloadedTwice() throws Exception {
		serverUp();
		// the work folders the main screen makes at start-up
		MediaFiles.ensureRootDir();
		MediaFiles.createDirectories();
		MediaFiles.createEffectDirectories();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), QditorMainActivity.class)
				.putExtra("flag", 1).putExtra("projectName", "Store");
		// setup() runs the activity through create, start, resume and visible.
		editor = Robolectric.buildActivity(QditorMainActivity.class, open).setup();
		// Waits for the frame adapter to exist and hold clips and for the progress dialog to be
		// gone, so start-up loading is over before the count is taken.
		waitFor(() -> QditorMainActivity.frameAdapter != null && QditorMainActivity.frameAdapter.getClipCount() > 0
				&& QditorActivity.progressDialog == null);
		int frames = QditorMainActivity.frameAdapter.getClipCount();

		// the frame library's add cell opens the store for borders
		editor.get().addEffect(42);
		// Robolectric only records the launch, so the test builds the store itself from the
		// recorded intent's title and type.
		Intent storeIntent = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals(2, storeIntent.getIntExtra("type", 0));
		controller = EffectStoreTest.open(storeIntent.getStringExtra("title"), 2);
		final EffectBrowsingActivity store = controller.get();
		waitFor(() -> count(store, R.id.gridview_hotest) > 0);
		GridView hottest = (GridView) store.findViewById(R.id.gridview_hotest);
		// Measuring and laying out the grid creates its child views; without this, getChildAt(0)
		// would return null.
		hottest.measure(1280, 800);
		hottest.layout(0, 0, 1280, 800);
		final EffectInfo effect = (EffectInfo) hottest.getAdapter().getItem(0);
		final ProgressButton button = (ProgressButton) hottest.getChildAt(0).findViewById(R.id.download_res);
		button.performClick();
		waitFor(() -> !QditorMainActivity.pendingMaterials.isEmpty());
		DownloadItem item = QditorMainActivity.pendingMaterials.get(0);

		// the host's part: DownloadManager fetches the file to the request's destination, then broadcasts
		DownloadManager dm = (DownloadManager) store.getSystemService(Context.DOWNLOAD_SERVICE);
		// Finds the request the store queued through the download id kept on the DownloadItem.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(item.getId()));
		File target = new File(request.getDestination().getPath());
		// The destination must be the item's folder plus its file name.
		assertEquals(new File(item.getPath(), item.getName()), target);
		// Fetches the file from the request's URI and writes it to the destination, replacing any
		// earlier copy.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Fills in the size and a successful status so that a query on this id reports the
		// download done, then broadcasts the completion as the platform would.
		request.setBytesSoFar(target.length());
		request.setTotalSize(target.length());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		store.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, item.getId()));

		// Once the completion broadcast is handled, the editor's frame list must grow by exactly
		// one.
		waitFor(() -> QditorMainActivity.frameAdapter.getClipCount() == frames + 1);
		assertEquals(store.getString(R.string.download_complete), button.getText().toString());
		// Asking again for an effect that is already downloaded returns -1 instead of queuing a
		// second download.
		assertEquals(-1, store.downloadEffect(effect));
	}
}
