/*
 * Runs the launch and project-browser screen of a video editor. onCreate sets paths, the message
 * handler, views and the project cover flow. It then unpacks asset folders from the app package,
 * starts native FFmpeg and a background InitThread, and shows advertisement pages on first launch.
 * Each project is an XML file, read with a pull parser into paired MediaItem/UploadInfo entries;
 * rename, upload state and export path are written back by reparsing the file as a DOM and
 * rewriting it whole. viewState postpones afterResume until the ad layout is closed, and finish()
 * waits for initDone, which startApp clears before the init thread starts.
 */
package com.cysaza.bianjixingpad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaza.bianjixingpad.core.AppSettings;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.core.MediaItem;
import com.cysaza.bianjixingpad.core.UploadInfo;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.process.VideoGrabber;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.ActivityStack;
import com.cysaza.bianjixingpad.ui.activities.BaseActivity;
import com.cysaza.bianjixingpad.ui.activities.ExportActivity;
import com.cysaza.bianjixingpad.ui.activities.Tutorial1Activity;
import com.cysaza.bianjixingpad.ui.dialogs.BgMusicDialog;
import com.cysaza.bianjixingpad.ui.dialogs.LoginDialog;
import com.cysaza.bianjixingpad.ui.dialogs.ScreenSizeDialog;
import com.cysaza.bianjixingpad.ui.dialogs.UploadDialog;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.CoverFlow;
import com.cysaza.bianjixingpad.ui.views.PageControl;
import com.cysaza.bianjixingpad.ui.views.PageScrollView;
import com.cysaza.bianjixingpad.upgrade.TaskSet;
import com.cysaza.bianjixingpad.upgrade.TrialVerCheckTask;
import com.cysaza.bianjixingpad.upgrade.UpgradeManager;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * Most fields are declared at the end of the class. Many are public or package-visible statics, so
 * code outside this activity can reach the live instance, the shared progress dialog and the
 * chosen screen size while the process lives; onDestroy clears several of them only when the
 * activity is really finishing.
 */
public class QditorActivity extends BaseActivity {

	static {
		// Runs once when the class is initialized, so every native method declared below resolves
		// against this library before onCreate can call logbegin or nativeInitFFMpeg.
		System.loadLibrary("ffplayer");
	}

	public static String ipAddress = "";

	/**
	 * Must run after setContentView, because every lookup here resolves against the inflated
	 * activity_main layout. The indicator count 7 matches the seven advertisement views.
	 */
	private void initViews() {
		// 初始化翻页控件
		pageScrollView = (PageScrollView) findViewById(R.id.scrollview);
		pageControl = (PageControl) findViewById(R.id.pagecontrol);
		leftArrowButton = (ImageButton) findViewById(R.id.leftArrowButton);
		rightArrowButton = (ImageButton) findViewById(R.id.rightArrowButton);

		// 初始化广告栏
		advertiseView1 = findViewById(R.id.advertise1);
		advertiseView2 = findViewById(R.id.advertise2);
		advertiseView3 = findViewById(R.id.advertise3);
		advertiseView4 = findViewById(R.id.advertise4);
		advertiseView5 = findViewById(R.id.advertise5);
		advertiseView6 = findViewById(R.id.advertise6);
		advertiseView7 = findViewById(R.id.advertise7);
		closeAdvertiseButton = findViewById(R.id.btn_advertise_close);
		startButton = findViewById(R.id.btn_start);

		pageControl.setDrawables(R.drawable.point_nor, R.drawable.point_sel);
		pageControl.setCount(7);

		// Each listener receives this activity so it can call back into package-visible methods
		// such as showSmallAdLayout and setAdvertiseVisible.
		pageScrollView.setOnViewSelectListener(new PageSelectListener(this));

		leftArrowButton.setOnClickListener(new LeftArrowClickListener(this));
		rightArrowButton.setOnClickListener(new RightArrowClickListener(this));
		closeAdvertiseButton.setOnClickListener(new CloseAdvertiseClickListener(this));
		startButton.setOnClickListener(new StartButtonClickListener(this));
	}

	/**
	 * Loads advertise1.jpg to advertise7.jpg from the unpacked advertise folder.
	 * Drawable.createFromPath returns null when a file is missing or cannot be decoded, which
	 * leaves that view without a background rather than failing. This depends on prepareFiles
	 * having copied the folder first.
	 */
	private void loadAdvertiseBackgrounds() {
		String dir = MediaFiles.effectsAssetsPath + "/" + "advertise" + "/";
		advertiseView1.setBackground(Drawable.createFromPath(dir + "advertise1"
				+ ".jpg"));
		advertiseView2.setBackground(Drawable.createFromPath(dir + "advertise2"
				+ ".jpg"));
		advertiseView3.setBackground(Drawable.createFromPath(dir + "advertise3"
				+ ".jpg"));
		advertiseView4.setBackground(Drawable.createFromPath(dir + "advertise4"
				+ ".jpg"));
		advertiseView5.setBackground(Drawable.createFromPath(dir + "advertise5"
				+ ".jpg"));
		advertiseView6.setBackground(Drawable.createFromPath(dir + "advertise6"
				+ ".jpg"));
		advertiseView7.setBackground(Drawable.createFromPath(dir + "advertise7"
				+ ".jpg"));
	}

	/**
	 * Full advertisement mode, viewState 2: all seven pages are shown, with the start button in
	 * place of the close button, and the pager is rewound to page 0.
	 */
	private void showAdvertiseLayout() {
		viewState = 2;

		advertiseView1.setVisibility(View.VISIBLE);
		advertiseView2.setVisibility(View.VISIBLE);
		advertiseView3.setVisibility(View.VISIBLE);
		advertiseView4.setVisibility(View.VISIBLE);
		advertiseView5.setVisibility(View.VISIBLE);
		advertiseView6.setVisibility(View.VISIBLE);
		advertiseView7.setVisibility(View.VISIBLE);
		closeAdvertiseButton.setVisibility(View.INVISIBLE);
		startButton.setVisibility(View.VISIBLE);

		leftArrowButton.setVisibility(View.INVISIBLE);
		rightArrowButton.setVisibility(View.VISIBLE);

		// The scroll view is reset before the indicator is set to position 0, so the visible page
		// and the highlighted dot both start at the first page.
		pageScrollView.reset();

		pageControl.setCount(7);
		pageControl.setVisibility(View.VISIBLE);
		pageControl.setPosition(0);
	}

	/**
	 * Compact advertisement mode, viewState 1: pages one and seven are removed, leaving pages two
	 * to six, so the indicator count drops to 5. The close button replaces the start button.
	 */
	final void showSmallAdLayout() {
		viewState = 1;

		advertiseView1.setVisibility(View.GONE);
		advertiseView2.setVisibility(View.VISIBLE);
		advertiseView3.setVisibility(View.VISIBLE);
		advertiseView4.setVisibility(View.VISIBLE);
		advertiseView5.setVisibility(View.VISIBLE);
		advertiseView6.setVisibility(View.VISIBLE);
		advertiseView7.setVisibility(View.GONE);
		closeAdvertiseButton.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.INVISIBLE);

		leftArrowButton.setVisibility(View.INVISIBLE);
		rightArrowButton.setVisibility(View.VISIBLE);

		pageScrollView.reset();

