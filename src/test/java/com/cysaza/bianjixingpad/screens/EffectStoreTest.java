/*
 * Robolectric tests of the material store screen. open registers a downloads provider package with
 * the shadow package manager, builds an intent with a title and an optional type, and runs the
 * activity through setup; count reads how many items a grid's adapter holds. The first test checks
 * the title label, waits for the no-server toast and expects an empty hottest grid. The second
 * passes a parsed page straight to onDataLoaded and checks which grid takes it and the page limit
 * it sets. It then queues a download and checks that the effect is refused once ResourceStore
 * records it. tearDown resets the statics these tests change, so test order does not matter.
 */
package com.cysaza.bianjixingpad.screens;

import static com.cysaza.bianjixingpad.EditorScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.effects.DownloadItem;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.EfsInfoFetch;
import com.cysaza.bianjixingpad.efs.resource.ResourceStore;
import com.cysaza.bianjixingpad.ui.activities.EffectBrowsingActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The material store (EffectBrowsingActivity): empty replies, page routing, download queueing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EffectStoreTest {
	/**
	 * Stays null when a test throws before open returns; tearDown then skips the lifecycle calls.
	 */
	private ActivityController<EffectBrowsingActivity> controller;

	@After
	public void tearDown() {
		// Pause, stop and destroy in that order walk the activity back down its lifecycle.
		if (controller != null)
			controller.pause().stop().destroy();
		// The page limits and pendingMaterials are static and outlive the activity, so the
		// newestMaxPage of 3 set by the second test would otherwise leak into the next test.
		EffectBrowsingActivity.hotestMaxPage = -1;
		EffectBrowsingActivity.newestMaxPage = -1;
		QditorMainActivity.pendingMaterials.clear();
	}

	/** Opens the store for a type (0: none); the device's download provider is installed first. */
	static ActivityController<EffectBrowsingActivity> open(String title, int type) {
		// Only the package name is filled in, in both PackageInfo and its ApplicationInfo, which
		// is enough for installPackage to report the package as present.
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		downloads.applicationInfo = new ApplicationInfo();
		downloads.applicationInfo.packageName = downloads.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectBrowsingActivity.class)
				.putExtra("title", title);
		// A type of 0 leaves the extra out entirely, so the activity sees an intent with no "type"
		// key.
		if (type != 0)
			intent.putExtra("type", type);
		// setup runs create, start, postCreate, resume and visible, so the views exist before the
		// test reads them.
		return Robolectric.buildActivity(EffectBrowsingActivity.class, intent).setup();
	}

	static int count(EffectBrowsingActivity store, int gridId) {
		// Returns 0 instead of failing when the grid has no adapter yet, for example before any
		// page has loaded.
		ListAdapter adapter = ((GridView) store.findViewById(gridId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Test
	public void anEmptyReplyShowsTheNoServerToast() throws Exception {
		controller = open("Store", 0);
		EffectBrowsingActivity store = controller.get();
		assertEquals("Store", ((TextView) store.findViewById(R.id.effect_title)).getText().toString());
		String noServer = store.getString(R.string.msg_no_server);
		waitFor(() -> noServer.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(store, R.id.gridview_hotest));
	}

	@Test
	public void aPageGoesToTheTabThatAskedAndDownloadsAreQueuedOnce() throws Exception {
		controller = open("Borders", 2);
		final EffectBrowsingActivity store = controller.get();
		// the first page of the hottest tab is answered (a store server may be up) or not
		waitFor(() -> count(store, R.id.gridview_hotest) > 0 || ShadowToast.getTextOfLatestToast() != null);
		int hottest = count(store, R.id.gridview_hotest);

		// a page of the newest list arriving while the hottest tab shows goes to the newest grid
		// (one entry of the store's reply, read as EfsInfoFetch reads it)
		Method parse = EfsInfoFetch.class.getDeclaredMethod("parseEffect", JSONObject.class, int.class);
		parse.setAccessible(true);
		// The test later expects newestMaxPage to be 3 after this page, which matches the "shu"
		// value in this entry.
		EffectInfo frame = (EffectInfo) parse.invoke(null, new JSONObject("{\"goods_id\":7,"
				+ "\"goods_name\":\"frame7\",\"goods_thumb\":\"images/frame7.png\","
				+ "\"goods_down_url\":\"www.material-store.example/files/frame7.efs?v=2\",\"shu\":3}"), 2);
		List page = new ArrayList();
		page.add(frame);
		store.onDataLoaded(page, 2);
		// Runs any work onDataLoaded posted to the main looper before the grids are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hottest, count(store, R.id.gridview_hotest));
		assertEquals(1, count(store, R.id.gridview_newest));
		assertEquals(3, EffectBrowsingActivity.newestMaxPage);

		// a download is queued under the package's file name in the border folder
		long id = store.downloadEffect(frame);
		assertTrue(id >= 0);
		// The download just queued is the last entry in pendingMaterials.
		DownloadItem queued = QditorMainActivity.pendingMaterials.get(QditorMainActivity.pendingMaterials.size() - 1);
		assertEquals(id, queued.getId());
		// The name is the last segment of goods_down_url without its query:
		// ".../files/frame7.efs?v=2" gives "frame7.efs".
		assertEquals("frame7.efs", queued.getName());
		assertEquals(MediaFiles.borderPath, queued.getPath());

		// an effect already installed is not downloaded again
		ResourceStore resources = new ResourceStore(store);
		resources.addOther(frame);
		resources.close();
		assertEquals(-1, store.downloadEffect(frame));
	}
}
