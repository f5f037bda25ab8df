/*
 * Plays back a saved project in a full-screen preview. onCreate sizes the canvas, timeline and
 * preview from the display height and the shared screen-size mode, then reads the project XML; its
 * timeline element loads the cache manager and starts the shared player. The player reports back
 * through resolveCode, resolveStatus and onStatus, and a PlayerProgressThread drives showPosition.
 * Most label and icon changes are not made in place but posted as numbered messages to a
 * PlayerHandler. Buttons and seek bars are wired to small listener classes that call back into the
 * package-level methods here, and releaseResources detaches this activity from the player when it
 * is destroyed.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.core.UploadInfo;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.dialogs.ProjectNameDialog;
import com.cysaza.bianjixingpad.ui.dialogs.VideoShareDialog;
import com.cysaza.bianjixingpad.ui.effects.VolumeObserver;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;
import com.cysaza.bianjixingpad.ui.views.PlayScreenBackground;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlayerActivity extends BaseActivity  {
	/**
	 * Drawing surface handed back to the player through getPlayerScreen.
	 */
	CPlayerScreen playerScreen;

	private MySeekBar progressBar;
	private MySeekBar soundSeekBar;
	private TextView curTimeText;
	private TextView totalTimeText;
	TextView projectNameText;

	AudioManager audioManager = null;

	AnimationDrawable soundAnimation = null;

	private PlayScreenBackground background;

	ImageButton playButton;
	private ImageButton forwardButton;
	private ImageButton backwardButton;
	private ImageButton soundButton;
	private ImageButton saveButton;
	private ImageButton exitButton;
	private ImageButton maxMinButton;

	public String projectTitle = "";

	public RelativeLayout topMenu;
	public LinearLayout bottomMenu;

	/**
	 * True while the music-stream volume is above zero; set at init and by setVolumeProgress, read
	 * by updateSoundButton.
	 */
	public Boolean soundEnabled = true;

	private boolean fullScreen = false;

	/**
	 * Static, so shared by every instance: true from onCreate until releaseResources.
	 */
	public static boolean playing = false;

	/**
	 * alignedHeight is the display height aligned down to 4, and alignedWidth is 640/800 of it;
	 * both feed computeScreenSize.
	 */
	private int alignedWidth;
	private int alignedHeight;

	/**
	 * Reset to 0 each time the menus are shown.
	 */
	int idleCounter = 0;

	/**
	 * Exported video path: read from the project's exportfile attribute, replaced when an export
	 * succeeds, and passed to the share dialog.
	 */
	String exportFile = "";
	UploadInfo uploadInfo = new UploadInfo();
	/**
	 * Project file name from the launching intent; when it is null, a successful export is not
	 * saved against a project.
	 */
	String projectName = null;

	public Handler handler;
	private PlayerProgressThread timerThread;

	public VolumeObserver settingsObserver;

	// 向下对齐到 4 的倍数
	private int alignDown(int v) {
		// Shifting right then left by 2 clears the two low bits, e.g. 1203 becomes 1200; negative
		// values round toward minus infinity (-5 gives -8).
		return (v >> 2) << 2;
	}

	// 寻找
	final void seekPlayer(int pos) {
		// Seeks only when the player reports a positive duration, so an unloaded project is left
		// alone. A player still running afterwards is stopped and the calling thread sleeps 10 ms;
		// an interrupt during the sleep is only printed.
		if (QditorApplication.player.getDuration() > 0) {
			QditorApplication.player.seekTo(pos);
		}
		if (QditorApplication.player.isPlaying()) {
			QditorApplication.player.stop();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	//进度条
	private void updateProgress(int pos) {
		// pos is a duration: it becomes the bar's maximum value and is posted as handler message 4
		// with pos in arg1. A zero duration also clears the bar's progress first.
		if(pos==0)
			progressBar.setProgress(0);
		progressBar.setMaxValue(pos);
		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.arg1 = pos;
		handler.sendMessage(msg);
	}

	// 播放窗口初始化
	private void initPlayer() {
		MediaConfig.logEvent("PlayerActivity", "PlayerActivity::init s");

		Point viewSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(viewSize);

		// Example: a 1200-pixel-tall display gives alignedHeight 1200 and alignedWidth 1200 * 640
		// / 800 = 960.
		alignedHeight = alignDown(viewSize.y);
		alignedWidth = alignedHeight * 640 / 800;

		// Must run after the aligned sizes are set and before initScreen, which reads the canvas
		// size this writes into MediaConfig.
		computeScreenSize();

		// The player is stopped before its output size is changed to the preview size just chosen.
		QditorApplication.player.stop();
		QditorApplication.player.setupOutputSize(MediaConfig.previewWidth,
				MediaConfig.previewHeight);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		soundEnabled = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

		// Order matters: initSeekBars reads audioManager, set just above.
		initScreen();
		initTimeLabels();
		initSeekBars();
		initButtons();

		// Created after the views it updates and before the progress thread starts, since
		// showPosition posts to it.
		createHandler();

		EditorUtil.displayWidth = viewSize.x;
		EditorUtil.displayHeight = viewSize.y;

		topMenu = (RelativeLayout) findViewById(R.id.playertopmenu);
		bottomMenu = (LinearLayout) findViewById(R.id.playermenulinearlayout);

		background = (PlayScreenBackground) findViewById(R.id.playscreenbackground);
		background.setPlayerActivity(this);

		maxMinButton.setBackgroundResource(R.drawable.btn_player_max);

		// Makes this activity the player's host; releaseResources clears it again.
		QditorApplication.player.setHost(this);

		timerThread = new PlayerProgressThread(this);
		timerThread.start();

		MediaConfig.logEvent("PlayerActivity", "PlayerActivity::init e");
	}

	private void computeScreenSize() {
		// The aspect comes from screenSizeMode: 0 is 4:3, 1 is 3:2, anything else 16:9. The canvas
		// is alignedWidth high and the timeline alignedHeight high, each about ratio times as wide
		// and aligned down to 4; with alignedWidth 960 in mode 0, the canvas is alignDown(1276) =
		// 1276 by 960. The preview stays 640 wide, with height 480, 426 or 360.
		MediaConfig.previewWidth = 640;
		int previewHeight;

		if (QditorActivity.screenSizeMode == 0) {
			MediaConfig.canvasWidth = alignDown((int) (alignedWidth * 1.33));
			MediaConfig.canvasHeight = alignedWidth;

			MediaConfig.timelineWidth = alignDown((int) (alignedHeight * 1.33));
			MediaConfig.timelineHeight = alignedHeight;

			previewHeight = (int) (640.0f * 3 / 4);
			MediaConfig.previewHeight = (int) (MediaConfig.previewWidth * 3.0f / 4);
		} else if (QditorActivity.screenSizeMode == 1) {
			MediaConfig.canvasWidth = alignDown((int) (alignedWidth * 1.5));
			MediaConfig.canvasHeight = alignedWidth;

			MediaConfig.timelineWidth = alignDown((int) (alignedHeight * 1.5));
			MediaConfig.timelineHeight = alignedHeight;

			previewHeight = (int) (640.0f * 2 / 3);
			MediaConfig.previewHeight = (int) (MediaConfig.previewWidth * 2.0f / 3);
		} else {
			MediaConfig.canvasWidth = alignDown((int) (alignedWidth * 1.77));
			MediaConfig.canvasHeight = alignedWidth;

			MediaConfig.timelineWidth = alignDown((int) (alignedHeight * 1.77));
			MediaConfig.timelineHeight = alignedHeight;

			previewHeight = (int) (640.0f * 9 / 16);
			MediaConfig.previewHeight = (int) (MediaConfig.previewWidth * 9.0f / 16);
		}

		// Native code gets the same 640-wide preview size just stored in MediaConfig; the local
		// previewHeight equals MediaConfig.previewHeight in every branch.
		QditorActivity.nativeSetPlayerScreenMode(1, 640, previewHeight);

	}

	private void createHandler() {
		handler = new PlayerHandler(this);
	}

	// 播放进度条，声音进度条  设置
	private void initSeekBars() {
		progressBar = (MySeekBar) findViewById(R.id.seekPlayBar);
		progressBar.setDrawables(R.drawable.seekbar_selectedprogress,
				R.drawable.seekbar_selectedprogress_back,
				R.drawable.seekbar_thumb);
		// The bar's own scale is 1000 steps; player times are applied through setMaxValue and
		// setValue.
		progressBar.setMax(1000);
		progressBar.setProgress(0);
		progressBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));

		int curVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		soundSeekBar = (MySeekBar) findViewById(R.id.seekSound);
		soundSeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
				R.drawable.seekbar_selectedprogress_back,
				R.drawable.seekbar_small_thumb);
		// The volume bar maps one-to-one onto the music stream's volume steps and starts at the
		// current level.
		soundSeekBar.setMax(maxVolume);
		soundSeekBar.setProgress(curVolume);
		soundSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

	}
	// 分享 弹框
	final void showExportDialog() {
		// The dialog gets the intent's project name, the exported file path and the upload info
		// parsed from the project file.
		VideoShareDialog videoDialog = new VideoShareDialog(this, projectName,
				exportFile, uploadInfo);
		videoDialog.show();
	}
	//显示菜单
	final void showMenus() {
		// Shows both menus at once with no animation, unlike toggleMenus, and resets the idle
		// counter.
		bottomMenu.setVisibility(View.VISIBLE);
		bottomMenu.bringToFront();
		bottomMenu.invalidate();

		topMenu.setVisibility(View.VISIBLE);
		topMenu.bringToFront();
		topMenu.invalidate();
		idleCounter = 0;

	}

	//播放窗口初始化
	private void initScreen() {
		playerScreen = (CPlayerScreen) findViewById(R.id.playerscreen);
		playerScreen.setPlayer(QditorApplication.player);
		// Uses the canvas size, so computeScreenSize must already have run.
		playerScreen.setupHandler(MediaConfig.canvasWidth,
				MediaConfig.canvasHeight);
	}
	//播放 时间设置
	private void initTimeLabels() {
		curTimeText = (TextView) findViewById(R.id.txtcurtime);
		curTimeText.setText("00:00:00.00");
		totalTimeText = (TextView) findViewById(R.id.txttotaltime);
		totalTimeText.setText("00:00:00.00");
		projectNameText = (TextView) findViewById(R.id.txtProjectName);
		// Placeholder title kept until parseProjectInfo finds a name attribute.
		projectNameText.setText("My Story");
	}
	//初始话按钮
	private void initButtons() {
		saveButton = (ImageButton) findViewById(R.id.imgBtnSave);
		saveButton.setOnClickListener(new ExportClickListener2(this));

		exitButton = (ImageButton) findViewById(R.id.imgBtnExit);
		exitButton.setOnClickListener(new CloseClickListener(this));

		maxMinButton = (ImageButton) findViewById(R.id.imgbtnMaxMin);
		maxMinButton.setOnClickListener(new PlayerCloseClickListener(this));

		playButton = (ImageButton) findViewById(R.id.imgbtnPlay);
		playButton.setOnClickListener(new PlayerPlayPauseClickListener(this));

		forwardButton = (ImageButton) findViewById(R.id.imgbtnForward);
		forwardButton.setOnClickListener(new PlayerForwardClickListener(this));

		backwardButton = (ImageButton) findViewById(R.id.imgbtnBackward);
		backwardButton.setOnClickListener(new PlayerRewindClickListener(this));

		soundButton = (ImageButton) findViewById(R.id.imgbtnSnd);
	}
	//退出全屏
	private void exitFullScreen() {
		// Does nothing unless full screen is on. A paused player is asked for an update so the
		// frame is redrawn in the new mode.
		if (fullScreen) {
			QditorActivity.nativeSetFullScreenMode(0);
			if (!QditorApplication.player.isPlaying())
				QditorApplication.player.requestUpdate();
			fullScreen = false;
			maxMinButton.setBackgroundResource(R.drawable.btn_player_max);
		}
	}
	//设置全屏非全屏
	final void toggleFullScreen() {
		// Flips between the two modes and swaps the button icon to match; a paused player is asked
		// for an update after the switch.
		if (fullScreen) {
			exitFullScreen();
		} else {
			QditorActivity.nativeSetFullScreenMode(1);
			if (!QditorApplication.player.isPlaying())
				QditorApplication.player.requestUpdate();
			fullScreen = true;
			maxMinButton.setBackgroundResource(R.drawable.btn_player_min);
		}
	}

	// CPlayer calls this on every play-state change (play, pause, stop, play end): the play
	// icon, the total and the position follow it.
	@Override
	public int resolveCode(int code, int size) {
		super.resolveCode(code, size);
		// Status goes first, so the bar's range is set from the duration before showPosition sets
		// its value.
		resolveStatus(code, size);
		return showPosition();
	}

	// The position tick: PlayerProgressThread calls this whenever the player's time has moved.
	final int showPosition() {
		// An inactive player shows zero. Either way the position goes to the handler as message 3
		// in arg1; the return value is always 0.
		if (QditorApplication.player.isActive()) {
			int curPos = (int) QditorApplication.player.getPlayTime();
			progressBar.setValue(curPos);
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.arg1 = curPos;
			handler.sendMessage(msg);
		} else {
			progressBar.setProgress(0);
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}

		return 0;
	}

	//隐藏菜单
	public void hideMenus() {
		// The bottom menu's visibility decides for both menus; both slide out and become
		// invisible.
		if (bottomMenu.isShown()) {
			bottomMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_bottom));
			bottomMenu.setVisibility(View.INVISIBLE);

			topMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_up));
			topMenu.setVisibility(View.INVISIBLE);
		}
	}

	//切换菜单显示
	public void toggleMenus() {
		// Same test as hideMenus; showing slides both menus in, brings them to the front and
		// resets the idle counter.
		if (bottomMenu.isShown()) {
			bottomMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_bottom));
			bottomMenu.setVisibility(View.INVISIBLE);

			topMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_up));
			topMenu.setVisibility(View.INVISIBLE);
		} else {
			bottomMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_bottom));
			bottomMenu.setVisibility(View.VISIBLE);
			bottomMenu.bringToFront();
			bottomMenu.invalidate();

			topMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_up));
			topMenu.setVisibility(View.VISIBLE);
			topMenu.bringToFront();
			topMenu.invalidate();
			idleCounter = 0;
		}
	}

	//设置声音进度
	public void setVolumeProgress(int vol) {
		// A volume of 0 marks sound disabled; the sound icon is refreshed through handler message
		// 27.
		soundSeekBar.setProgress(vol);
		soundSeekBar.invalidate();
		soundEnabled = (vol > 0);
		refreshSound();
	}
	//设置当前进度
	public void setCurrentTime(long value) {
		// value is in thousandths of a second, cut to hundredths: 3723450 becomes 372345 and shows
		// as 01:02:03.45.
		value /= 10;
		curTimeText.setText(String.format("%02d:%02d:%02d.%02d", value / 360000,
				value % 360000 / 6000, value % 6000 / 100, value % 100));
	}
	// 解析工程文件
	public void loadProject(String projectFile) {
		FileInputStream fin = null;
		// Any failure, such as a missing file, bad XML or a bad number, is printed and logged and
		// the load simply stops; elements already handled stay applied, so playback may have
		// started.
		String path = MediaFiles.projectPath + projectFile;

		try {
			fin = new FileInputStream(path);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(fin, null);

			parser.nextTag();
			// The root must be qditor; each direct child is dispatched by name, and unknown ones
			// are skipped whole.
			parser.require(XmlPullParser.START_TAG, null, "qditor");

			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals("project_info"))
					parseProjectInfo(parser);
				else if (name.equals("upload_info"))
					parseUploadInfo(parser);
				else if (name.equals("project_setting")) {
					// Playback is stopped before the project settings are replaced.
					QditorApplication.player.stop();
					EditorUtil.project.transferXml(null, parser, false);

				} else if (name.equals("timeline")) {
					// Tracks are refreshed, the timeline is read into the cache manager, the
					// project is marked unmodified, and playback starts from that cache.
					QditorApplication.cacheManager.updateTracks(true);
					QditorApplication.cacheManager.syncXml(null, parser, false);
					EditorUtil.project.modified = false;
					QditorApplication.player.startPlayback(QditorApplication.cacheManager);

				} else
					EditorUtil.skipElement(parser);
			}

			parser.require(XmlPullParser.END_TAG, null, "qditor");
			// Closed here on success and again in finally, where an exception from the second
			// close is ignored.
			fin.close();
			return;

		} catch (Exception e) {
			e.printStackTrace();
			MediaConfig.logEvent("PlayerActivity", "PlayerActivity::loadProject failed: " + path + " " + e);
		} finally {
			if (fin != null)
				try {
					fin.close();
				} catch (Exception e) {
				}
		}
	}

	//解析项目信息
	public void parseProjectInfo(XmlPullParser parser) throws IOException,XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "project_info");

		String value = parser.getAttributeValue(null, "version");
		value = parser.getAttributeValue(null, "exportfile");
		// A missing exportfile attribute leaves an empty path.
		exportFile = value != null ? value : "";

		value = parser.getAttributeValue(null, "name");
		if (value != null) {
			projectTitle = value;
			projectNameText.setText(projectTitle);
		}

		value = parser.getAttributeValue(null, "duration");
		if (value != null) {
			// Thousandths of a second, formatted as in setCurrentTime; a non-numeric value throws
			// NumberFormatException, which ends loadProject.
			long duration = Long.parseLong(value);
			duration /= 10;
			totalTimeText.setText(String.format("%02d:%02d:%02d.%02d",
					duration / 360000, duration % 360000 / 6000,
					duration % 6000 / 100, duration % 100));
		}

		// Child elements are skipped, leaving the parser on the project_info end tag that the next
		// require checks.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			EditorUtil.skipElement(parser);
		}

		parser.require(XmlPullParser.END_TAG, null, "project_info");

	}

	/**
	 * Same format as setCurrentTime: the value is in thousandths of a second, shown as hours,
	 * minutes, seconds and hundredths.
	 */
	public void setTotalTime(long value) {
		value /= 10;
		totalTimeText.setText(String.format("%02d:%02d:%02d.%02d", value / 360000,
				value % 360000 / 6000, value % 6000 / 100, value % 100));
	}
	//状态
	@Override
	public void onStatus(boolean success, boolean failed, String path) {

		super.onStatus(success, failed, path);

		// CPlayer reports (success, failed, output path) at the end of an export. A finished file
		// is saved against the project only when a project name came with the intent.
		if (success) {
			
			exportFile = path;
			if (projectName != null)
				QditorActivity.saveExportFile(projectName, exportFile);
		}

		// Sent on every call: arg1 is 1 when the export failed and 0 otherwise.
		Message msg = handler.obtainMessage();
		msg.what = 42;
		msg.arg1 = failed ? 1 : 0;
		handler.sendMessage(msg);

	}
	//上传
	public void parseUploadInfo(XmlPullParser parser) throws IOException,XmlPullParserException {
		// Only attributes that are present overwrite their uploadInfo field; absent ones keep
		// earlier values. State and error-code attributes must be integers, or Integer.parseInt
		// throws and ends the whole project load.
		parser.require(XmlPullParser.START_TAG, null, "upload_info");

		String value = parser.getAttributeValue(null, "youku_code_ok");
		if (value != null)
			uploadInfo.youkuCodeOk = value;

		value = parser.getAttributeValue(null, "youku_code_last");
		if (value != null)
			uploadInfo.youkuCodeLast = value;

		value = parser.getAttributeValue(null, "youku_state");
		if (value != null)
			uploadInfo.youkuState = Integer.parseInt(value);

		value = parser.getAttributeValue(null, "youku_errorcode");
		if (value != null)
			uploadInfo.youkuErrorCode = Integer.parseInt(value);

		value = parser.getAttributeValue(null, "youku_thumb");
		if (value != null)
			uploadInfo.youkuThumb = value;

		value = parser.getAttributeValue(null, "tudou_code_ok");
		if (value != null)
			uploadInfo.tudouCodeOk = value;

		value = parser.getAttributeValue(null, "tudou_code_last");
		if (value != null)
			uploadInfo.tudouCodeLast = value;

		value = parser.getAttributeValue(null, "tudou_state");
		if (value != null)
			uploadInfo.tudouState = Integer.parseInt(value);

		value = parser.getAttributeValue(null, "tudou_errorcode");
		if (value != null)
			uploadInfo.tudouErrorCode = Integer.parseInt(value);

		value = parser.getAttributeValue(null, "tudou_thumb");
		if (value != null)
			uploadInfo.tudouThumb = value;

		value = parser.getAttributeValue(null, "qq_path");
		if (value != null)
			uploadInfo.qqPath = value;

		value = parser.getAttributeValue(null, "sina_path");
		if (value != null)
			uploadInfo.sinaPath = value;

		value = parser.getAttributeValue(null, "renren_path");
		if (value != null)
			uploadInfo.renrenPath = value;

		value = parser.getAttributeValue(null, "tencent_path");
		if (value != null)
			uploadInfo.tencentPath = value;

		value = parser.getAttributeValue(null, "weixin_path");
		if (value != null)
			uploadInfo.weixinPath = value;

		value = parser.getAttributeValue(null, "youtube_code");
		if (value != null)
			uploadInfo.youtubeCode = value;

		value = parser.getAttributeValue(null, "youtube_state");
		if (value != null)
			uploadInfo.youtubeState = Integer.parseInt(value);

		value = parser.getAttributeValue(null, "youtube_errorcode");
		if (value != null)
			uploadInfo.youtubeErrorCode = Integer.parseInt(value);

		value = parser.getAttributeValue(null, "youtube_thumb");
		if (value != null)
			uploadInfo.youtubeThumb = value;

		value = parser.getAttributeValue(null, "facebook_path");
		if (value != null)
			uploadInfo.facebookPath = value;

		value = parser.getAttributeValue(null, "linkedin_path");
		if (value != null)
			uploadInfo.linkedinPath = value;

		value = parser.getAttributeValue(null, "twitter_path");
		if (value != null)
			uploadInfo.twitterPath = value;

		// Children are skipped so the parser ends on the upload_info end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			EditorUtil.skipElement(parser);
		}

		parser.require(XmlPullParser.END_TAG, null, "upload_info");

	}

	//进度归零
	public int resetProgress(int code, int size) {
		// Both parameters are ignored; the bar is cleared and a zero duration is posted through
		// updateProgress.
		progressBar.setProgress(0);
		updateProgress(0);
		return 0;
	}

	@Override
	public int resolveStatus(int status, int size) {

		super.resolveStatus(status, size);

		// For an active player, message 1 is posted while playing and 2 otherwise, then the bar's
		// range is set to the duration and its value to the current time; an inactive player
		// resets the bar. Always returns 0.
		if (QditorApplication.player.isActive()) {

			boolean b_playing = QditorApplication.player.isPlaying();
			int cur = (int) QditorApplication.player.getPlayTime();
			int total = (int) QditorApplication.player.getDuration();

			Message msg = handler.obtainMessage();
			if (b_playing) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			handler.sendMessage(msg);

			updateProgress(total);
			progressBar.setValue(cur);

		} else
			resetProgress(0, 0);

		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			// When the system recreates this activity from saved state, it finishes at once
			// instead of rebuilding the player.
			if(savedInstanceState !=null){
				finish();
			}else{
				
		

		setContentView(R.layout.activity_player);
		// This activity becomes the app-wide context; releaseResources clears it only if it is
		// still this one.
		QditorActivity.appContext = this;
		QditorActivity.defaultSetting = 1;
		playing = true;

		initPlayer();

		// The intent's projectName is both the file to load and the name exports are saved under.
		projectName = getIntent().getStringExtra("projectName");
		loadProject(projectName);
		QditorApplication.player.seekTo(0);

		//全屏
		toggleFullScreen();
		// Registered on all system settings, descendants included, so volume changes reach it
		// along with every other setting change; onDestroy unregisters it.
		settingsObserver = new VolumeObserver(this, new Handler());
		settingsObserver.setTarget(this, true);

		this.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true,
				settingsObserver);
			}
	}

	@Override
	protected void onDestroy() {

		// Also runs after an early finish in onCreate, when settingsObserver is still null and so
		// is not unregistered.
		releaseResources();

		if (settingsObserver != null) {
			this.getContentResolver().unregisterContentObserver(
					settingsObserver);
		}

		super.onDestroy();

	}

	@Override
	protected void onPause() {

		// During an export the player keeps running; otherwise pausing stops it.
		if (CPlayer.isExportMode()) {
			super.onPause();
		} else {
			super.onPause();
			QditorApplication.player.stop();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void releaseResources() {
		// The host and screen references are cleared before the stop, then tracks are refreshed
		// and all playback is stopped.
		QditorApplication.player.setHost((Object) null);
		QditorApplication.player.setPlayerScreen((CPlayerScreen) null);
		QditorApplication.player.stop();
		QditorApplication.cacheManager.updateTracks(true);
		QditorApplication.player.stopAll();
		playing = false;
		// The main screen, back in front before this one is destroyed, has set its own context.
		if (QditorActivity.appContext == this) {
			QditorActivity.appContext = null;
		}
	}
	//声音音符
	public void refreshSound() {
		// Handler message 27 updates the sound icon.
		Message msg = handler.obtainMessage();
		msg.what = 27;
		handler.sendMessage(msg);
	}

	@Override
	public void refresh() {
		super.refresh();
		// Handler message 41 is posted after the base refresh.
		Message msg = handler.obtainMessage();
		msg.what = 41;
		handler.sendMessage(msg);
	}

	@Override
	public CPlayerScreen getPlayerScreen() {
		super.getPlayerScreen();
		// The base result is discarded; this activity's own screen is returned.
		return playerScreen;
	}

	// 声音开关
	public void updateSoundButton() {
		// With sound on, the background becomes the animation, and a PlayerStartRunnable is posted
		// 500 ms later if the animation is not yet running. With sound off, any running animation
		// stops and the disabled icon is shown.
		if (soundEnabled) {
			soundButton.setBackgroundResource(R.anim.btn_sound_anim);
			soundAnimation = (AnimationDrawable) soundButton.getBackground();
			if (!soundAnimation.isRunning()) {
				soundButton.postDelayed(new PlayerStartRunnable(this), 500);
			}
		} else {
			if (soundAnimation != null && soundAnimation.isRunning()) {
				soundAnimation.stop();
			}
			soundButton
					.setBackgroundResource(R.drawable.btn_sound_disable);
		}

	}

	//更改项目名称
	public void showRenameDialog() {
		// The dialog starts from the title currently shown, and PlayerRenameListener receives the
		// result.
		CharSequence s = projectNameText.getText();
		ProjectNameDialog projDialog = new ProjectNameDialog(this, false, s.toString(), new PlayerRenameListener(this));
		projDialog.show();
	}

	@Override
	public void onBackPressed() {
		// The native texture is released before the default back handling.
		QditorActivity.nativeReleaseTexture();
		super.onBackPressed();
	}
}