		pageControl.setCount(5);
		pageControl.setVisibility(View.VISIBLE);
		pageControl.setPosition(0);
	}

	/**
	 * 通知界面刷新
	 */
	public static void postUpdateMessage() {
		// Does nothing when no activity instance is live, that is before onCreate or after a
		// finishing onDestroy has cleared instance. Otherwise it posts message code 34 to the
		// UI-thread handler.
		if (instance != null) {
			Message m = instance.messageHandler.obtainMessage();
			m.what = 34;
			instance.messageHandler.sendMessage(m);
		}
	}

	public static void showProgressDialog(Context context) {
		// Keeps only one shared dialog: a second call while one is showing is ignored until
		// dismissProgressDialog sets the field back to null. The dialog is a bare spinner on a
		// transparent window and cannot be cancelled with back.
		if (progressDialog == null) {
			progressDialog = new Dialog(context);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.setContentView(new ProgressBar(context));
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new ProgressCancelListener());
			progressDialog.show();
		}
	}

	/**
	 * 启动应用
	 */
	private void startApp(Bundle b) {
		// Assumes initActivity and prepareFiles have already run: the ad views must exist and the
		// advertise images must be on disk before the backgrounds are loaded below.
		MediaConfig.logEvent(tag, "startQditorActivity s");
		checkTrial();

		loadAdvertiseBackgrounds();
		// On first launch the seven-page ad layout is shown. Otherwise setAdvertiseVisible(true)
		// forces the hidden state even though viewState already starts at 0.
		if (UpgradeManager.isFirstLaunch(this)) {
			showAdvertiseLayout();
		} else {
			setAdvertiseVisible(true);
		}

		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAsInt = wifiInfo.getIpAddress();
		ipAddress = Formatter.formatIpAddress(ipAsInt);

		// The flag survives recreation through onSaveInstanceState, so the welcome sound plays
		// once per launch and not again after a rotation.
		if (b != null) {
			soundPlayed = b.getBoolean("soundPlayed");
		}
		if (!soundPlayed) {
			welcomeSoundPlayer = MediaPlayer
					.create(this, R.raw.welcome);
			welcomeSoundPlayer.setLooping(false);
			welcomeSoundPlayer.start();
		}
		soundPlayed = true;
		// initDone is cleared before the thread starts, so finish() and afterResume treat loading
		// as in progress from this point.
		initDone = false;
		Thread initThread = new InitThread(this);
		initThread.start();
		// The preview size was set by initDefines, which runs earlier inside initActivity; calling
		// this before initDefines would pass stale sizes.
		nativeInitFFMpeg(MediaConfig.previewWidth, MediaConfig.previewHeight);
		initFilterImages();

		EditorUtil.project.applyDefaults();
		QditorApplication.player.setupOutputSize(EditorUtil.designWidth,
				EditorUtil.designHeight);
		gestureDetector = new GestureDetector(new FlingGestureListener(this));
		MediaConfig.logEvent(tag, "init e");
		MediaConfig.logEvent(tag, "startQditorActivity e");
	}

	/**
	 * Static entry point that takes the activity explicitly and forwards the version info to
	 * showUploadEntry, which posts it to the UI handler.
	 */
	static void postVersionInfo(QditorActivity activity, VersionInfo info) {
		activity.showUploadEntry(info);
	}

	/**
	 * 加载项目列表
	 * 
	 * @param psa
	 */
	private void loadProjects(ThumbnailAdapter psa) {
		// The count before reloading is kept so that, at the end, the selection can jump to the
		// last item when the number of projects changed.
		int nNumber1 = psa.getCount();
		String szPath = MediaFiles.projectPath;
		ArrayList<String> listProject = new ArrayList<String>();
		XmlPullParser parser;
		// The collected names are relative to projectPath: each one is prefixed with it before
		// opening, and stored as fileName for later rewrites.
		MediaFiles.listMatchingNames(szPath, "", "efs", listProject);
		// Entries are removed from the last index down, so removing one never shifts the indexes
		// still to be removed.
		for (int i = psa.getCount() - 1; i >= 0; --i) {
			psa.removeItem(i);
		}
		// Each file is parsed on its own. A file that fails at any point adds neither a MediaItem
		// nor an UploadInfo, so a bad project is simply missing from the list.
		for (int i = 0; i < listProject.size(); ++i) {
			MediaItem mi = new MediaItem();
			UploadInfo ui = new UploadInfo();
			String strPath = MediaFiles.projectPath + listProject.get(i);
			FileInputStream in = null;
			try {
				in = new FileInputStream(strPath);
				// Namespace processing is turned off, so element and attribute names are matched
				// as plain strings with a null namespace.
				parser = Xml.newPullParser();
				parser.setFeature(
						"http://xmlpull.org/v1/doc/features.html#process-namespaces",
						false);
				parser.setInput(in, null);
				parser.nextTag();
				// The root element must be qditor; any other root throws, and that file is skipped
				// by the catch below.
				parser.require(XmlPullParser.START_TAG, null, "qditor");
				// Walks the direct children of qditor. Text and other non-start events are passed
				// over, and the loop ends at qditor's end tag.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if (name.equals("project_info")) {
						parser.require(XmlPullParser.START_TAG, null,
								"project_info");
						String value = parser.getAttributeValue(null, "version");
						value = parser.getAttributeValue(null, "name");
						if (value != null) {
							mi.name = value;
						}
						value = parser.getAttributeValue(null, "exportfile");
						if (value != null) {
							mi.exportFile = value;
						}
						value = parser.getAttributeValue(null, "modify_date");
						if (value != null) {
							mi.modifyDate = value;
						}
						// duration is in milliseconds, as the minute and second split further down
						// shows.
						value = parser.getAttributeValue(null, "duration");
						if (value != null) {
							mi.duration = Long.parseLong(value);
						}

						// Width and height stay 0 when the attributes are absent, which gives a
						// zero-length buffer for the thumbnail read below.
						int width = 0, height = 0;
						value = parser.getAttributeValue(null, "thumb_width");
						if (value != null) {
							width = Integer.parseInt(value);
						}
						value = parser.getAttributeValue(null, "thumb_height");
						if (value != null) {
							height = Integer.parseInt(value);
						}
						// The thumbnail file holds raw ARGB_8888 pixels with no header, 4 bytes
						// per pixel, copied straight into a new bitmap. For example, 160 by 120
						// needs 160*120*4 = 76,800 bytes.
						value = parser.getAttributeValue(null, "thumb_path");
						if (value != null) {
							String strThumb = MediaFiles.projectPath + value;
							FileInputStream fin = new FileInputStream(strThumb);
							try {
								byte[] buffer = new byte[width * height * 4];
								fin.read(buffer);
								mi.thumbnail = BitmapUtils.createArgbBitmap(width, height,
										Bitmap.Config.ARGB_8888);
								mi.thumbnail.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
							} finally {
								fin.close();
							}
							mi.thumbPath = value;
						}

						// Any elements nested inside project_info are skipped whole, so the parser
						// reaches its end tag before the require check.
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							EditorUtil.skipElement(parser);
						}
						parser.require(XmlPullParser.END_TAG, null,
								"project_info");
					} else if (name.equals("upload_info")) {
						// Every upload field is optional: an absent attribute leaves the
						// UploadInfo default, while a present but non-numeric state or error code
						// throws and drops the whole project.
						parser.require(XmlPullParser.START_TAG, null,
								"upload_info");
						String value = parser.getAttributeValue(null,
								"youku_code_ok");
						if (value != null) {
							ui.youkuCodeOk = value;
						}
						value = parser.getAttributeValue(null,
								"youku_code_last");
						if (value != null) {
							ui.youkuCodeLast = value;
						}
						value = parser.getAttributeValue(null, "youku_state");
						if (value != null) {
							ui.youkuState = Integer.parseInt(value);
						}
						value = parser.getAttributeValue(null,
								"youku_errorcode");
						if (value != null) {
							ui.youkuErrorCode = Integer.parseInt(value);
						}
						value = parser.getAttributeValue(null,
								"tudou_code_ok");
						if (value != null) {
							ui.tudouCodeOk = value;
						}
						value = parser.getAttributeValue(null,
								"tudou_code_last");
						if (value != null) {
							ui.tudouCodeLast = value;
						}
						value = parser.getAttributeValue(null, "tudou_state");
						if (value != null) {
							ui.tudouState = Integer.parseInt(value);
						}
						value = parser.getAttributeValue(null,
								"tudou_errorcode");
						if (value != null) {
							ui.tudouErrorCode = Integer.parseInt(value);
						}
						value = parser.getAttributeValue(null, "qq_path");
						if (value != null) {
							ui.qqPath = value;
						}
						value = parser.getAttributeValue(null, "sina_path");
						if (value != null) {
							ui.sinaPath = value;
						}
						value = parser.getAttributeValue(null, "renren_path");
						if (value != null) {
							ui.renrenPath = value;
						}
						value = parser.getAttributeValue(null, "tencent_path");
						if (value != null) {
							ui.tencentPath = value;
						}
						value = parser.getAttributeValue(null, "weixin_path");
						if (value != null) {
							ui.weixinPath = value;
						}
						value = parser.getAttributeValue(null, "youtube_code");
						if (value != null) {
							ui.youtubeCode = value;
						}
						value = parser.getAttributeValue(null,
								"youtube_state");
						if (value != null) {
							ui.youtubeState = Integer.parseInt(value);
						}
						value = parser.getAttributeValue(null,
								"youtube_errorcode");
						if (value != null) {
							ui.youtubeErrorCode = Integer.parseInt(value);
						}
						value = parser.getAttributeValue(null,
								"facebook_path");
						if (value != null) {
							ui.facebookPath = value;
						}
						value = parser.getAttributeValue(null,
								"linkedin_path");
						if (value != null) {
							ui.linkedinPath = value;
						}
						value = parser.getAttributeValue(null,
								"twitter_path");
						if (value != null) {
							ui.twitterPath = value;
						}

						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							EditorUtil.skipElement(parser);
						}
						parser.require(XmlPullParser.END_TAG, null,
								"upload_info");
					} else {
						// Unknown top-level elements are skipped with their whole subtree, so
						// newer files with extra sections still load.
						EditorUtil.skipElement(parser);
					}
				}
				parser.require(XmlPullParser.END_TAG, null, "qditor");
				in.close();
				in = null;

				// Item and record are added together, so index i in the adapter always refers to
				// matching entries in getEntry and getRecord.
				mi.fileName = listProject.get(i);
				psa.addItem(mi);
				psa.addRecord(ui);

				// Fills the date and duration for the first file in the listing, provided it
				// parsed. For example, 125,000 ms gives 125000/60000 = 2 minutes and (125000 %
				// 60000)/1000 = 5 seconds, shown as "02" minute "05" second.
				if (i == 0) {
					String szMinute = getResources()
							.getString(R.string.sz_minute);
					String szSecond = getResources()
							.getString(R.string.sz_second);
					currentDateText.setText(mi.modifyDate);
					long temp = mi.duration / 60000;
					String sztime = String.format("%02d", temp);
					temp = (mi.duration % 60000) / 1000;
					sztime += szMinute + String.format("%02d", temp) + szSecond;
					totalMinuteText.setText(sztime);
				}
			} catch (Exception ex) {
			} finally {
				// in is set to null after the normal close, so this closes the stream only when
				// parsing stopped early with an exception.
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
					}
				}
			}
		}
		listProject.clear();

		int nNumber2 = psa.getCount();
		// Selects the last project when the count changed and is not zero; for example, going from
		// 3 to 4 projects selects index 3.
		if ((nNumber1 != nNumber2) && (nNumber2 > 0)) {
			projectCoverFlow.setSelection(nNumber2 - 1);
		}
	}

	/**
	 * 发送版本信息消息
	 */
	private void showUploadEntry(VersionInfo mVersionInfo) {
		// A null version info is ignored. Otherwise it travels to the UI thread in a Bundle under
		// "versioninfo" with message code 25.
		if (mVersionInfo != null) {
			Message m = messageHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putSerializable("versioninfo", mVersionInfo);
			m.setData(b);
			m.what = 25;
			messageHandler.sendMessage(m);
		}
	}

	/**
	 * 保证父路径存在
	 */
	private void ensureParentDir(File mfile) {
		// mkdirs creates every missing level, which nested asset entries need. Its result is not
		// checked; a failure shows up when the FileOutputStream is opened.
		File mParentFile = mfile.getParentFile();
		if (!mParentFile.exists()) {
			mParentFile.mkdirs();
		}
	}

	/**
	 * 显示资源不存在提示
	 */
	public static void showNoExistToast(final String file) {
		// Skips the toast when no activity has set appContext yet. The message is the file name, a
		// space, then the localized text.
		if (appContext != null) {
			String s = file
					+ " "
					+ appContext.getResources().getString(
							R.string.msg_resource_noexist);
			Toast.makeText(appContext, s, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示上传对话框
	 */
	private void showUploadDialog(String projname, String filepath,
			UploadInfo ui) {
		UploadDialog mdialog = new UploadDialog(QditorActivity.this, projname,
				filepath, ui);
		mdialog.show();
	}

	/**
	 * 隐藏广告栏，bVisible为true时即使已隐藏也重新执行
	 * 
	 * @param bVisible
	 */
	void setAdvertiseVisible(boolean bVisible) {
		// Hides the ads and returns viewState to 0. With false it returns early when the ads are
		// already hidden; with true it always re-applies the hidden state.
		if (viewState == 0 && !bVisible) {
			return;
		}
		viewState = 0;
		advertiseView1.setVisibility(View.GONE);
		advertiseView2.setVisibility(View.GONE);
		advertiseView3.setVisibility(View.GONE);
		advertiseView4.setVisibility(View.GONE);
		advertiseView5.setVisibility(View.GONE);
		advertiseView6.setVisibility(View.GONE);
		advertiseView7.setVisibility(View.GONE);

		leftArrowButton.setVisibility(View.INVISIBLE);
		rightArrowButton.setVisibility(View.INVISIBLE);
		pageControl.setVisibility(View.INVISIBLE);

		// onResume sets pendingResumeUi while ads are shown, so the deferred afterResume runs once
		// here, when the ads are closed.
		if (pendingResumeUi) {
			afterResume();
			pendingResumeUi = false;
		}
	}

	/**
	 * 保存上传信息到工程文件
	 */
	public static boolean saveUploadInfo(String projname, UploadInfo ui) {
		// Reparses the project file, overwrites the upload_info attributes of the first such
		// element, then writes the whole document back. A null name returns false at once. A
		// missing element or any missing attribute throws before the write, so the file is left as
		// it was and false is returned.
		if (projname != null) {
			try {
				String path = MediaFiles.projectPath + projname;
				File configFile = new File(path);
				DocumentBuilder docBuilder = DocumentBuilderFactory
						.newInstance().newDocumentBuilder();
				Document document = docBuilder.parse(configFile);
				Node node;
				NamedNodeMap attrs;

				NodeList uploadInfoList = document
						.getElementsByTagName("upload_info");
				node = uploadInfoList.item(0);
				attrs = node.getAttributes();

				// getNamedItem only finds attributes already in the file; none is added here.
				node = attrs.getNamedItem("youku_code_ok");
				node.setNodeValue(ui.youkuCodeOk);
				node = attrs.getNamedItem("youku_code_last");
				node.setNodeValue("" + ui.youkuCodeLast);
				node = attrs.getNamedItem("youku_state");
				node.setNodeValue("" + ui.youkuState);
				node = attrs.getNamedItem("youku_errorcode");
				node.setNodeValue("" + ui.youkuErrorCode);

				node = attrs.getNamedItem("tudou_code_ok");
				node.setNodeValue(ui.tudouCodeOk);
				node = attrs.getNamedItem("tudou_code_last");
				node.setNodeValue(ui.tudouCodeLast);
				node = attrs.getNamedItem("tudou_state");
				node.setNodeValue("" + ui.tudouState);
				node = attrs.getNamedItem("tudou_errorcode");
				node.setNodeValue("" + ui.tudouErrorCode);

				node = attrs.getNamedItem("qq_path");
				node.setNodeValue(ui.qqPath);
				node = attrs.getNamedItem("sina_path");
				node.setNodeValue(ui.sinaPath);
				node = attrs.getNamedItem("renren_path");
				node.setNodeValue(ui.renrenPath);
				node = attrs.getNamedItem("tencent_path");
				node.setNodeValue(ui.tencentPath);
				node = attrs.getNamedItem("weixin_path");
				node.setNodeValue(ui.weixinPath);

				node = attrs.getNamedItem("youtube_code");
				node.setNodeValue(ui.youtubeCode);
				node = attrs.getNamedItem("youtube_state");
				node.setNodeValue("" + ui.youtubeState);
				node = attrs.getNamedItem("youtube_errorcode");
				node.setNodeValue("" + ui.youtubeErrorCode);
				node = attrs.getNamedItem("facebook_path");
				node.setNodeValue(ui.facebookPath);
				node = attrs.getNamedItem("linkedin_path");
				node.setNodeValue(ui.linkedinPath);
				node = attrs.getNamedItem("twitter_path");
				node.setNodeValue(ui.twitterPath);

				// The transformer rewrites the entire file from the DOM, with indentation, over
				// the original.
				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				StreamResult result = new StreamResult(configFile);
				DOMSource source = new DOMSource(document);
				transformer.transform(source, result);
				return true;
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * 保存导出文件名到工程文件中
	 */
	public static boolean saveExportFile(String projname, String expfile) {
		// Sets exportfile on the first project_info element. When that attribute is absent the
		// file is still rewritten unchanged and true is returned; a missing element or a parse
		// failure returns false.
		try {
			String projectPath = MediaFiles.projectPath + projname;
			File file = new File(projectPath);
			DocumentBuilderFactory docBldFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBld = docBldFactory.newDocumentBuilder();
			Document doc = docBld.parse(file);
			NodeList projInfoNodeList = doc
					.getElementsByTagName("project_info");
			NamedNodeMap projInfoNodeMap = projInfoNodeList.item(0)
					.getAttributes();
			Node node = projInfoNodeMap.getNamedItem("exportfile");
			if (node != null) {
				node.setNodeValue(expfile);
			}
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(file);
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * 项目重命名
	 */
	final void renameProject(String newname) {
		// The in-memory name changes first so the list shows it at once. If reading or writing the
		// file fails, the old name is restored and the error is logged.
		MediaItem mi = projectAdapter.getEntry(selectedProjectIndex);
		String oldName = mi.name;
		mi.name = newname;

		try {
			String strProject = MediaFiles.projectPath + mi.fileName;
			File fxml = new File(strProject);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fxml);
			NodeList lv1 = doc.getElementsByTagName("project_info");
			Node n = lv1.item(0);
			NamedNodeMap lv1Attrs = n.getAttributes();
			Node attr;
			attr = lv1Attrs.getNamedItem("name");
			attr.setNodeValue(newname);
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(fxml);
			DOMSource src = new DOMSource(doc);
			tf.transform(src, result);
		} catch (Exception ex) {
			mi.name = oldName;
			MediaConfig.logError(tag, "renameProject exception e= " + ex.toString());
		}
	}

	/**
	 * 从assets文件中拷贝文件夹到临时路径
	 * 
	 * @param srcPath
	 * @param dstPath
	 */
	private void copyAssetsDir(String srcPath, String dstPath) {
		// Copies one folder out of the app package, which is read as a zip. For example, with
		// srcPath "q/advertise", the entry "assets/q/advertise/a.jpg" is written to dstPath +
		// "/assets/q/advertise/a.jpg", keeping the whole entry path under dstPath.
		String packagePath = "assets/" + srcPath;
		String sourceZip = getApplicationInfo().sourceDir;
		final int BUFFER_SIZE = 2048;

		ZipFile zip = null;
		try {
			// create a file for the directory
			File file = new File(dstPath);
			// mkdir creates only the last level of dstPath, and its result is ignored; each file's
			// parents are created later by ensureParentDir.
			file.mkdir();

			zip = new ZipFile(sourceZip);

			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte buffer[] = new byte[BUFFER_SIZE];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				// only files under the requested directory are copied
				if (!entryName.startsWith(packagePath))
					continue;

				// Directory entries are skipped because each file's parent folders are created
				// from its own path.
				if (entry.isDirectory())
					continue;

				File file2 = new File(dstPath + "/" + entryName);
				// Files that already exist are left as they are, so a repeated call copies only
				// what is missing. The first IOException ends the whole copy, is logged, and the
				// copied folder is removed so it is copied again later.
				if (file2.exists())
					continue;
				ensureParentDir(file2);
				BufferedInputStream bi = new BufferedInputStream(
						zip.getInputStream(entry));
				BufferedOutputStream bo = null;
				// Copies in 2048-byte chunks until read returns -1. The finally closes the output
				// first and then the input, and the input is still closed if closing the output
				// throws.
				try {
					FileOutputStream fo = new FileOutputStream(file2);
					bo = new BufferedOutputStream(fo,
							BUFFER_SIZE);

					// write the data
					for (int size = bi.read(buffer, 0, BUFFER_SIZE); size != -1; size = bi
							.read(buffer, 0, BUFFER_SIZE)) {
						bo.write(buffer, 0, size);
					}

					// flush and close the buffered streams
					bo.flush();
				} finally {
					try {
						if (bo != null) {
							bo.close();
						}
					} finally {
						bi.close();
					}
				}
			}
		} catch (IOException e) {
			MediaConfig.logError(tag, "copyAssetsDir path=" + srcPath
					+ ", exception e= " + e.toString());
			// Removes the partial folder, with the same "assets/..." path that the copy wrote to.
			MediaFiles.deleteRecursively(dstPath + "/" + packagePath);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 初始化消息处理
	 */
	private void initMessageHandler() {
		messageHandler = new MessageHandler(this);
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initActivity() {
		// initDefines runs first because it sets appName, the work paths and the preview size that
		// the view setup, prepareFiles and startApp all read.
		MediaConfig.logEvent(tag, "initQditorActivity s");

		initDefines();

		initMessageHandler();

		initViews();

		initButtons();

		initProjectViews();

		initCoverFlow();

		// 当前版本号
		try {
			getPackageManager().getPackageInfo(
					"com.cysaza.bianjixingpad", 128);
		} catch (Exception e) {
		}

		MediaConfig.logEvent(tag, "initQditorActivity e");
	}

	/**
	 * 创建标识文件
	 */
	private void createMarkerFile() {
		// The marker's name depends on versionDate. It is written at the end of prepareFiles, so a
		// later launch with the same versionDate finds it and keeps the unpacked assets.
		String name = MediaConfig.versionDate + "_cn_" + "pad";
		String filePath = MediaFiles.effectsAssetsPath + "/" + name;
		String folderPath = filePath;
		File file = new File(folderPath);
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 检查第一次运行
	 */
	private boolean checkFirstRun() {
		// Returns false when the marker for this versionDate is missing. It first deletes the
		// unpacked effects folder and the Thumbnail folder, so every asset folder is copied again
		// afterwards.
		boolean bRet = true;

		String name = MediaConfig.versionDate + "_cn_" + "pad";
		String path = MediaFiles.effectsAssetsPath + "/" + name;
		File file = new File(path);
		boolean bExists = file.exists();

		/* 删除旧版本文件 */
		if (!bExists) {
			MediaFiles.deleteRecursively(MediaFiles.effectsAssetsPath);
			MediaFiles.deleteRecursively(MediaFiles.workPath + "Thumbnail");

			MediaFiles.ensureRootDir();

			bRet = false;
		}

		return bRet;
	}

	/**
	 * 创建应用目录
	 */
	private void createDirectories() {
		MediaFiles.makeDirectory(MediaFiles.assetsPath);
		MediaFiles.makeDirectory(MediaFiles.effectsAssetsPath);
		MediaFiles.makeDirectory(MediaFiles.workPath);
		MediaFiles.makeDirectory(MediaFiles.projectPath);
		MediaFiles.makeDirectory(MediaFiles.dcimPath);
	}

	/**
	 * 准备必要的文件
	 */
	private void prepareFiles() {
		// The return value of checkFirstRun is not used: its deletions alone make the existence
		// checks below copy the folders again. Only the advertise and EffectAnimation folders are
		// copied here; copyStorageAssets copies the others.
		checkFirstRun();

		createDirectories();

		MediaFiles.createDirectories();
		MediaFiles.createEffectDirectories();

		String effectPath = MediaFiles.effectsAssetsPath + "/" + "advertise";
		File file = new File(effectPath);
		// Existence is tested under effectsAssetsPath, while the copy target is built from
		// baseDirPath and the package path.
		if (!file.exists()) {
			copyAssetsDir(MediaFiles.qditorPath + "advertise",
					MediaFiles.baseDirPath);
		}

		effectPath = MediaFiles.effectsAssetsPath + "/" + "EffectAnimation";
		file = new File(effectPath);
		if (!file.exists()) {
			copyAssetsDir(MediaFiles.qditorPath + "EffectAnimation",
					MediaFiles.baseDirPath);
		}

		// Runs after the copies whether they succeeded or not; a failed copy has already removed
		// its partial folder.
		createMarkerFile();
	}

	/**
	 * A cancelled Timer cannot schedule again, so both references are dropped and the next first
	 * back press creates a new Timer and task.
	 */
	private void cancelTimers() {
		if (backTimerTask != null) {
			backTimerTask.cancel();
			backTimerTask = null;
		}
		if (backTimer != null) {
			backTimer.cancel();
			backTimer = null;
		}
	}

	/**
	 * Native logging that writes to the file given here; onCreate starts it before logging
	 * anything, and onDestroy ends it.
	 */
	public static native void logbegin(String strLogFile);

	public static native void logend();

	/**
	 * 加载视频库
	 */
	public static native void nativeInitFFMpeg(int width, int height);

	public static native void nativeFinitFFMpeg();

	/**
	 * 释放特效资源
	 */
	public static native void nativeReleaseTexture();

	/**
	 * 设置画面尺寸
	 */
	public static native void nativeSetPlayerScreenMode(int width, int r, int b);

	/**
	 * 设置全屏模式
	 */
	public static native void nativeSetFullScreenMode(int isfull);

	/**
	 * 试用版检查
	 */
	private void checkTrial() {
		// Starts the trial check as an asynchronous task; its outcome goes to TrialCheckListener,
		// which holds this activity.
		MediaConfig.logEvent(tag, "trialCheck");

		TrialVerCheckTask mTask = new TrialVerCheckTask(this, new TrialCheckListener(this));
		mTask.executeTask(new Void[0]);
	}

	/**
	 * resume后续动作
	 */
	private void afterResume() {
		// Reloads the project list from disk on every resume, so projects saved or deleted by
		// other screens appear. It then refreshes the name, date and duration labels for the
		// current selection.
		MediaConfig.logEvent(tag, "afterResume s");

		/* 更新 */
		loadProjects(projectAdapter);
		projectAdapter.notifyDataSetChanged();
		updateProjectInfo();

		/* 显示新手引导 */
		AppSettings mSettings = AppSettings.getInstance(this);
		// The tutorial is marked done before it is started, so it opens at most once even if this
		// method runs again.
		if (mSettings.isTutorial1Pending()) {
			mSettings.setTutorial1Done();

			Intent newActivIntent = new Intent(this, Tutorial1Activity.class);
			startActivity(newActivIntent);
		}

		// While InitThread is still running only the spinner is shown. Once loading is done, the
		// spinner plus a WaitForLoadThread are used only when other activities are on the stack.
		// The end log line is written only in that second branch.
		if (!initDone) {
			showProgressDialog(this);
		} else {
			if (ActivityStack.getInstance().size() > 1) {
				showProgressDialog(this);
				WaitForLoadThread waitLoadThread = new WaitForLoadThread(this);
				waitLoadThread.start();
			}

			MediaConfig.logEvent(tag, "afterResume e");
		}
	}

	/**
	 * Runs NetworkDownloadTask with this activity passed as both the context and the owner.
	 */
	final void refreshProjects() {
		new NetworkDownloadTask(QditorActivity.this, this).executeTask(new Void[0]);
	}

	/**
	 * 取消进度对话框
	 */
	final void dismissProgressDialog() {
		// Clears the shared field even when it was already null, so the next showProgressDialog
		// call creates a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * 扫描存储卡并复制资源
	 */
	final void copyStorageAssets() {
		// Each storage root from the environment is scanned only when the variable is set; devices
		// without secondary storage skip the second scan.
		String externalStorage = System.getenv("EXTERNAL_STORAGE");
		if (externalStorage != null) {
			MediaFiles.scanDirectories(externalStorage,
					MediaConfig.imageFolderNames,
					MediaConfig.audioFolderNames, MediaConfig.videoFolderNames,
					appName, 0, true);
		}
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		if (secondaryStorage != null) {
			MediaFiles.scanDirectories(secondaryStorage,
					MediaConfig.imageFolderNames,
					MediaConfig.audioFolderNames, MediaConfig.videoFolderNames,
					appName, 0, true);
		}
		EditorUtil.initFontNames(this);

		// The three effect folders are copied on the same rule as in prepareFiles: only when the
		// folder is missing under effectsAssetsPath.
		String effectPath = MediaFiles.effectsAssetsPath + "/" + "EffectClips";
		File file = new File(effectPath);
		if (!file.exists()) {
			copyAssetsDir(MediaFiles.qditorPath + "EffectClips",
					MediaFiles.baseDirPath);
		}
		effectPath = MediaFiles.effectsAssetsPath + "/" + "EffectData";
		file = new File(effectPath);
		if (!file.exists()) {
			copyAssetsDir(MediaFiles.qditorPath + "EffectData",
					MediaFiles.baseDirPath);
		}
		effectPath = MediaFiles.effectsAssetsPath + "/" + "BackgroundMusic";
		file = new File(effectPath);
		if (!file.exists()) {
			copyAssetsDir(MediaFiles.qditorPath + "BackgroundMusic",
					MediaFiles.baseDirPath);
		}
	}

	/**
	 * 初始化按钮
	 */
	private void initButtons() {
		// Each toolbar button gets a listener object that holds this activity and calls back into
		// the matching method here.
		ImageButton btn;

		// 初始化[帮助]按钮
		btn = (ImageButton) findViewById(R.id.imgBtnHelp);
		btn.setOnClickListener(new HelpClickListener(this));

		// 初始化[新建]按钮
		btn = (ImageButton) findViewById(R.id.imgBtnNew);
		btn.setOnClickListener(new NewClickListener(this));

		// 初始化[播放]按钮
		btn = (ImageButton) findViewById(R.id.imgBtnPlay);
		btn.setOnClickListener(new PlayClickListener(this));

		// 初始化[上传]按钮
		btn = (ImageButton) findViewById(R.id.imgBtnUpload);
		btn.setOnClickListener(new UploadClickListener(this));

		// 初始化[背景音乐]按钮
		btn = (ImageButton) findViewById(R.id.imgBtnBGMusic);
		btn.setOnClickListener(new BgMusicClickListener(this));

		// 初始化[删除]按钮
		btn = (ImageButton) findViewById(R.id.imgBtnRecycle);
		btn.setOnClickListener(new RecycleClickListener(this));
	}

	/**
	 * 显示新建工程对话框
	 */
	final void showNewProjectDialog() {
		// Opens the screen-size picker with -1 as its initial choice; NewProjectSizeListener
		// receives the result.
		ScreenSizeDialog dlg = new ScreenSizeDialog(this, -1, new NewProjectSizeListener(this));
		dlg.show();
	}

	/**
	 * 显示工程对话框
	 */
	final void showProjectDialog() {
		int projCount = projectAdapter.getCount();
		// Nothing opens when the list is empty.
		if (projCount != 0) {
			ScreenSizeDialog dlg = new ScreenSizeDialog(this, -1,
					new ProjectSizeListener(this));
			dlg.show();
		}
	}

	/**
	 * 导出当前项目
	 */
	final void exportSelectedProject() {
		// Needs a non-empty list, a valid selection and network access. Without network only a
		// toast is shown.
		if (projectAdapter.getCount() > 0 && selectedProjectIndex >= 0) {
			MediaItem mi = projectAdapter.getEntry(selectedProjectIndex);
			UploadInfo ui = projectAdapter.getRecord(selectedProjectIndex);
			if (EditorUtil.isNetworkAvailable(appContext)) {
				String filepath = mi.exportFile;
				File file = new File(filepath);
				// An empty or missing export file means the project must be exported first;
				// otherwise the existing file goes straight to the upload dialog.
				if ("".equals(filepath) || !file.exists()) {
					screenSizeMode = 2;
					Intent intent;
					// The timeline's static instance is cleared before the export activity starts,
					// and screenSizeMode is set to 2 for it.
					CTimelineCtrl.instance = null;
					intent = new Intent(QditorActivity.this,
							ExportActivity.class);
					intent.putExtra("flag", 2);
					intent.putExtra("projectName", mi.fileName);
					// The result comes back with exportRequestCode, which is 1.
					startActivityForResult(intent, exportRequestCode);
				} else {
					showUploadDialog(mi.fileName, mi.exportFile, ui);
				}
			} else {
				Toast.makeText(
						QditorActivity.this,
						getResources().getString(
								R.string.msg_not_valid_network),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 显示背景音乐对话框
	 */
	final void showSettingsDialog() {
		// The dialog opens with the current background-music choice, which initDefines sets to
		// "None".
		BgMusicDialog dlg = new BgMusicDialog(this,
				QditorActivity.selectedBgMusic, new BgMusicSelectListener(
						this));
		dlg.show();
	}

	/**
	 * 初始化项目列表
	 */
	private void initProjectViews() {
		// The name label and the hidden edit box share a position; the label is shown first, and
		// the key listener handles the edit box.
		FrameLayout fl = (FrameLayout) findViewById(R.id.frameLayout01);
		fl.setOnTouchListener(new FrameTouchListener(this));

		projectNameText = (TextView) findViewById(R.id.txtProjectName);
		projectNameText.setText("");
		projectNameEdit = (EditText) findViewById(R.id.editProjectName);
		projectNameEdit.setOnKeyListener(new ProjectNameKeyListener(this));
		projectNameText.setVisibility(View.VISIBLE);
		projectNameEdit.setVisibility(View.INVISIBLE);

		currentDateText = (TextView) findViewById(R.id.txtCurrentDate);
		currentDateText.setText("");

		totalMinuteText = (TextView) findViewById(R.id.txtTotalMinute);
		totalMinuteText.setText("");
	}

	/**
	 * 初始化封面流
	 */
	private void initCoverFlow() {
		projectCoverFlow = (CoverFlow) findViewById(R.id.galleryProjectList);
		projectAdapter = new ThumbnailAdapter(this);

		// With unselected alpha 0, only the selected project's thumbnail is visible.
		projectCoverFlow.setUnselectedAlpha(0.0f);
		projectCoverFlow.setAdapter(projectAdapter);
		projectCoverFlow.setSelection(0, true);
		projectCoverFlow.setAnimationDuration(2000);
		projectCoverFlow.setMaxZoom(-100);
		projectCoverFlow.setAnimationEnabled(true);

		// Sizes come from the display. For example, 1280 by 800 gives tbw 426 and tbh 800*210/753
		// = 223; spacing is 426/5 = 85 and thumbnails are 426*4/5 = 340 wide by 223 high.
		int tbw = getWindowManager().getDefaultDisplay().getWidth() / 3;
		int tbh = getWindowManager().getDefaultDisplay().getHeight() * 210 / 753;
		projectCoverFlow.setSpacing(tbw / 5);
		projectAdapter.setThumbnailSize(tbw * 4 / 5, tbh);

		projectCoverFlow.setOnItemSelectedListener(new ProjectSelectedListener(this));
		projectCoverFlow.setOnItemClickListener(new ProjectClickListener(this));
	}

	public void onDialogResult(int btnName, LoginDialog dialog) {
		// Turns a dialog button code into a handler message. Codes 101 and the default case only
		// dismiss or dismiss and report; 102 and 1006 send their message but leave the dialog
		// open.
		Message m = messageHandler.obtainMessage();
		switch (btnName) {
		case 100:
			dialog.dismiss();
			m.what = 21;
			m.arg1 = 1;
			messageHandler.sendMessage(m);
			break;
		case 101:
			dialog.dismiss();
			break;
		case 102:
			m.what = 32;
			messageHandler.sendMessage(m);

			break;
		case 103:
			dialog.dismiss();
			m.what = 33;
			messageHandler.sendMessage(m);

			break;
		case 1006:
			m.what = 39;
			messageHandler.sendMessage(m);

			break;
		// Any unlisted code is treated as a network failure: arg1 carries the string resource id
		// for the handler to show.
		default:
			dialog.dismiss();
			m.arg1 = R.string.msg_no_network_connection;
			m.what = 20;
			messageHandler.sendMessage(m);
			break;
		}
	}

	/**
	 * 开始上传
	 */
	public void startUpload(LoginDialog dialog, String name, String pwd) {
		// The login dialog and credentials are passed to ProjectOpenTask, which runs
		// asynchronously.
		ProjectOpenTask task = new ProjectOpenTask(
				QditorActivity.this, this, dialog, name, pwd);
		task.executeTask(new Void[0]);
	}

	/**
	 * 更新项目信息
	 */
	public void updateProjectInfo() {
		// The index is read from the cover flow every time and kept in selectedProjectIndex, which
		// the rename, delete and export code then use.
		selectedProjectIndex = projectCoverFlow.getSelectedItemPosition();
		if (selectedProjectIndex != -1
				&& selectedProjectIndex < projectAdapter.getCount()) {
			MediaItem mi = projectAdapter.getEntry(selectedProjectIndex);
			projectNameText.setText(EditorUtil.ellipsize(mi.name, 15));
			String szMinute = getResources().getString(
					R.string.sz_minute);
			String szSecond = getResources().getString(
					R.string.sz_second);
			currentDateText.setText(mi.modifyDate);
			// Same minute and second split as in loadProjects, so 59,999 ms shows "00" minute "59"
			// second.
			String sztime = String.format("%02d", mi.duration / 60000);
			sztime += szMinute
					+ String.format("%02d", (mi.duration % 60000) / 1000) + szSecond;
			totalMinuteText.setText(sztime);
		} else {
			projectNameText.setText("");
			currentDateText.setText("");
			totalMinuteText.setText("");
		}
	}

	/**
	 * 初始化定义
	 */
	public void initDefines() {
		// The type string is only logged.
		String strApkType = MediaConfig.versionDate + "_cn_" + "pad"
				+ "_trial_" + "original";
		MediaConfig.logEvent(tag, "initDefine apktype=" + strApkType);
		// appName must be read before the paths below, which all contain it.
		appName = getResources().getString(R.string.app_name);
		QditorApplication.initServerPaths(this);

		/* 初始化变量 */
		MediaFiles.currentPath = MediaFiles.rootPath + appName + "/temp";
		MediaFiles.workPath = MediaFiles.rootPath + appName + "/";
		MediaFiles.dcimPath = Environment.getExternalStorageDirectory()
				+ "/DCIM/" + appName;

		// Selects which video MIME types and extensions the rest of the app uses, depending on
		// whether VideoGrabber reports MP4V support.
		if (VideoGrabber.isMp4vSupported()) {
			MediaConfig.videoMimeTypes = MediaConfig.videoMimeTypesAlt;
			MediaConfig.videoExtensions = MediaConfig.videoExtensionsAlt;
		} else {
			MediaConfig.videoMimeTypes = MediaConfig.h264MimeType;
			MediaConfig.videoExtensions = MediaConfig.mp4Extension;
		}

		selectedBgMusic = "None";

		MediaFiles.initLists();

		// The height is always 300 and only the width depends on screenSizeMode: 0 gives 400, 1
		// gives 452, and any other value, including the default 2, gives 532.
		if (QditorActivity.screenSizeMode == 0) {
			MediaConfig.previewWidth = 400;
			MediaConfig.previewHeight = 300;
		} else if (QditorActivity.screenSizeMode == 1) {
			MediaConfig.previewWidth = 452;
			MediaConfig.previewHeight = 300;
		} else {
			MediaConfig.previewWidth = 532;
			MediaConfig.previewHeight = 300;
		}

		MediaConfig.settings = new TaskSet();
		
		Point mPoint = new Point();
		getWindowManager().getDefaultDisplay().getSize(mPoint);
		// The display width picks one of three values: below 1000 px gives 640, 1000 to 1299 gives
		// 512, and 1300 or more gives 1280. For example, an 800 px display gives 640.
		if (mPoint.x < 1000) {
			MediaConfig.screenWidth = 640;
		} else if (mPoint.x < 1300) {
			MediaConfig.screenWidth = 512;
		} else {
			MediaConfig.screenWidth = 1280;
		}
	}

	/**
	 * 初始化滤镜图片
	 */
	public void initFilterImages() {
		// Each mask is loaded at full scale, handed to the native player, and recycled right after
		// the call returns. The two are handled separately, so a failure with one is logged and
		// does not stop the other.
		String imgFile;

		// 初始化bubble
		imgFile = MediaFiles.qditorPath + "FilterMask/bubble.png";
		Bitmap bmpSrc;
		try {
			bmpSrc = BitmapUtils.loadBitmapSampled(imgFile, 1);
			CPlayer.nativeSetBubbleBmp(bmpSrc, bmpSrc.getWidth(),
					bmpSrc.getHeight());
			BitmapUtils.recycleBitmap(bmpSrc);
			bmpSrc = null;
		} catch (Exception e) {
			MediaConfig.logError(tag, "InitFilterImages1 path=" + imgFile
					+ ", exception e= " + e.toString());
		}

		// 初始化lenz
		imgFile = MediaFiles.qditorPath + "FilterMask/lens.png";
		try {
			bmpSrc = BitmapUtils.loadBitmapSampled(imgFile, 1);
			CPlayer.nativeSetLenzBmp(bmpSrc, bmpSrc.getWidth(),
					bmpSrc.getHeight());
			BitmapUtils.recycleBitmap(bmpSrc);
			bmpSrc = null;
		} catch (Exception e) {
			MediaConfig.logError(tag, "InitFilterImages2 path=" + imgFile
					+ ", exception e= " + e.toString());
		}
	}

	/**
	 * 删除选中的工程文件
	 */
	public void deleteSelectedProject() {
		// Needs a non-empty list and a valid selection. The results of both deletes are ignored,
		// so the list entry is removed even if a file stays on disk.
		if (projectAdapter.getCount() != 0 && selectedProjectIndex != -1) {
			MediaItem mi = projectAdapter.getEntry(selectedProjectIndex);

			String filepath = MediaFiles.projectPath + "/" + mi.fileName;
			File file = new File(filepath);
			file.delete();

			filepath = MediaFiles.projectPath + "/" + mi.thumbPath;
			file = new File(filepath);
			file.delete();

			// Removing the entry moves the later items down, and updateProjectInfo then reads the
			// new selection from the cover flow.
			projectAdapter.removeItem(selectedProjectIndex);
			projectAdapter.notifyDataSetChanged();

			updateProjectInfo();
		}
	}

	@Override
	public void finish() {
		// Blocks the calling thread in 100 ms sleeps until initDone is true again, so the activity
		// does not finish while InitThread is still loading.
		MediaConfig.logError(tag, "finish s");
		try {
			Thread.sleep(100);
			while (!initDone) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
		}
		super.finish();

		MediaConfig.logError(tag, "finish e");
	}

	@Override
	public void onBackPressed() {
		// In either ad mode, back closes the ads instead of leaving the screen.
		switch (viewState) {
		case 1:
		case 2:
			setAdvertiseVisible(false);
			break;
		default:
			// Leaving needs two presses: the first shows a hint and schedules ResetFlagTask after
			// 2500 ms, and a second press while the flag is still set cancels the timer and lets
			// the activity close.
			if (backPressedOnce) {
				MediaConfig.logEvent(tag, "onBackPressed");
				cancelTimers();
				super.onBackPressed();
			} else {
				if (appContext != null) {
					Toast.makeText(appContext,
							getString(R.string.msg_retry_back), Toast.LENGTH_SHORT)
							.show();
				}
				backPressedOnce = true;
				backTimer = new Timer();
				backTimerTask = new ResetFlagTask(this);
				backTimer.schedule(backTimerTask, 2500);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// tag is set before super.onCreate so every log call from here on carries it.
		tag = "QditorActivity";
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The static references are set before anything else in onCreate can post messages or show
		// toasts through them.
		instance = this;
		appContext = this;
		EditorUtil.loadCodecPrefs(this);
		CPlayer.setDeviceColorFormat(EditorUtil.colorFormat,
				EditorUtil.colorExt);

		statsAgent = StatsAgent.getInstance();
		statsAgent.attach(this);

		// The native log is opened before the first logEvent call.
		logbegin(MediaFiles.logFilePath);
		MediaConfig.logEvent(tag, "onCreate s");
		MediaFiles.ensureRootDir();

		finishing = false;
		MediaConfig.logEvent("DeviceInfo", EditorUtil.buildDeviceInfo(this));

		// Order matters: initActivity builds paths and views, prepareFiles unpacks the assets
		// those views load, and startApp shows them and starts loading.
		initActivity();
		prepareFiles();
		startApp(savedInstanceState);

		MediaConfig.logEvent(tag, "onCreate e");
	}

	@Override
	protected void onDestroy() {
		// The welcome sound is released on every destroy, rotation included, since the player
		// belongs to this instance.
		if (welcomeSoundPlayer != null) {
			welcomeSoundPlayer.release();
			welcomeSoundPlayer = null;
		}
		// When finishing is set, only the log is closed; the shared state and native FFmpeg are
		// left alone.
		if (finishing) {
			MediaConfig.logError(tag, "bad onDestroy");
			finishing = false;
			logend();
			super.onDestroy();
		} else {
			// A real finish: thumbnails are recycled, the lists and caches are cleared, and the
			// static instance is released before FFmpeg is shut down.
			if (this.isFinishing()) {
				MediaConfig.logEvent(tag, "onDestroy s");
				MediaFiles.clearLists();
				if (projectAdapter != null) {
					for (int i = 0; i < projectAdapter.getCount(); ++i) {
						MediaItem mi = projectAdapter.getEntry(i);
						mi.modifyDate = null;
						mi.fileName = null;
						mi.thumbPath = null;
						mi.name = null;
						BitmapUtils.recycleBitmap(mi.thumbnail);
						mi.thumbnail = null;
					}
					projectAdapter.items.clear();
					projectAdapter.records.clear();
					projectAdapter = null;
				}
				if (cacheMap != null) {
					cacheMap.clear();
					cacheMap = null;
				}
				progressDialog = null;

				backPressedOnce = false;
				// After this, postUpdateMessage does nothing until a new instance runs onCreate.
				instance = null;

				nativeFinitFFMpeg();

				MediaConfig.logEvent(tag, "onDestroy e");

				logend();
				statsAgent = null;
				// super.onDestroy runs before the application-wide shutdown call that follows.
				super.onDestroy();
				((QditorApplication) getApplication()).shutdown();
			} else {
				// Destroyed without finishing (e.g. a configuration change): the process stays.
				super.onDestroy();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		MediaConfig.logError(tag, "onResume s");
		super.onResume();
		appContext = this;
		// appContext is refreshed first, so toasts use the current instance even after recreation.
		if (finishing) {
			MediaConfig.logError(tag, "onResume m_bFinish=true");
		} else {
			// While ads are visible the resume work is deferred; setAdvertiseVisible runs it when
			// the ads close.
			if (viewState != 0) {
				pendingResumeUi = true;
			} else {
				afterResume();
			}
			MediaConfig.logEvent(tag, "onResume e");
		}
	}

	/**
	 * 如果需要保存数据，则保存到Bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the welcome-sound flag is saved; everything else is rebuilt in onCreate.
		outState.putBoolean("soundPlayed", soundPlayed);
		super.onSaveInstanceState(outState);
	}

	private int exportRequestCode = 1;

	/**
	 * Static state shared with other screens; every value persists for the whole process, not just
	 * one instance.
	 */
	public static int pendingAction = -1;
	public static int pendingActionId = -1;

	/**
	 * Chooses the preview width in initDefines (0, 1 or other); export sets it to 2.
	 */
	public static int screenSizeMode = 2;
	public static int defaultSetting = 1;
	public static int pendingState = 0;

	public static String selectedBgMusic;

	private MediaPlayer welcomeSoundPlayer;
	private String appName = "Qditor";

	public static Clip clipEffect = null;
	public static Clip secondaryEffect = null;
	/**
	 * 0 means ads hidden, 1 the five-page compact layout, 2 the seven-page full layout.
	 */
	private int viewState = 0;

	/**
	 * Set by onResume while ads are visible, and cleared once setAdvertiseVisible has run
	 * afterResume.
	 */
	private boolean pendingResumeUi = false;

	private View advertiseView1;
	private View advertiseView2;
	private View advertiseView3;
	private View advertiseView4;
	private View advertiseView5;
	private View advertiseView6;
	private View advertiseView7;
	private View closeAdvertiseButton;
	private View startButton;

	public static Context appContext = null;
	/**
	 * Only one progress dialog exists at a time, across all callers; it is null when none is
	 * showing.
	 */
	public static Dialog progressDialog = null;
	public static HashMap cacheMap = null;
	private StatsAgent statsAgent;
	private Timer backTimer;
	private TimerTask backTimerTask;
	/**
	 * Holds MediaItem and UploadInfo lists at matching indexes; onDestroy clears both and drops
	 * the adapter.
	 */
	ThumbnailAdapter projectAdapter = null;

	/**
	 * -1 means no selection; set from the cover flow by updateProjectInfo.
	 */
	int selectedProjectIndex = -1;

	private CoverFlow projectCoverFlow;
	private boolean soundPlayed = false;
	public static QditorActivity instance = null;
	boolean pendingFlag = false;

	/**
	 * onCreate clears it; while it is set, onResume skips its work and onDestroy takes the short
	 * path.
	 */
	private boolean finishing = false;
	public Handler messageHandler;

	TextView currentDateText;
	TextView totalMinuteText;
	TextView projectNameText;
	EditText projectNameEdit;
	GestureDetector gestureDetector;
	PageScrollView pageScrollView;
	PageControl pageControl;
	ImageButton leftArrowButton;
	ImageButton rightArrowButton;
	/**
	 * True until startApp clears it before starting InitThread; finish() waits on it, and
	 * afterResume reads it.
	 */
	boolean initDone = true;
	/**
	 * Set by the first back press in the normal view; a second press while it is set closes the
	 * screen.
	 */
	boolean backPressedOnce = false;
}
