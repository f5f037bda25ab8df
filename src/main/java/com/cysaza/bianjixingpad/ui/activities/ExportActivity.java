/*
 * Opens a saved project from its XML file and sets up the shared player and preview screen for
 * export. It then immediately shows an ExportSizeDialog targeting the project's stored export
 * path, or a DCIM file named after the project. onCreate runs initPlayer, which sizes the canvas
 * and timeline from the screen height and the chosen aspect mode, before loadProject, whose
 * timeline element starts playback. The export path is chosen only after loading, because it reads
 * fields that parsing fills. Export status arrives through onStatus, which records the path for
 * the project; onDestroy releases the player and can notify QditorActivity's handler.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.dialogs.ExportSizeDialog;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("HandlerLeak")
public class ExportActivity extends BaseActivity {
	/**
	 * Screen height rounded down to a multiple of 4; used as the timeline height in
	 * setPlayerScreenMode.
	 */
	private int alignedHeight;
	/**
	 * alignedHeight scaled by 640/800 in integer arithmetic, e.g. 1200 → 960; it becomes the
	 * canvas height.
	 */
	private int scaledHeight;
	CPlayerScreen playerScreen;
	/**
	 * Reset to false in initPlayer; when true, onDestroy posts a message to QditorActivity's
	 * handler.
	 */
	public boolean notifyOnDestroy;
	/**
	 * Filled from the exportfile attribute of project_info; it stays empty when that attribute is
	 * missing.
	 */
	private String exportFile = "";
	public String projectName = "";
	/**
	 * Project file name taken from the intent; it locates the file in loadProject and is the key
	 * under which onStatus saves the export path.
	 */
	private String intentProjectName = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			finish();
			return;
		}

		// Keeps the screen on during export and lets the activity show over, and dismiss, the lock
		// screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_export);
		QditorActivity.appContext = this;
		QditorActivity.defaultSetting = 2;

		initPlayer();

		// 加载草稿
		intentProjectName = getIntent().getStringExtra("projectName");
		loadProject(intentProjectName);
		QditorApplication.player.setMode(0);

		QditorActivity.nativeSetFullScreenMode(0);

		Resources r = getResources();
		Toast.makeText(this, r.getString(R.string.assert_first_export_video),
				Toast.LENGTH_SHORT).show();

		String path = "";
		// Empty means the project named no export file, so the default becomes
		// dcimPath/<projectName>.mp4, e.g. trip.mp4 for a project named trip.
		if (exportFile.equals("")) {
			path = MediaFiles.dcimPath + "/" + projectName + ".mp4";

		} else {
			path = exportFile;
		}

		ExportSizeDialog exportDialog = new ExportSizeDialog(this, path, true,
				new ExportActivityListener(this));
		exportDialog.setUseActivityContext(true);
		exportDialog.setCanceledOnTouchOutside(false);
		exportDialog.show();
	}

	protected void onDestroy() {
		try {
			// Brief pause before release; an interruption is ignored and release still happens.
			Thread.sleep(30);
		} catch (Exception e) {
			// NOP
		}
		// The player is released before super.onDestroy. The message is sent only if
		// notifyOnDestroy was set to true after initPlayer cleared it.
		releasePlayer();
		if (notifyOnDestroy) {
			Message msgAS = QditorActivity.instance.messageHandler
					.obtainMessage();
			msgAS.what = 28;
			QditorActivity.instance.messageHandler.sendMessage(msgAS);
		}
		super.onDestroy();
	};

	private void initPlayer() {
		MediaConfig.logEvent("ExportActivity",
				"ExportActivity::init s");

		Display display = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		alignDown(p.x);
		// Rounded down to a multiple of 4, e.g. 1203 → 1200.
		int h = alignDown(p.y);

		this.notifyOnDestroy = false;
		alignedHeight = h;
		scaledHeight = h * 640 / 800;

		// Canvas and timeline sizes depend on the heights set just above, and setupOutputSize
		// reads the preview size this call writes, so the order matters.
		setPlayerScreenMode();
		QditorApplication.player.stop();

		QditorApplication.player.setupOutputSize(
				MediaConfig.previewWidth, MediaConfig.previewHeight);

		// Must come after setPlayerScreenMode, because the screen handler takes the canvas size
		// computed there.
		initPlayerScreen();

		EditorUtil.displayWidth = p.x;
		EditorUtil.displayHeight = p.y;
		QditorApplication.player.setHost(this);
		MediaConfig.logEvent("ExportActivity",
				"ExportActivity::init e");
	}

	private int alignDown(int x) {
		// Clears the low two bits, rounding a non-negative value down to a multiple of 4.
		return x >> 2 << 2;
	}

	private void setPlayerScreenMode() {
		MediaConfig.previewWidth = 640;
		int previewHeightTmp = 0;
		// Any mode value other than 0 or 1 falls through to the 16:9 branch.
		int mode = QditorActivity.screenSizeMode;
		// 预览屏分辨率设置
		// 屏幕尺寸示模式：0是4：3，1是3：2，2是16：9
		if (mode == 0) {
			// Canvas width is the scaled height times the ratio, then aligned, e.g. 960 × 1.33 =
			// 1276.8 → 1276; the preview height is 640 × 3/4 = 480.
			int realCanvaswidth = (int) (scaledHeight * 1.33);
			MediaConfig.canvasWidth = alignDown(realCanvaswidth);

			MediaConfig.canvasHeight = scaledHeight;

			int realTimeLineWidth = (int) (alignedHeight * 1.33);
			MediaConfig.timelineWidth = alignDown(realTimeLineWidth);
			MediaConfig.timelineHeight = alignedHeight;
			previewHeightTmp = (int) (MediaConfig.previewWidth * 3.f / 4.f);
			MediaConfig.previewHeight = (int) (MediaConfig.previewWidth * 3.f / 4.f);
		} else if (mode == 1) {
			int realCanvaswidth = (int) (scaledHeight * 1.5);
			MediaConfig.canvasWidth = alignDown(realCanvaswidth);

			MediaConfig.canvasHeight = scaledHeight;

			int realTimeLineWidth = (int) (alignedHeight * 1.5);
			MediaConfig.timelineWidth = alignDown(realTimeLineWidth);
			MediaConfig.timelineHeight = alignedHeight;
			// 640 × 2/3 truncates to 426.
			previewHeightTmp = (int) (MediaConfig.previewWidth * 2.f / 3.f);
			MediaConfig.previewHeight = (int) (MediaConfig.previewWidth * 2.f / 3.f);
		} else {
			int realCanvaswidth = (int) (scaledHeight * 1.77);
			MediaConfig.canvasWidth = alignDown(realCanvaswidth);
			MediaConfig.canvasHeight = scaledHeight;

			int realTimeLineWidth = (int) (alignedHeight * 1.77);
			MediaConfig.timelineWidth = alignDown(realTimeLineWidth);
			MediaConfig.timelineHeight = alignedHeight;
			previewHeightTmp = (int) (MediaConfig.previewWidth * 9.f / 16.f);
			// 640 × 9/16 gives 360.
			MediaConfig.previewHeight = (int) (MediaConfig.previewWidth * 9.f / 16.f);
		}

		QditorActivity.nativeSetPlayerScreenMode(1,
				MediaConfig.previewWidth, previewHeightTmp);
	}

	// 设置预览屏（中间显示屏）
	private void initPlayerScreen() {
		playerScreen = (CPlayerScreen) findViewById(R.id.playerscreen);

		playerScreen.setPlayer(QditorApplication.player);
		playerScreen.setupHandler(MediaConfig.canvasWidth,
				MediaConfig.canvasHeight);
	}

	public void releasePlayer() {
		// Detaches this activity and its screen before stopping, then refreshes the cache's tracks
		// and stops all playback.
		QditorApplication.player.setHost((Object) null);
		QditorApplication.player.setPlayerScreen((CPlayerScreen) null);
		QditorApplication.player.stop();

		QditorApplication.cacheManager.updateTracks(true);
		QditorApplication.player.stopAll();
	}

	/**
	 * Any parse or I/O failure is logged, leaving whatever was loaded up to that point. A missing
	 * file leaves exportFile as "". Only project_info, project_setting and timeline are read, and
	 * other elements are skipped.
	 */
	public void loadProject(String projectName) {
		FileInputStream in = null;
		// The name is appended directly to projectPath with no separator added. A null name yields
		// a path ending in "null", which fails to open and is logged.
		String file = MediaFiles.projectPath + projectName;

		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "qditor");
			// Each handler below consumes its element through its end tag, so the END_TAG that
			// ends this loop belongs to qditor itself.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("project_info")) {
					parseProjectInfo(parser);
				} else if (name.equals("project_setting")) {
					// Playback is stopped before the project settings are replaced.
					QditorApplication.player.stop();
					// reads <project_setting> and reloads the logo
					EditorUtil.project.transferXml(null, parser, false);
				} else if (name.equals("timeline")) {
					// Tracks are refreshed before the timeline is read, and playback starts only
					// after the timeline has been synced into the cache.
					QditorApplication.cacheManager.updateTracks(true);
					QditorApplication.cacheManager.syncXml(null, parser, false);
					// clear the flag once the project is fully loaded
					EditorUtil.project.modified = false;
					QditorApplication.player.startPlayback(QditorApplication.cacheManager);
				} else {
					EditorUtil.skipElement(parser);
				}
			}
			parser.require(XmlPullParser.END_TAG, null, "qditor");
			in.close();
			in = null;
		} catch (Exception e) {
			e.printStackTrace();
			MediaConfig.logEvent("ExportActivity", "ExportActivity::loadProject failed: " + file + " " + e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	public void parseProjectInfo(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "project_info");
		parser.getAttributeValue(null, "version");
		// A missing attribute becomes empty, which makes onCreate fall back to the DCIM path; a
		// missing name leaves projectName unchanged.
		exportFile = parser.getAttributeValue(null, "exportfile");
		if (exportFile == null) {
			exportFile = "";
		}

		String name = parser.getAttributeValue(null, "name");
		if (name != null) {
			projectName = name;
		}
		// Child elements of project_info are skipped, so the parser finishes on the element's own
		// end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			EditorUtil.skipElement(parser);
		}
		parser.require(XmlPullParser.END_TAG, null, "project_info");
	}

	@Override
	public void onStatus(boolean start, boolean terminated, String action) {
		MediaConfig.logEvent("ExportActivity",
				"ExportSizeDlg onExportComplete, exportPath=" + action);
		super.onStatus(start, terminated, action);

		// The path is saved only for a start status and only when the intent named a project; it
		// is keyed by that file name.
		if (start && intentProjectName != null) {
			// save export path
			QditorActivity.saveExportFile(intentProjectName, action);

		}
	}

	@Override
	public CPlayerScreen getPlayerScreen() {
		super.getPlayerScreen();
		return playerScreen;
	}
}
