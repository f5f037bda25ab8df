package com.cysaza.bianjixingpad.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The material store (EffectBrowsingActivity) without a store server, and its page routing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EffectStoreTest {

	@Test
	public void noServerToastThenPagesGoToTheTabThatAskedAndStoredEffectsAreRefused() throws Exception {
		// the device's download provider (the store checks that it is enabled)
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		downloads.applicationInfo = new ApplicationInfo();
		downloads.applicationInfo.packageName = downloads.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectBrowsingActivity.class)
				.putExtra("title", "Borders").putExtra("type", 2);
		EffectBrowsingActivity store = Robolectric.buildActivity(EffectBrowsingActivity.class, intent)
				.setup().get();
		assertEquals("Borders", ((TextView) store.findViewById(R.id.effect_title)).getText().toString());

		// no store host resolves in the tests: the first page comes back empty
		String noServer = store.getString(R.string.msg_no_server);
		for (int i = 0; i < 400 && !noServer.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(noServer, ShadowToast.getTextOfLatestToast());

		// a page of the newest list arriving while the hotest tab shows goes to the newest grid
		// (one entry of the store's reply, read as EfsInfoFetch reads it)
		Method parse = EfsInfoFetch.class.getDeclaredMethod("parseEffect", JSONObject.class, int.class);
		parse.setAccessible(true);
		EffectInfo frame = (EffectInfo) parse.invoke(null, new JSONObject("{\"goods_id\":7,"
				+ "\"goods_name\":\"frame7\",\"goods_thumb\":\"images/frame7.png\","
				+ "\"goods_down_url\":\"www.material-store.example/files/frame7.efs?v=2\",\"shu\":3}"), 2);
		List page = new ArrayList();
		page.add(frame);
		store.onDataLoaded(page, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((GridView) store.findViewById(R.id.gridview_hotest)).getAdapter());
		assertEquals(1, ((GridView) store.findViewById(R.id.gridview_newest)).getAdapter().getCount());
		assertEquals(3, EffectBrowsingActivity.newestMaxPage);

		// a download is queued under the package's file name in the border folder
		long id = store.downloadEffect(frame);
		assertTrue(id >= 0);
		DownloadItem queued = QditorMainActivity.pendingMaterials.get(QditorMainActivity.pendingMaterials.size() - 1);
		assertEquals(id, queued.getId());
		assertEquals("frame7.efs", queued.getName());
		assertEquals(MediaFiles.borderPath, queued.getPath());

		// an effect already installed is not downloaded again
		ResourceStore resources = new ResourceStore(store);
		resources.addOther(frame);
		resources.close();
		assertEquals(-1, store.downloadEffect(frame));
	}
}
