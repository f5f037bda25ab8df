/*
 * Checks UpgradeManager's stored state using Robolectric's application context. App keys saved to
 * shared preferences are read back into MediaConfig.settings, and a later save without a server
 * time leaves the stored time in place. A pay check that no server confirms leaves the stored pay
 * value alone, and the first-launch check answers true only once. The tests share the static
 * fields of QditorActivity and MediaConfig, so resetStatics puts them back after each test.
 */
package com.cysaza.bianjixingpad.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.MediaConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeManagerTest {

	/**
	 * Runs after every test, so a context, settings object or pay path set by one test cannot leak
	 * into the next through these static fields.
	 */
	@After
	public void resetStatics() {
		QditorActivity.appContext = null;
		MediaConfig.settings = null;
		MediaConfig.payPath = "/arpay.php";
	}

	@Test
	public void appKeysAreStoredWithTheServerTimeAndReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(UpgradeManager.hasAppKeyInfo(ctx));
		TaskSet keys = new TaskSet();
		keys.youku.appKey = "yk";
		keys.renren.appId = "42";
		UpgradeManager.saveAppKeys(ctx, keys, 7);
		// Reads the stored time straight from the preferences file (mode 0 is
		// Context.MODE_PRIVATE), proving that the explicit server time 7 was written.
		assertEquals(7, ctx.getSharedPreferences("cnp_upgrade_info", 0).getLong("cnp_last_appkey_time", 0));
		// keys saved without a server time (upload dialog) do not lower the stored one
		UpgradeManager.saveAppKeys(ctx, keys);
		assertEquals(7, ctx.getSharedPreferences("cnp_upgrade_info", 0).getLong("cnp_last_appkey_time", 0));
		assertTrue(UpgradeManager.hasAppKeyInfo(ctx));
		// A fresh, empty TaskSet shows that the values below come from preferences and not from
		// the object saved earlier.
		MediaConfig.settings = new TaskSet();
		UpgradeManager.loadAppKeys(ctx);
		assertEquals("yk", MediaConfig.settings.youku.appKey);
		assertEquals("42", MediaConfig.settings.renren.appId);
	}

	@Test
	public void aPayCheckTheServerDoesNotConfirmLeavesTheAppUnpaid() {
		Context ctx = RuntimeEnvironment.getApplication();
		QditorActivity.appContext = ctx;
		// The host is under the reserved example domain, which does not resolve, so no server can
		// confirm the payment.
		MediaConfig.payPath = "http://www.bianjixingpad.example/arpay.php";
		// One-element array that the check can fill with a result code; it starts at 0.
		int[] code = new int[1];
		assertFalse(UpgradeManager.checkPayStatus(ctx, code));
		assertNotEquals(101, code[0]);
		// The default 100 is returned when nothing was stored; either way the stored value must
		// not be 101.
		assertNotEquals(101, ctx.getSharedPreferences("cnp_pay_status", 0).getInt("cnp_pay_value", 100));
	}

	@Test
	public void theFirstLaunchIsReportedOnce() {
		Context ctx = RuntimeEnvironment.getApplication();
		// On a fresh application the first call reports a first launch and records it, so the
		// second call with the same context returns false.
		assertTrue(UpgradeManager.isFirstLaunch(ctx));
		assertFalse(UpgradeManager.isFirstLaunch(ctx));
	}
}
