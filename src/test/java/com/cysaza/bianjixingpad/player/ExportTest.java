package com.cysaza.bianjixingpad.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.bmp.BmpDocument;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.activities.BaseActivity;
import com.cysaza.bianjixingpad.ui.dialogs.ExportCallback;
import com.cysaza.bianjixingpad.ui.dialogs.SaveProgressDialog;

import android.content.Context;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * An export runs its two loops to the end of the timeline, keeps the file the muxer wrote
 * and tells the host it succeeded; an export stopped halfway deletes its file; started from
 * SaveProgressDialog, the progress reaches 100 and onExportDone gets the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// Statics the tests set, put back afterwards.
	private final Context appContext = QditorActivity.appContext;
	private final int defaultSetting = QditorActivity.defaultSetting;
	private final int displayWidth = EditorUtil.displayWidth;
	private final int colorFormat = EditorUtil.colorFormat;
	private final String codecName = EditorUtil.codecName;

	@After
	public void restoreStatics() {
		QditorActivity.appContext = appContext;
		QditorActivity.defaultSetting = defaultSetting;
		EditorUtil.displayWidth = displayWidth;
		EditorUtil.colorFormat = colorFormat;
		EditorUtil.codecName = codecName;
		ShadowMediaCodec.clearCodecs();
	}

	/** Records the outcome CPlayer.stopAll hands to its host. */
	public static class Host extends BaseActivity {
		Boolean ok, failed;

		@Override
		public void onStatus(boolean ok, boolean failed, String path) {
			this.ok = ok;
			this.failed = failed;
		}
	}

	private CPlayer prepare(Host host, long length) {
		System.loadLibrary("ffplayer");
		QditorActivity.appContext = host;
		// As ExportActivity sets them: export screen, and the screen width.
		QditorActivity.defaultSetting = 2;
		EditorUtil.displayWidth = 640;
		EditorUtil.colorFormat = 19;
		EditorUtil.codecName = "OMX.fake.avc.encoder";
		// The stand-in encoder copies each YUV frame (320 x 240 x 1.5 bytes) to its output.
		// Robolectric files a codec name that MediaCodecList does not list under decoders.
		int frameBytes = 320 * 240 * 3 / 2;
		ShadowMediaCodec.addDecoder(EditorUtil.codecName,
				new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (input, output) -> output.put(input)));
		CPlayer player = QditorApplication.player;
		player.setHost(host);
		player.setupOutputSize(320, 240);
		EmptyImageClip clip = new EmptyImageClip();
		clip.startTime = 0;
		clip.duration = length;
		QditorApplication.cacheManager.attachImage(clip);
		return player;
	}

	private CPlayer startExport(Host host, File out, long length) {
		CPlayer player = prepare(host, length);
		BmpDocument doc = player.getMovieDoc();
		doc.outputPath = out.getPath();
		assertEquals(0, player.startExport(QditorApplication.cacheManager, doc));
		assertTrue(CPlayer.isExportMode());
		return player;
	}

	@Test
	public void finishedExportKeepsItsFile() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).create().get();
		File out = new File(dir.getRoot(), "movie.mp4");
		CPlayer player = startExport(host, out, 1000);
		// Both loops end by themselves at the end of the timeline.
		for (int i = 0; i < 1000 && (player.busyMask & 0xC) != 0xC; i++) {
			Thread.sleep(10);
		}
		assertTrue(player.exportSuccess);
		assertTrue(player.exportTick >= 20); // 1 s at 20 frames per second
		player.stopAll();
		assertTrue(host.ok);
		assertFalse(host.failed);
		assertTrue(out.exists());
		assertFalse(CPlayer.isExportMode());
	}

	@Test
	public void stoppedExportDeletesItsFile() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).create().get();
		File out = new File(dir.getRoot(), "cancelled.mp4");
		CPlayer player = startExport(host, out, 600000);
		Thread.sleep(200);
		player.stopAll();
		assertFalse(host.ok);
		assertFalse(out.exists());
	}

	@Test
	public void failedEncodingIsReportedAndDeletesTheFile() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).create().get();
		File out = new File(dir.getRoot(), "failed.mp4");
		CPlayer player = prepare(host, 600000);
		// Input buffers too small for a frame: the first frame cannot be queued.
		ShadowMediaCodec.addDecoder(EditorUtil.codecName,
				new ShadowMediaCodec.CodecConfig(512, 512, (input, output) -> output.put(input)));
		BmpDocument doc = player.getMovieDoc();
		doc.outputPath = out.getPath();
		assertEquals(0, player.startExport(QditorApplication.cacheManager, doc));
		// Both loops stop by themselves, long before the end of the timeline.
		for (int i = 0; i < 1000 && (player.busyMask & 0xC) != 0xC; i++) {
			Thread.sleep(10);
		}
		assertEquals(0xC, player.busyMask & 0xC);
		assertTrue(player.exportFailed);
		assertFalse(player.exportSuccess);
		player.stopAll();
		assertFalse(host.ok);
		assertTrue(host.failed);
		assertFalse(out.exists());
	}

	@Test
	public void saveDialogShowsProgressAndReportsTheFile() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).create().get();
		File out = new File(dir.getRoot(), "dialog.mp4");
		CPlayer player = prepare(host, 1000);
		final String[] done = new String[1];
		SaveProgressDialog dialog = new SaveProgressDialog(host, new ExportCallback() {
			public void onExportStart() {
			}

			public void onExportDone(String path) {
				done[0] = path;
			}

			public void onExportCancel() {
			}
		});
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressSaving);
		dialog.configure("movie", out.getPath(), 320, 240);
		// Progress and the end arrive as messages to the dialog's handler.
		for (int i = 0; i < 1000 && done[0] == null; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(out.getPath(), done[0]);
		assertEquals(100, bar.getProgress());
		assertTrue(host.ok);
		assertTrue(out.exists());
		player.stopAll();
	}
}
