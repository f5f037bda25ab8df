/*
 * Runs the export size dialog on a bare BaseActivity host, with the shared QditorApplication
 * player wired to it and a fake codec registered with ShadowMediaCodec. open() loads the native
 * library and swaps static settings on QditorActivity and EditorUtil. It then attaches one empty
 * image clip of the given length and shows the dialog. The ExportCallback records each call in
 * order. tearDown stops the player and restores appContext and defaultSetting, because those
 * statics outlive a test.
 */
package com.cysaza.bianjixingpad.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.activities.BaseActivity;
import com.cysaza.bianjixingpad.ui.dialogs.ExportCallback;
import com.cysaza.bianjixingpad.ui.dialogs.ExportSizeDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;

/** The export size dialog: the trial gates, and the export it starts. */
@RunWith(RobolectricTestRunner.class)
public class ExportDialogTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final StringBuilder calls = new StringBuilder();
	/**
	 * Captured when the test instance is created, so tearDown can put back the value that open()
	 * overwrites.
	 */
	private final int defaultSetting = QditorActivity.defaultSetting;

	/**
	 * Empty subclass that only hosts the dialog and the player.
	 */
	public static class Host extends BaseActivity {
	}

	@After
	public void tearDown() {
		QditorApplication.player.stopAll();
		QditorActivity.appContext = null;
		QditorActivity.defaultSetting = defaultSetting;
	}

	private ExportSizeDialog open(long length) {
		// Loads the native ffplayer library before the player is used. System.loadLibrary ignores
		// repeat calls for a library already loaded in the same class loader.
		System.loadLibrary("ffplayer");
		Host host = Robolectric.buildActivity(Host.class).create().get();
		QditorActivity.appContext = host;
		// the export screen's setting (the editor's, 0, would redraw its timeline, which this host has not)
		QditorActivity.defaultSetting = 2;
		// Sets the colour format and codec name on EditorUtil, and the same name is used to
		// register the shadow codec below.
		EditorUtil.colorFormat = 19;
		EditorUtil.codecName = "OMX.fake.avc.encoder";
		// the device's encoder, with buffers for a 640 x 480 frame
		ShadowMediaCodec.CodecConfig encoder = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
				(in, out) -> out.put(new byte[] { 0, 0, 0, 1, 0x65 }));
		// One config is registered under that name as both encoder and decoder. Its callback
		// writes the same five fixed bytes into every output buffer.
		ShadowMediaCodec.addEncoder(EditorUtil.codecName, encoder);
		ShadowMediaCodec.addDecoder(EditorUtil.codecName, encoder);
		QditorApplication.player.setHost(host);
		// as the editor does at start: the preview format
		QditorApplication.player.setupOutputSize(MediaConfig.previewWidth, MediaConfig.previewHeight);
		EmptyImageClip clip = new EmptyImageClip();
		clip.duration = length;
		// The length becomes the attached clip's duration. 40000 in the first test and 1000 in the
		// second fall on either side of the thirty-second limit that the test names refer to.
		QditorApplication.cacheManager.attachImage(clip);
		ExportSizeDialog dialog = new ExportSizeDialog(host, dir.getRoot() + "/clip.mp4", false, new ExportCallback() {
			public void onExportStart() {
				calls.append("start ");
			}

			public void onExportDone(String path) {
				calls.append("done ");
			}

			public void onExportCancel() {
				calls.append("cancel ");
			}
		});
		dialog.show();
		return dialog;
	}

	@Test
	public void overThirtySecondsShowsTheTrialPromptAndExportsNothing() {
		ExportSizeDialog dialog = open(40000);
		dialog.findViewById(R.id.btn_export_ok).performClick();
		// A latest dialog other than the export dialog shows that the prompt opened. The callback
		// saw only cancel, and the player never entered export mode.
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("cancel ", calls.toString());
		assertFalse(CPlayer.isExportMode());
	}

	@Test
	public void okStartsTheExportTitledWithTheFileName() throws Exception {
		ExportSizeDialog dialog = open(1000);
		dialog.findViewById(R.id.btn_export_ok).performClick();
		assertEquals("start ", calls.toString());
		assertTrue(CPlayer.isExportMode());
		// The movie title is the output file name without its .mp4 extension, and outputPath is
		// the full path passed to the dialog.
		assertEquals("clip", QditorApplication.player.getMovieDoc().title);
		assertEquals(dir.getRoot() + "/clip.mp4", QditorApplication.player.getMovieDoc().outputPath);
		// the player reports the end to the progress dialog, which hands the file on
		for (int i = 0; i < 400 && calls.indexOf("done") < 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// "done" follows "start", the file exists in the temporary folder, and export mode has
		// been switched off again.
		assertEquals("start done ", calls.toString());
		assertTrue(new File(dir.getRoot(), "clip.mp4").exists());
		assertFalse(CPlayer.isExportMode());
	}
}
