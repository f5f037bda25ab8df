package com.cysaza.bianjixingpad.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.cysaza.bianjixingpad.EditorScreens;
import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.ui.activities.ExportActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

/** ExportActivity: a saved project without an export is exported and the path returned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ExportScreenTest {

	/** Statics the screens set (QditorActivity.defaultSetting/appContext, the encoder choice). */
	static void resetStatics() {
		// the player screens run without the editor: no timeline control (the main screen drops it too)
		CTimelineCtrl.instance = null;
		QditorActivity.defaultSetting = 1;
		QditorActivity.appContext = null;
		EditorUtil.colorFormat = -1;
		EditorUtil.codecName = "";
	}

	@Before
	public void setUp() {
		resetStatics();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// the main screen is not up in this test: it is told through QditorActivity.instance
			controller.get().notifyOnDestroy = false;
			EditorScreens.close(controller);
		}
		resetStatics();
		PlayerScreenTest.deleteWritten();
	}

	private ActivityController<ExportActivity> controller;

	/**
	 * The device's encoder: big enough buffers for a 640-wide frame, a few bytes out per frame (a
	 * name missing from MediaCodecList is looked up among the decoders).
	 */
	static void registerEncoder() {
		EditorUtil.colorFormat = 19;
		EditorUtil.codecName = "OMX.fake.avc.encoder";
		ShadowMediaCodec.CodecConfig encoder = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
				(in, out) -> out.put(new byte[] { 0, 0, 0, 1, 0x65 }));
		ShadowMediaCodec.addEncoder(EditorUtil.codecName, encoder);
		ShadowMediaCodec.addDecoder(EditorUtil.codecName, encoder);
	}

	@Test
	public void exportsTheProjectRecordsAndReturnsThePath() throws Exception {
		System.loadLibrary("ffplayer");
		registerEncoder();
		String file = PlayerScreenTest.writeProject("Holiday");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class)
				.putExtra("flag", 2).putExtra("projectName", file);
		controller = Robolectric.buildActivity(ExportActivity.class, intent).setup();
		ExportActivity a = controller.get();
		assertEquals(3000, QditorApplication.player.getDuration());

		// the size dialog opens at once with <dcim>/<name>.mp4; OK starts the export
		Dialog sizeDialog = ShadowDialog.getLatestDialog();
		String expected = MediaFiles.dcimPath + "/Holiday.mp4";
		new File(MediaFiles.dcimPath).mkdirs(); // made by the main screen at start-up
		new File(expected).delete();
		PlayerScreenTest.written.add(new File(expected));
		sizeDialog.findViewById(R.id.btn_export_ok).performClick();
		for (int i = 0; i < 400 && !a.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		// the main screen is told on destroy, and then offers the upload
		assertTrue(a.notifyOnDestroy);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(expected, shadowOf(a).getResultIntent().getStringExtra("exportPath"));
		assertTrue(new File(expected).exists());
		// the project now names its export, so the main screen offers the upload next
		String xml = new String(Files.readAllBytes(new File(MediaFiles.projectPath, file).toPath()), "UTF-8");
		assertTrue(xml, xml.contains("exportfile=\"" + expected + "\""));
	}
}
