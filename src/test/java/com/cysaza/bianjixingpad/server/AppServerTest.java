package com.cysaza.bianjixingpad.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.stubserver.StubServer;
import com.cysaza.bianjixingpad.upgrade.TaskSet;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own server through the stand-in (pay and licence refused, update offer, APK, app keys). */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
	Context app;

	@Before
	public void setUp() throws IOException {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = app;
		MediaConfig.settings = new TaskSet();
		// the device id the app reads at start (Robolectric's device has none)
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e2b7d4a61");
		MediaConfig.currentAppKey = "5f3a9c0e2b7d4a61";
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void payAndLoginAreRefusedAndTheNewerTrialIsOfferedWithItsKeys() throws Exception {
		int[] err = new int[1];
		assertFalse(UpgradeManager.checkPayStatus(app, err));
		assertEquals(100, err[0]);
		assertEquals(100, app.getSharedPreferences("cnp_pay_status", 0).getInt("cnp_pay_value", 100));
		assertEquals(102, UpgradeManager.login(app, "someone", "secret"));
		String payPage = read(MediaConfig.payPath + "?act=pay&type=pad&id=" + MediaConfig.currentAppKey);
		assertTrue(payPage, payPage.contains("5f3a9c0e2b7d4a61"));

		// start-up check of an unpaid app: the newer trial is offered, keys come with it
		VersionInfo info = new VersionInfo();
		assertTrue(UpgradeManager.getUpgradeInfo(app, false, true, err, info));
		assertEquals("2015.01.20", info.versionName);
		assertTrue(info.description.startsWith("Trial 2015.01.20"));
		assertEquals(info.apkLen, read(info.apkUrl).length());
		assertEquals(info.lastAppkeyTime, app.getSharedPreferences("cnp_upgrade_info", 0).getLong("cnp_last_appkey_time", 0));
		assertEquals("stub-youku-key", MediaConfig.settings.youku.appKey);
		assertEquals("100001", MediaConfig.settings.renren.appId);
		assertEquals(UpgradeManager.APIINFO_NEW_VERSION_FULL, UpgradeManager.checkNewVersion(app, new VersionInfo()));
		// none once the app has that version
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2015.01.20";
		assertEquals(UpgradeManager.APIERR_SUCCESS, UpgradeManager.checkNewVersion(app, new VersionInfo()));

		// no full version for an app that has not paid
		assertFalse(UpgradeManager.getUpgradeInfo(app, true, true, err, new VersionInfo()));
		assertEquals(UpgradeManager.APIERR_API_ERROR, err[0]);

		// the upload dialog's key fetch fails while the server is down
		StubServer.stop();
		assertEquals(UpgradeManager.APIERR_STATUS_ERROR, UpgradeManager.fetchAppKeys(MediaConfig.currentAppKey, new TaskSet()));
	}

	static String read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}
}
