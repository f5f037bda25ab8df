package com.cysaza.bianjixingpad.ui.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.AppSettings;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.EffectLoader;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.core.UploadInfo;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effects.DownloadItem;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.dialogs.ConfirmDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ProjectNameDialog;
import com.cysaza.bianjixingpad.ui.dialogs.VideoShareDialog;
import com.cysaza.bianjixingpad.ui.effects.CachedClipAdapter;
import com.cysaza.bianjixingpad.ui.effects.ClipAdapter;
import com.cysaza.bianjixingpad.ui.effects.VolumeObserver;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.CustomMainTab;
import com.cysaza.bianjixingpad.ui.views.EffectView;
import com.cysaza.bianjixingpad.ui.views.ImageListLayout;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;
import com.cysaza.bianjixingpad.ui.views.TimelineScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The editor screen. Started by the home screen with the extras "flag" (1 = new project, 2 = open
 * the .efs file named by "projectName") and "projectName" (the new project's title for flag 1).
 * It shows the media and effect libraries on the left, the preview with its transport and tool
 * bars on the right and the timeline tracks below. The helpers in this package do the work of
 * each control; this class owns the views, the shared library adapters and the project state.
 */
public class QditorMainActivity extends BaseActivity {

	/** The running editor, or null. Set first in onCreate, cleared in onDestroy. */
	public static QditorMainActivity instance = null;

	/** Media libraries: video files (list type 11) and audio files (list type 61). */
	public static ImageListLayout mediaList = null;
	public static ImageListLayout audioList = null;

	/** Photo and effect libraries, built on the UI thread in onCreate and filled by PrepareTimelineTask. */
	public static ClipAdapter photoAdapter = null;
	public static ClipAdapter fxAdapter = null;
	public static ClipAdapter filterAdapter = null;
	public static ClipAdapter aniAdapter = null;
	public static ClipAdapter frameAdapter = null;
	public static ClipAdapter transAdapter = null;
	public static ClipAdapter newsAdapter = null;
	public static ClipAdapter dialogAdapter = null;
	public static ClipAdapter stickerAdapter = null;
	public static CachedClipAdapter baseAdapter = null;
	public static CachedClipAdapter titleAdapter = null;
	public static CachedClipAdapter openingAdapter = null;
	public static CachedClipAdapter endingAdapter = null;

	/** Effect downloads that DownloadManager has not finished yet. */
	public static ArrayList<DownloadItem> pendingMaterials = new ArrayList<DownloadItem>();

	/** Scratch buffer for thumbnail pixels; the clips create it on first use. */
	public static byte[] frameBuffer = null;

	/** The one MainActivityHandler of this screen. */
	public Handler handler;

	/** The timeline tracks view (also CTimelineCtrl.instance). */
	public CTimelineCtrl timeline;
	/** The preview screen; getPlayerScreen() returns it. */
	public CPlayerScreen playerView;
	/** The bar of clip tools; shown selected while a timeline clip is selected. */
	public View editBar;

	public String projectName = "";
	/** The project's .efs file name under MediaFiles.projectPath; null until the first save. */
	public String projectFileName = null;
	/** The last exported movie, "" while none. */
	public String exportFile = "";
	public UploadInfo uploadInfo = new UploadInfo();
	TextView projectNameView;

	AbsListView listView;
	View listLayout, fileLayout, audioLayout, imageLayout, stringLayout, titleLayout;
	View fileTab, mediaTab, audioFolderTab, imageFolderTab, transTab;
	/** The image, text and title main tabs; they draw the name of the chosen sub-tab. */
	CustomMainTab subTabBar, titleTabBar, effectController;
	boolean gridMode = false;
	boolean listMode = false;
	int lastTabId = -1;
	int lastTabIndex = -1;
	int currentMode = -1;

	View playButton;
	private MySeekBar previewBar;
	private MySeekBar volumeBar;
	private View soundButton;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView statusText;

	/** Range bar: cursor over the selected clip and the two thumbs that choose a range. */
	View cursorView, leftThumb, rightThumb;
	int cursorX = 0;
	int cursorWidth = 0;
	float scrollOffset = 0;
	int touchStartX = 0;
	int baseLeft = 0;
	int thumbWidth = 0;
	int trackWidth = 0;
	int startOffset = 0;
	long rangeEnd = 0;

	View dropTargetView, effectDropTarget, musicDropTarget;

	AudioManager audioManager = null;
	boolean soundOn = true;
	private VolumeObserver volumeObserver = null;
	private DownloadCompleteReceiver downloadReceiver = null;

	/** Started by StartPlaybackTask on the timer thread. */
	Thread startTarget = null;
	private Timer timer = null;

	volatile boolean stopMovieInit = false;
	volatile boolean stopAudioInit = false;
	volatile boolean stopPhotoInit = false;
	volatile boolean stopAniInit = false;
	private Thread movieLoader, audioLoader, photoLoader, aniLoader;

	String capturePath = null;
	Uri captureUri = null;

	/** The path of the last file picked into a media list; it is selected after the reload. */
	private String pickedPath = null;
	/** Type (11 video, 12 photo, 61 audio) of the last pick. */
	private int pickedType = 0;

	/** Captions of the preset libraries, read by the init*Panel steps of PrepareTimelineTask. */
	private String[] fxCaptions, filterCaptions, aniCaptions, frameCaptions, transCaptions;
	private String[] baseCaptions, titleCaptions, newsCaptions, dialogCaptions, stickerCaptions,
			openingCaptions, endingCaptions;

	private static final int AUTOSAVE_PERIOD = 5 * 60 * 1000;

	// ---------------------------------------------------------------- life cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		QditorActivity.defaultSetting = 0;
		QditorActivity.appContext = this;
		handler = new MainActivityHandler(this);

		computeScreenSize();
		// The folder lists are filled by the home screen's scan; the libraries need them to exist.
		if (MediaFiles.imageDirs == null)
			MediaFiles.initLists();
		setContentView(R.layout.activity_editor);

		initViews();
		initPlayer();
		initAdapters();
		initListeners();
		initVolume();

		downloadReceiver = new DownloadCompleteReceiver(this);
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		Intent intent = getIntent();
		int flag = intent.getIntExtra("flag", 1);
		String name = intent.getStringExtra("projectName");
		QditorApplication.cacheManager.updateTracks(true);
		if (flag == 2) {
			projectFileName = name;
			loadProject(name);
			new EngineWaitThread(this).start();
		} else {
			projectName = name == null ? "" : name;
			projectNameView.setText(projectName);
			addBackgroundMusic();
		}
		QditorApplication.player.startPlayback(QditorApplication.cacheManager);
		QditorApplication.player.seekTo(0);

		// The libraries load after the first frame: StartPlaybackTask starts ScanRefreshThread,
		// which posts message 11 (progress + PrepareTimelineTask).
		timer = new Timer();
		startTarget = new ScanRefreshThread(this);
		timer.schedule(new StartPlaybackTask(this), 100);
		timer.schedule(new AutoSaveTask(this), AUTOSAVE_PERIOD, AUTOSAVE_PERIOD);

		showTab(mediaTab);
		fileTab.setSelected(true);
		fileLayout.setVisibility(View.VISIBLE);

		AppSettings settings = AppSettings.getInstance(this);
		if (settings.isTutorial2Pending()) {
			// Marked done first, so the tutorial opens once.
			settings.setTutorial2Done();
			startActivity(new Intent(this, Tutorial2Activity.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While exporting, the player keeps running in the background.
		if (!CPlayer.isExportMode()) {
			QditorApplication.player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (volumeObserver != null) {
			getContentResolver().unregisterContentObserver(volumeObserver);
			volumeObserver = null;
		}
		stopLoaders();
		QditorApplication.player.stop();
		QditorApplication.player.setHost(null);
		QditorApplication.player.setPlayerScreen(null);
		// stop() has just posted the play state (1-4); delivered after instance is cleared they would crash
		handler.removeCallbacksAndMessages(null);
		QditorApplication.cacheManager.updateTracks(true);
		// The statics are cleared only while they still belong to this screen.
		if (timeline != null && CTimelineCtrl.instance == timeline) {
			timeline.release();
		}
		if (instance == this) {
			releaseLibraries();
			if (QditorActivity.appContext == this) {
				QditorActivity.appContext = null;
			}
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		QditorApplication.player.stop();
		// Confirm saves and then finishes; cancel finishes without saving.
		new ConfirmDialog(this, getString(R.string.editor_question_save_exit),
				new ExitDialogListener(this)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 && requestCode != 2)
			return;
		if (resultCode != RESULT_OK || capturePath == null) {
			// The MediaStore row made for the capture stays empty when the camera was cancelled.
			if (resultCode != RESULT_OK && captureUri != null)
				getContentResolver().delete(captureUri, null, null);
			captureUri = null;
			capturePath = null;
			return;
		}
		File file = new File(capturePath);
		String folder = file.getParent() + "/";
		if (requestCode == 1) {
			// A photo: message 24 opens the photo list and adds it.
			Message msg = handler.obtainMessage(24);
			Bundle bundle = new Bundle();
			bundle.putString("filepath", folder);
			bundle.putString("filename", file.getName());
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			deselectTabs();
			mediaTab.setSelected(true);
			fileTab.setSelected(true);
			fileLayout.setVisibility(View.VISIBLE);
			updateMediaDataDB(folder, file.getName(), 11);
		}
		captureUri = null;
		capturePath = null;
	}

	// ---------------------------------------------------------------- set-up

	private int alignDown(int v) {
		return (v >> 2) << 2;
	}

	/**
	 * Canvas, timeline and preview sizes for the aspect chosen on the home screen
	 * (QditorActivity.screenSizeMode: 0 = 4:3, 1 = 3:2, other = 16:9), as PlayerActivity does.
	 */
	private void computeScreenSize() {
		Point viewSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(viewSize);
		int alignedHeight = alignDown(viewSize.y);
		int alignedWidth = alignedHeight * 640 / 800;
		float ratio;
		if (QditorActivity.screenSizeMode == 0) {
			ratio = 1.33f;
			MediaConfig.previewHeight = (int) (640 * 3.0f / 4);
		} else if (QditorActivity.screenSizeMode == 1) {
			ratio = 1.5f;
			MediaConfig.previewHeight = (int) (640 * 2.0f / 3);
		} else {
			ratio = 1.77f;
			MediaConfig.previewHeight = (int) (640 * 9.0f / 16);
		}
		MediaConfig.previewWidth = 640;
		MediaConfig.canvasWidth = alignDown((int) (alignedWidth * ratio));
		MediaConfig.canvasHeight = alignedWidth;
		MediaConfig.timelineWidth = alignDown((int) (alignedHeight * ratio));
		MediaConfig.timelineHeight = alignedHeight;
		EditorUtil.displayWidth = viewSize.x;
		EditorUtil.displayHeight = viewSize.y;
	}

	private void initViews() {
		projectNameView = (TextView) findViewById(R.id.txtProjectName);
		listView = (AbsListView) findViewById(R.id.listView);
		listLayout = findViewById(R.id.listLayout);
		fileLayout = findViewById(R.id.fileLayout);
		audioLayout = findViewById(R.id.audioLayout);
		imageLayout = findViewById(R.id.imageLayout);
		stringLayout = findViewById(R.id.stringLayout);
		titleLayout = findViewById(R.id.titleLayout);
		mediaTab = findViewById(R.id.imgTabMedia);
		fileTab = findViewById(R.id.imgTabFile);
		imageFolderTab = findViewById(R.id.imgTabPhoto);
		audioFolderTab = findViewById(R.id.imgTabAudio);
		transTab = findViewById(R.id.imgTabTrans);
		subTabBar = (CustomMainTab) findViewById(R.id.imgTabImage);
		titleTabBar = (CustomMainTab) findViewById(R.id.imgTabString);
		effectController = (CustomMainTab) findViewById(R.id.imgTabTitle);

		playButton = findViewById(R.id.btnPlay);
		playButton.setBackgroundResource(R.drawable.btn_play);
		soundButton = findViewById(R.id.btnSound);
		startTimeText = (TextView) findViewById(R.id.txtStartTime);
		endTimeText = (TextView) findViewById(R.id.txtEndTime);
		statusText = (TextView) findViewById(R.id.txtStatus);
		startTimeText.setText(formatTime(0));
		endTimeText.setText(formatTime(0));
		editBar = findViewById(R.id.editBar);

		previewBar = (MySeekBar) findViewById(R.id.seekPreview);
		previewBar.setDrawables(R.drawable.seekbar_selectedprogress,
				R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
		previewBar.setMax(1000);
		previewBar.setProgress(0);

		cursorView = findViewById(R.id.cursorView);
		leftThumb = findViewById(R.id.leftThumb);
		rightThumb = findViewById(R.id.rightThumb);
		dropTargetView = findViewById(R.id.dropTargetMain);
		effectDropTarget = findViewById(R.id.dropTargetEffect);
		musicDropTarget = findViewById(R.id.dropTargetMusic);

		timeline = (CTimelineCtrl) findViewById(R.id.timeline);
		// The clips start displayWidth * 55 / 128 in, the offset the timeline's touch and drag
		// handlers take off; scrolled to a time, that time stands there.
		timeline.setPadding(EditorUtil.displayWidth * 55 / 128, 0, 0, 0);
		CTimelineCtrl.timelineScroll = (TimelineScrollView) findViewById(R.id.timelineScroll);
		timeline.refresh();
		fitTimeline();

		mediaList = (ImageListLayout) findViewById(R.id.mediaList);
		mediaList.setListType(11);
		mediaList.setMediaType(0);
		mediaList.setScrollView((ScrollView) findViewById(R.id.mediaScroll));
		mediaList.setHScrollView((HorizontalScrollView) findViewById(R.id.mediaHScroll));
		// a video or song cell draws its corner icon; empty cells draw the placeholder
		mediaList.setCornerIcons(R.drawable.w_play, R.drawable.w_play);
		mediaList.setFixedResource(R.drawable.clip_placeholder);
		audioList = (ImageListLayout) findViewById(R.id.audioList);
		audioList.setListType(61);
		audioList.setMediaType(1);
		audioList.setScrollView((ScrollView) findViewById(R.id.audioScroll));
		audioList.setHScrollView((HorizontalScrollView) findViewById(R.id.audioHScroll));
		audioList.setCornerIcons(R.drawable.w_music, R.drawable.w_music);
		audioList.setFixedResource(R.drawable.clip_placeholder);

		String[] subnames = getResources().getStringArray(R.array.effect_subname_array);
		int[] subIds = { R.id.subTabFx, R.id.subTabFilter, R.id.subTabAni, R.id.subTabFrame,
				R.id.subTabBase, R.id.subTabTitle, R.id.subTabNews, R.id.subTabDialog,
				R.id.subTabSticker, R.id.subTabOpening, R.id.subTabEnding };
		for (int i = 0; i < subIds.length && i < subnames.length; i++)
			((TextView) findViewById(subIds[i])).setText(subnames[i]);
	}

	private void initPlayer() {
		playerView = (CPlayerScreen) findViewById(R.id.playerscreen);
		playerView.setPlayer(QditorApplication.player);
		playerView.setupHandler(MediaConfig.canvasWidth, MediaConfig.canvasHeight);
		playerView.setEditText((EditText) findViewById(R.id.editPlayerText));
		QditorApplication.player.stop();
		QditorApplication.player.setupOutputSize(MediaConfig.previewWidth, MediaConfig.previewHeight);
		QditorApplication.player.setPlayerScreen(playerView);
		QditorApplication.player.setHost(this);
	}

	private static ClipAdapter newClipAdapter(Context context, int type) {
		ClipAdapter adapter = new ClipAdapter(context, type);
		adapter.setClipType(type);
		adapter.setColumns(4);
		// the empty cells that pad the grid draw the placeholder
		adapter.setPlaceholderResId(R.drawable.clip_placeholder);
		adapter.loadFixedIcon();
		return adapter;
	}

	private static CachedClipAdapter newCachedAdapter(Context context, int type) {
		CachedClipAdapter adapter = new CachedClipAdapter(context, type);
		adapter.setClipType(type);
		adapter.setColumns(4);
		adapter.setPlaceholderResId(R.drawable.clip_placeholder);
		adapter.loadFixedIcon();
		return adapter;
	}

	/** The library adapters bind handlers to this (UI) thread, so they are made here. */
	private void initAdapters() {
		photoAdapter = newClipAdapter(this, 12);
		fxAdapter = newClipAdapter(this, 41);
		frameAdapter = newClipAdapter(this, 42);
		aniAdapter = newClipAdapter(this, 43);
		filterAdapter = newClipAdapter(this, 45);
		transAdapter = newClipAdapter(this, 31);
		newsAdapter = newClipAdapter(this, 53);
		dialogAdapter = newClipAdapter(this, 54);
		stickerAdapter = newClipAdapter(this, 55);
		baseAdapter = newCachedAdapter(this, 51);
		titleAdapter = newCachedAdapter(this, 52);
		openingAdapter = newCachedAdapter(this, 21);
		endingAdapter = newCachedAdapter(this, 22);
	}

	private void initListeners() {
		MainTabClickListener tabListener = new MainTabClickListener(this);
		int[] mainTabs = { R.id.imgTabFile, R.id.imgTabMedia, R.id.imgTabString, R.id.imgTabImage,
				R.id.imgTabTitle, R.id.imgTabTrans, R.id.imgTabPhoto, R.id.imgTabAudio };
		for (int i = 0; i < mainTabs.length; i++)
			findViewById(mainTabs[i]).setOnClickListener(tabListener);
		fileTab.setOnLongClickListener(new FileFolderLongClickListener(this));
		imageFolderTab.setOnLongClickListener(new ImageFolderLongClickListener(this));
		audioFolderTab.setOnLongClickListener(new AudioFolderLongClickListener(this));

		findViewById(R.id.subTabFx).setOnClickListener(new SubTabOneClickListener(this));
		findViewById(R.id.subTabFilter).setOnClickListener(new SubTabTwoClickListener(this));
		findViewById(R.id.subTabAni).setOnClickListener(new SubTabThreeClickListener(this));
		findViewById(R.id.subTabFrame).setOnClickListener(new SubTabFourClickListener(this));
		findViewById(R.id.subTabBase).setOnClickListener(new TimelineTabListener(this));
		findViewById(R.id.subTabTitle).setOnClickListener(new AudioTabListener(this));
		findViewById(R.id.subTabNews).setOnClickListener(new EffectTabListener(this));
		findViewById(R.id.subTabDialog).setOnClickListener(new SubTabSevenClickListener(this));
		findViewById(R.id.subTabSticker).setOnClickListener(new SubTabEightClickListener(this));
		findViewById(R.id.subTabOpening).setOnClickListener(new StickerTabListener(this));
		findViewById(R.id.subTabEnding).setOnClickListener(new FilterTabListener(this));

		findViewById(R.id.btnCapture).setOnClickListener(new CaptureMenuClickListener(this));
		findViewById(R.id.btnRecord).setOnClickListener(new OptionsClickListener(this));
		findViewById(R.id.btnSetting).setOnClickListener(new ProgressDialogClickListener(this));
		findViewById(R.id.btnExport).setOnClickListener(new ExportClickListener(this));
		findViewById(R.id.btnPictureSetting).setOnClickListener(new PictureSettingClickListener(this));
		findViewById(R.id.btnClearTracks).setOnClickListener(new ClearTracksClickListener(this));
		findViewById(R.id.btnClearAudio).setOnClickListener(new ClearAudioClickListener(this));
		findViewById(R.id.btnRemoveAll).setOnClickListener(new RemoveQuestionClickListener(this));
		findViewById(R.id.btnRangeApply).setOnClickListener(new RangeSelectClickListener(this));
		playButton.setOnClickListener(new PlayToggleClickListener(this));
		findViewById(R.id.btnStop).setOnClickListener(new StopClickListener(this));
		previewBar.setOnSeekBarChangeListener(new SeekBarPreviewListener(this));

		leftThumb.setOnTouchListener(new TimelineLeftThumbTouchListener(this));
		rightThumb.setOnTouchListener(new TimelineRightThumbTouchListener(this));
		dropTargetView.setOnDragListener(new TimelineDragListener(this));
		effectDropTarget.setOnDragListener(new EffectDragListener(this));
		musicDropTarget.setOnDragListener(new MusicDragListener(this));
	}

	private void initVolume() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar = (MySeekBar) findViewById(R.id.seekVolume);
		volumeBar.setDrawables(R.drawable.seekbar_selectedprogress,
				R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_small_thumb);
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(curVolume);
		volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
		soundOn = curVolume > 0;
		updateVolumeIcon();

		// Volume changes made outside (hardware keys, other apps) come back through the observer.
		volumeObserver = new VolumeObserver(this, new Handler());
		volumeObserver.setTarget(this, false);
		getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
				volumeObserver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && thumbWidth == 0) {
			// The range bar's metrics once the views are measured. The track starts where the
			// clips do (the timeline's left padding); a thumb's margin minus that and one thumb
			// width is its timeline pixel. The track is the timeline's width, whose end (pendingTime)
			// is the thumbs' right bound, so the thumbs keep the timeline's scale.
			thumbWidth = leftThumb.getWidth();
			baseLeft = timeline.getPaddingLeft();
			startOffset = baseLeft;
			trackWidth = timeline.getWidth();
			FrameLayout.LayoutParams left = (FrameLayout.LayoutParams) leftThumb.getLayoutParams();
			left.leftMargin = startOffset + thumbWidth;
			leftThumb.setLayoutParams(left);
			// The right thumb starts at the project's end, or at the bar's right edge when the end
			// is further on: the timeline's end (pendingTime) is far past both, off screen.
			long end = QditorApplication.player.getDuration() * (trackWidth - 2 * thumbWidth)
					/ timeline.pendingTime;
			FrameLayout.LayoutParams right = (FrameLayout.LayoutParams) rightThumb.getLayoutParams();
			right.leftMargin = (int) Math.min(startOffset + thumbWidth + end,
					((View) rightThumb.getParent()).getWidth() - thumbWidth);
			rightThumb.setLayoutParams(right);
		}
	}

	/** A new project starts with the background music chosen on the home screen ("None" = silent). */
	private void addBackgroundMusic() {
		String music = QditorActivity.selectedBgMusic == null ? "None" : QditorActivity.selectedBgMusic;
		FileBgmClip bgm = new FileBgmClip(0, 0, MediaFiles.effectsAssetsPath + "/" + "BackgroundMusic"
				+ "/" + music);
		bgm.setBackground(true);
		bgm.caption[0] = music;
		if (!music.equals("None"))
			bgm.loadSource(true);
		timeline.addBackgroundClip(bgm);
	}

	// ---------------------------------------------------------------- project file

	/** Reads projectPath + file: project_info, upload_info, project_setting and the timeline. */
	final void loadProject(String file) {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(MediaFiles.projectPath + file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(fin, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "qditor");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				String name = parser.getName();
				if (name.equals("project_info"))
					parseProjectInfo(parser);
				else if (name.equals("upload_info"))
					parseUploadInfo(parser);
				else if (name.equals("project_setting")) {
					QditorApplication.player.stop();
					EditorUtil.project.transferXml(null, parser, false);
				} else if (name.equals("timeline")) {
					QditorApplication.cacheManager.updateTracks(true);
					QditorApplication.cacheManager.syncXml(null, parser, false);
					EditorUtil.project.modified = false;
				} else
					EditorUtil.skipElement(parser);
			}
			parser.require(XmlPullParser.END_TAG, null, "qditor");
		} catch (Exception e) {
			MediaConfig.logError(tag, "loadProject " + file + " err=" + e.toString());
		} finally {
			if (fin != null)
				try {
					fin.close();
				} catch (IOException e) {
				}
		}
		fitTimeline();
		timeline.refreshTimeline();
	}

	/**
	 * The timeline control is as wide as its clips; updateDuration (setPendingTime) makes its length
	 * its minimum width too, so an empty project's timeline can be scrolled and the first clip dropped on it.
	 */
	private void fitTimeline() {
		timeline.updateDuration();
	}

	private void parseProjectInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "project_info");
		String value = parser.getAttributeValue(null, "exportfile");
		exportFile = value != null ? value : "";
		value = parser.getAttributeValue(null, "name");
		if (value != null) {
			projectName = value;
			projectNameView.setText(projectName);
		}
		value = parser.getAttributeValue(null, "duration");
		if (value != null)
			updateEnd(Long.parseLong(value));
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG)
				EditorUtil.skipElement(parser);
		}
		parser.require(XmlPullParser.END_TAG, null, "project_info");
	}

	private static String attr(XmlPullParser parser, String name, String old) {
		String value = parser.getAttributeValue(null, name);
		return value != null ? value : old;
	}

	private static int attr(XmlPullParser parser, String name, int old) {
		String value = parser.getAttributeValue(null, name);
		return value != null ? Integer.parseInt(value) : old;
	}

	private void parseUploadInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "upload_info");
		UploadInfo u = uploadInfo;
		u.youkuCodeOk = attr(parser, "youku_code_ok", u.youkuCodeOk);
		u.youkuCodeLast = attr(parser, "youku_code_last", u.youkuCodeLast);
		u.youkuState = attr(parser, "youku_state", u.youkuState);
		u.youkuErrorCode = attr(parser, "youku_errorcode", u.youkuErrorCode);
		u.youkuThumb = attr(parser, "youku_thumb", u.youkuThumb);
		u.tudouCodeOk = attr(parser, "tudou_code_ok", u.tudouCodeOk);
		u.tudouCodeLast = attr(parser, "tudou_code_last", u.tudouCodeLast);
		u.tudouState = attr(parser, "tudou_state", u.tudouState);
		u.tudouErrorCode = attr(parser, "tudou_errorcode", u.tudouErrorCode);
		u.tudouThumb = attr(parser, "tudou_thumb", u.tudouThumb);
		u.qqPath = attr(parser, "qq_path", u.qqPath);
		u.sinaPath = attr(parser, "sina_path", u.sinaPath);
		u.renrenPath = attr(parser, "renren_path", u.renrenPath);
		u.tencentPath = attr(parser, "tencent_path", u.tencentPath);
		u.weixinPath = attr(parser, "weixin_path", u.weixinPath);
		u.youtubeCode = attr(parser, "youtube_code", u.youtubeCode);
		u.youtubeState = attr(parser, "youtube_state", u.youtubeState);
		u.youtubeErrorCode = attr(parser, "youtube_errorcode", u.youtubeErrorCode);
		u.youtubeThumb = attr(parser, "youtube_thumb", u.youtubeThumb);
		u.facebookPath = attr(parser, "facebook_path", u.facebookPath);
		u.linkedinPath = attr(parser, "linkedin_path", u.linkedinPath);
		u.twitterPath = attr(parser, "twitter_path", u.twitterPath);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG)
				EditorUtil.skipElement(parser);
		}
		parser.require(XmlPullParser.END_TAG, null, "upload_info");
	}

	/** Save from the save-options dialog: asks for the name, then writes the .efs file. */
	public void saveProject() {
		saveProject(false);
	}

	/** Asks for the project name, saves, and finishes afterwards when finishAfter is set. */
	public void saveProject(boolean finishAfter) {
		new ProjectNameDialog(this, finishAfter, projectName, new SaveProjectListener(this)).show();
	}

	/** Periodic save from the timer thread, under the current name when name is "". */
	void autoSave(String name) {
		if (CPlayer.isExportMode() || QditorApplication.player.isPlaying() || timeline == null
				|| timeline.tracks[0].clips.size() == 0)
			return;
		final String saveName = name.equals("") ? projectName : name;
		runOnUiThread(new Runnable() {
			public void run() {
				if (instance == QditorMainActivity.this)
					new SaveProjectListener(QditorMainActivity.this).onNameEntered(null, false, saveName);
			}
		});
	}

	// ---------------------------------------------------------------- libraries

	private String[] presetCaptions(String pattern) {
		ArrayList<String> captions = new ArrayList<String>();
		for (int i = 1; new File(MediaFiles.effectsAssetsPath + "/" + String.format(pattern, i)).exists(); i++)
			captions.add(String.valueOf(i));
		return captions.toArray(new String[captions.size()]);
	}

	/** Stops the thumbnail loaders before the media lists are filled again. */
	void initMediaPanel() {
		stopLoaders();
	}

	void initEffectPanel() {
		fxCaptions = getResources().getStringArray(R.array.fx_effect_array);
		filterCaptions = getResources().getStringArray(R.array.filter_effect_array);
		aniCaptions = getResources().getStringArray(R.array.animation_effect_array);
		frameCaptions = getResources().getStringArray(R.array.frame_effect_array);
	}

	void initTransitionPanel() {
		transCaptions = getResources().getStringArray(R.array.trans_effect_array);
	}

	/** The text and title presets have no caption arrays; they are counted on disk. */
	void initAudioPanel() {
		baseCaptions = presetCaptions("EffectClips/TextEffect/BaseClips/KDef_TextBase00%02d.png");
		titleCaptions = presetCaptions("EffectClips/TextEffect/TitleClips/KDef_TextTitle00%02d.png");
		newsCaptions = presetCaptions("EffectClips/TextEffect/NewsClips/KDef_TextNews00%02d.png");
		dialogCaptions = presetCaptions("EffectClips/TextEffect/BalloonClips/KDef_TextBalloon00%02d.png");
		stickerCaptions = presetCaptions("EffectClips/TextEffect/ActionClips/KDef_TextAction00%02d.png");
		openingCaptions = presetCaptions("EffectClips/TitleEffect/OpeningClips/KDef_TitleOpening00%02d.png");
		endingCaptions = presetCaptions("EffectClips/TitleEffect/EndingClips/KDef_TitleEnding00%02d.png");
	}

	void loadVideoItems(boolean needSource) {
		EffectLoader.loadImageClips(mediaList, needSource);
	}

	void loadImageItems(boolean needSource) {
		EffectLoader.loadImageFiles(photoAdapter, needSource);
	}

	void loadFilterItems(boolean needSource) {
		EffectLoader.loadImageBases(fxAdapter, needSource, fxCaptions);
		EffectLoader.loadImageFilters(filterAdapter, needSource, filterCaptions);
		EffectLoader.loadImageAnis(aniAdapter, needSource, aniCaptions);
	}

	void loadTransitionItems(boolean needSource) {
		EffectLoader.loadTransBases(transAdapter, needSource, transCaptions);
	}

	void loadTextItems(boolean needSource) {
		EffectLoader.loadStringBases(baseAdapter, needSource, baseCaptions);
		EffectLoader.loadStringTitles(titleAdapter, needSource, titleCaptions);
		EffectLoader.loadStringNews(newsAdapter, needSource, newsCaptions);
	}

	void loadStickerItems(boolean needSource) {
		EffectLoader.loadStringBalloons(dialogAdapter, needSource, dialogCaptions);
		EffectLoader.loadStringActions(stickerAdapter, needSource, stickerCaptions);
	}

	void loadFrameItems(boolean needSource) {
		EffectLoader.loadImageFrames(frameAdapter, needSource, frameCaptions);
	}

	void loadMusicItems(boolean needSource) {
		EffectLoader.loadTitleClips(audioList, needSource);
	}

	/** The opening and ending titles (with their music) of the title tab. */
	void loadSoundItems(boolean needSource) {
		EffectLoader.loadTitleOpenings(openingAdapter, needSource, openingCaptions);
		EffectLoader.loadTitleEndings(endingAdapter, needSource, endingCaptions);
	}

	/** Voice recordings (RecordDialog saves them in <storage>/Music) that the music scan missed. */
	void loadRecordingItems(boolean needSource) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/Music");
		if (MediaFiles.audioDirs != null && MediaFiles.audioDirs.contains(folder.getPath()))
			return;
		String[] names = folder.list();
		if (names == null)
			return;
		String prefix = getString(R.string.sz_record) + "_";
		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith(prefix) && names[i].endsWith(".wav"))
				addAudioClip(folder.getPath() + "/", names[i], needSource);
		}
	}

	private Clip addAudioClip(String folder, String name, boolean needSource) {
		FileBgmClip clip = new FileBgmClip(0, 0, folder + name);
		clip.caption[0] = name;
		if (needSource)
			clip.loadSource(true);
		audioList.addColumn(clip);
		return clip;
	}

	/** PrepareTimelineTask has filled the libraries: show them and start the thumbnail loaders. */
	void onItemsLoaded() {
		if (QditorActivity.progressDialog != null) {
			QditorActivity.progressDialog.dismiss();
			QditorActivity.progressDialog = null;
		}
		if (instance != this)
			return;
		mediaList.relayout(false);
		audioList.relayout(false);
		ClipAdapter[] adapters = { photoAdapter, fxAdapter, filterAdapter, aniAdapter, frameAdapter,
				transAdapter, newsAdapter, dialogAdapter, stickerAdapter };
		for (int i = 0; i < adapters.length; i++) {
			// The preset lists were loaded without their thumbnails; photos and animations get
			// theirs from the loader threads below.
			if (adapters[i] != photoAdapter && adapters[i] != aniAdapter)
				adapters[i].loadEffects();
			adapters[i].notifyDataSetChanged();
		}
		CachedClipAdapter[] cached = { baseAdapter, titleAdapter, openingAdapter, endingAdapter };
		for (int i = 0; i < cached.length; i++) {
			cached[i].loadEffects();
			cached[i].notifyDataSetChanged();
		}
		startLoaders();
	}

	private void startLoaders() {
		movieLoader = new InitMovieClipsThread(this);
		audioLoader = new InitAudioClipsThread(this);
		photoLoader = new InitPhotoClipsThread(this);
		aniLoader = new InitAniImageEffectClipsThread(this);
		movieLoader.start();
		audioLoader.start();
		photoLoader.start();
		aniLoader.start();
	}

	/** Asks each running loader to stop and waits for it; the loaders reset their flags. */
	private void stopLoaders() {
		if (movieLoader != null && movieLoader.isAlive())
			stopMovieInit = true;
		if (audioLoader != null && audioLoader.isAlive())
			stopAudioInit = true;
		if (photoLoader != null && photoLoader.isAlive())
			stopPhotoInit = true;
		if (aniLoader != null && aniLoader.isAlive())
			stopAniInit = true;
		Thread[] loaders = { movieLoader, audioLoader, photoLoader, aniLoader };
		for (int i = 0; i < loaders.length; i++) {
			if (loaders[i] != null && loaders[i] != Thread.currentThread()) {
				try {
					loaders[i].join();
				} catch (InterruptedException e) {
				}
			}
		}
		stopMovieInit = stopAudioInit = stopPhotoInit = stopAniInit = false;
	}

	private void releaseLibraries() {
		ClipAdapter[] adapters = { photoAdapter, fxAdapter, filterAdapter, aniAdapter, frameAdapter,
				transAdapter, newsAdapter, dialogAdapter, stickerAdapter };
		for (int i = 0; i < adapters.length; i++)
			if (adapters[i] != null)
				adapters[i].recycle();
		CachedClipAdapter[] cached = { baseAdapter, titleAdapter, openingAdapter, endingAdapter };
		for (int i = 0; i < cached.length; i++)
			if (cached[i] != null)
				cached[i].recycle();
		if (mediaList != null)
			mediaList.clearAll();
		if (audioList != null)
			audioList.clearAll();
		photoAdapter = fxAdapter = filterAdapter = aniAdapter = frameAdapter = transAdapter = null;
		newsAdapter = dialogAdapter = stickerAdapter = null;
		baseAdapter = titleAdapter = openingAdapter = endingAdapter = null;
		mediaList = audioList = null;
	}

	/**
	 * Records a picked media folder (with its trailing '/') in the folder list that the library of
	 * this type scans, then has the media libraries reloaded (message 27) with the picked file
	 * selected. type: 11 video, 12 photo, 61 audio.
	 */
	public void updateMediaDataDB(String folder, String file, int type) {
		ArrayList dirs;
		if (type == 11)
			dirs = MediaFiles.videoDirs;
		else if (type == 12)
			dirs = MediaFiles.imageDirs;
		else
			dirs = MediaFiles.audioDirs;
		String dir = folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
		if (!dirs.contains(dir))
			dirs.add(dir);
		pickedPath = file == null || file.length() == 0 ? null : dir + "/" + file;
		pickedType = type;
		handler.sendEmptyMessage(27);
	}

	/** Message 27: the media libraries are filled again from the folder lists. */
	void refreshMedia() {
		stopLoaders();
		mediaList.clearAll();
		audioList.clearAll();
		photoAdapter.removeAllClips();
		loadVideoItems(false);
		loadMusicItems(false);
		loadRecordingItems(false);
		loadImageItems(false);
		mediaList.relayout(false);
		audioList.relayout(false);
		photoAdapter.notifyDataSetChanged();
		if (pickedPath != null) {
			if (pickedType == 12) {
				// A newly listed folder's photos come last: the photo list scrolls to its end.
				handler.sendEmptyMessage(19);
			} else {
				ImageListLayout list = pickedType == 11 ? mediaList : audioList;
				for (int i = 0; i < list.getBaseClipCount(); i++) {
					if (pickedPath.equals(list.getColumnClip(i).sourcePath)) {
						list.select(i);
						list.scrollToSelection(true);
						break;
					}
				}
			}
			pickedPath = null;
		}
		startLoaders();
	}

	/** A voice recording (RecordAddClickListener) joins the audio list; message 12 shows it. */
	public void addFile(String folder, String name) {
		addAudioClip(folder, name, true);
		audioList.relayout(false);
		audioList.select(audioList.getBaseClipCount() - 1);
	}

	/** Queues an effect download started in the material store (EffectBrowsingActivity). */
	public static void addDownloadItem(DownloadItem item) {
		pendingMaterials.add(item);
	}

	/** The add cell of an effect library (types 42, 43, 53, 55) opens the material store. */
	public void addEffect(int type) {
		// Store types: 1 animation, 2 border, 3 card, 4 talk; titles from effect_subname_array.
		int storeType;
		int subIndex;
		switch (type) {
		case 43:
			storeType = 1;
			subIndex = 2;
			break;
		case 42:
			storeType = 2;
			subIndex = 3;
			break;
		case 55:
			storeType = 3;
			subIndex = 8;
			break;
		case 53:
			storeType = 4;
			subIndex = 6;
			break;
		default:
			return;
		}
		QditorApplication.player.stop();
		Intent intent = new Intent(this, EffectBrowsingActivity.class);
		intent.putExtra("title", getResources().getStringArray(R.array.effect_subname_array)[subIndex]);
		intent.putExtra("type", storeType);
		startActivity(intent);
	}

	/** A store download finished: its .efs file is unpacked into the work folders off the UI thread. */
	void processDownloadedEffect(DownloadItem item) {
		pendingMaterials.remove(item);
		String name = item.getName();
		int dot = name.lastIndexOf('.');
		String baseName = dot > 0 ? name.substring(0, dot) : name;
		new EfsTransferThread(this, item.getPath() + "/" + name, baseName, item.getEffect()).start();
	}

	/**
	 * Called on EfsTransferThread once an effect is unpacked: kind (1 image, 2 text) and sub-kind
	 * pick the library, name is the unpacked clip's file name. Message 38 then shows that library.
	 */
	void onEffectLoaded(int kind, int subKind, String name) {
		if (kind == 1 && subKind == 1)
			EffectLoader.addImageFrame(frameAdapter, name);
		else if (kind == 1 && subKind == 2)
			EffectLoader.addImageAni(aniAdapter, name);
		else if (kind == 2 && subKind == 2)
			EffectLoader.addTextNews(newsAdapter, name);
		else if (kind == 2 && subKind == 3)
			EffectLoader.addTextBalloon(dialogAdapter, name);
		else if (kind == 2 && subKind == 4)
			EffectLoader.addTextAction(stickerAdapter, name);
		else
			return;
		Message msg = handler.obtainMessage(38);
		msg.arg1 = kind;
		msg.arg2 = subKind;
		handler.sendMessage(msg);
	}

	/** Message 38: shows the library that just received a downloaded effect (the list then scrolls to it). */
	void updateDisplay(int kind, int subKind) {
		ClipAdapter adapter;
		CustomMainTab tab;
		int subIndex;
		if (kind == 1) {
			adapter = subKind == 1 ? frameAdapter : aniAdapter;
			tab = subTabBar;
			subIndex = subKind == 1 ? 3 : 2;
		} else {
			adapter = subKind == 2 ? newsAdapter : subKind == 3 ? dialogAdapter : stickerAdapter;
			tab = titleTabBar;
			subIndex = subKind == 2 ? 6 : subKind == 3 ? 7 : 8;
		}
		deselectTabs();
		tab.setSelected(true);
		tab.setSelectedIndex(subIndex);
		lastTabIndex = subIndex;
		adapter.clearSelection();
		listView.setAdapter(adapter);
		gridMode = false;
		listLayout.setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------------------------- tabs

	/** Clears every main tab and hides every panel; the caller then selects one. */
	void deselectTabs() {
		View[] tabs = { mediaTab, fileTab, imageFolderTab, audioFolderTab, subTabBar, titleTabBar,
				effectController, transTab };
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setSelected(false);
		View[] panels = { listLayout, fileLayout, audioLayout, imageLayout, stringLayout, titleLayout };
		for (int i = 0; i < panels.length; i++)
			panels[i].setVisibility(View.INVISIBLE);
	}

	void deselectSubTabs() {
		subTabBar.clearSelection();
		titleTabBar.clearSelection();
		effectController.clearSelection();
		subTabBar.invalidate();
		titleTabBar.invalidate();
		effectController.invalidate();
	}

	private void showTab(View tab) {
		deselectTabs();
		tab.setSelected(true);
	}

	// ---------------------------------------------------------------- preview and timeline

	private static String formatTime(long value) {
		value /= 10;
		return String.format("%02d:%02d:%02d.%02d", value / 360000, value % 360000 / 6000,
				value % 6000 / 100, value % 100);
	}

	/** Message 3: the play position. */
	void updateStart(long position) {
		startTimeText.setText(formatTime(position));
		long duration = QditorApplication.player.getDuration();
		previewBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
	}

	/** Messages 4 and 102: the end time (the project length, or the end of the chosen range). */
	void updateEnd(long end) {
		endTimeText.setText(formatTime(end));
	}

	/** Message 37: the preview seeks to pos ms (SeekBarPreviewListener, after dragging pauses). */
	void rebuildEffectPlayList(int pos) {
		if (QditorApplication.player.getDuration() > 0) {
			QditorApplication.player.seekTo(pos);
			timeline.seekTo(pos, 0);
		}
		if (QditorApplication.player.isPlaying())
			QditorApplication.player.stop();
	}

	/** Message 48: play button and time display follow the player. */
	void refreshState() {
		playButton.setBackgroundResource(QditorApplication.player.isPlaying() ? R.drawable.btn_pause
				: R.drawable.btn_play);
		updateStart(QditorApplication.player.getPlayTime());
		updateEnd(rangeEnd > 0 ? rangeEnd : QditorApplication.player.getDuration());
	}

	/** The thumbs' range is applied: the preview goes to its start and shows its end. */
	void applyRange(long startMs, long endMs) {
		rangeEnd = endMs;
		QditorApplication.player.seekTo((int) startMs);
		timeline.seekTo(startMs, 0);
		handler.sendEmptyMessage(102);
	}

	/** Message 28 (export finished with "open when done"): the share dialog for the movie. */
	void updateTimeline() {
		new VideoShareDialog(this, projectName, exportFile, uploadInfo).show();
	}

	/** Message 11: a busy dialog while PrepareTimelineTask fills the libraries. */
	void showProgress() {
		QditorActivity.showProgressDialog(this);
	}

	/** The timeline scrolled or seeked (TimelineHandler): the range bar and the clock follow. */
	public void onEffectMoved(long timelineMs, int playerMs) {
		scrollOffset = CTimelineCtrl.timelineScroll != null ? CTimelineCtrl.timelineScroll.getScrollX() : 0;
		updateStart(playerMs);
		if (cursorWidth > 0)
			handler.sendEmptyMessage(9);
	}

	/** A background-music trim moved the play position. */
	public void updatePosition(int position) {
		updateStart(position);
	}

	/** A selected timeline clip's length ("2.3s"). */
	public void showStatus(String status) {
		statusText.setText(status);
	}

	/** A tip after a drop on the timeline. */
	public void showTip(String tip) {
		Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Selects fx on the timeline again (after a text edit on the preview): its view is highlighted,
	 * the cursor covers it and the range handles move to its ends (message 9).
	 */
	public void selectEffect(Clip fx, int flags) {
		if (fx == null || fx.view == null)
			return;
		fx.view.setState(EffectView.STATE_SELECTED);
		fx.view.invalidate();
		editBar.setSelected(true);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
		params.leftMargin = fx.view.getLeft();
		params.width = fx.view.getWidth();
		cursorView.setLayoutParams(params);
		cursorWidth = params.width;
		handler.sendEmptyMessage(9);
	}

	/** A library clip dropped on the preview goes onto the timeline like a tapped one. */
	public void onEffectDropped(Clip clip, int flags) {
		timeline.applyClip(clip);
	}

	/** The locked clip effect was hidden; the preview is drawn again. */
	public void refreshEditingEffect() {
		QditorApplication.player.requestUpdate();
	}

	/** A settings dialog changed a clip: its view and the preview are redrawn. */
	public void refreshEffect(Clip clip, int flags) {
		updateClip(clip, flags);
	}

	public void updateClip(Clip clip, int flags) {
		if (clip != null && clip.view != null)
			clip.view.invalidate();
		timeline.refreshTimeline();
		QditorApplication.player.requestUpdate();
	}

	public void refreshViews() {
		timeline.refreshTimeline();
		QditorApplication.player.requestUpdate();
	}

	/** An export is beginning; the play button shows "play" while the preview is busy exporting. */
	public void onExportStart(int maxProgress) {
		handler.sendEmptyMessage(2);
	}

	/** On the GL thread: the preview surface exists, so the native side gets the preview size. */
	public void onRenderSurfaceCreated() {
		QditorActivity.nativeSetPlayerScreenMode(1, MediaConfig.previewWidth, MediaConfig.previewHeight);
	}

	public void refreshPreview() {
		QditorApplication.player.requestUpdate();
	}

	boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// ---------------------------------------------------------------- volume

	/** The system volume changed (VolumeObserver). */
	public void setVolumeProgress(int volume) {
		volumeBar.setProgress(volume);
		volumeBar.invalidate();
		soundOn = volume > 0;
		updateVolumeIcon();
	}

	void updateVolumeIcon() {
		if (soundOn) {
			soundButton.setBackgroundResource(R.anim.btn_sound_anim);
			((AnimationDrawable) soundButton.getBackground()).start();
		} else {
			soundButton.setBackgroundResource(R.drawable.btn_sound_disable);
		}
	}

	// ---------------------------------------------------------------- player host hooks

	/**
	 * The player's state changed: play icon (1/2), position (3) and length (4). While paused the
	 * position is the timeline's: a seek placed there reaches the player later, on its own thread.
	 */
	@Override
	public int resolveCode(int code, int arg) {
		super.resolveCode(code, arg);
		boolean playing = QditorApplication.player.isPlaying();
		handler.sendEmptyMessage(playing ? 1 : 2);
		Message pos = handler.obtainMessage(3);
		pos.arg1 = (int) (playing ? QditorApplication.player.getPlayTime() : timeline.currentTime);
		handler.sendMessage(pos);
		Message end = handler.obtainMessage(4);
		end.arg1 = (int) QditorApplication.player.getDuration();
		handler.sendMessage(end);
		return 0;
	}

	/** Export finished: a finished movie is recorded; a failure is reported (message 42, arg1 1). */
	@Override
	public void onStatus(boolean success, boolean failed, String path) {
		super.onStatus(success, failed, path);
		if (success && path != null) {
			exportFile = path;
			if (projectFileName != null)
				QditorActivity.saveExportFile(projectFileName, exportFile);
		}
		Message msg = handler.obtainMessage(42);
		msg.arg1 = failed ? 1 : 0;
		handler.sendMessage(msg);
	}

	@Override
	public void refresh() {
		super.refresh();
		handler.sendEmptyMessage(48);
	}

	@Override
	public CPlayerScreen getPlayerScreen() {
		super.getPlayerScreen();
		return playerView;
	}
}
