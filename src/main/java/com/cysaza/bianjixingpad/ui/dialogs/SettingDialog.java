/*
 * Shows the project settings dialog with three pages, settings, logo and about, switched by tab
 * listeners that toggle the layouts' visibility. The constructor loads the layout and fills every
 * control from EditorUtil.project.settings and from the timeline's background music clip. The
 * helper listeners read and write the package-private fields directly, and SaveClickListener
 * writes the controls back to the project. A drag handler moves the window from the title bar, an
 * update button starts a version check whose result is forwarded to an optional result handler,
 * and the logo bitmaps are released when the dialog stops.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.upgrade.VersionInfo;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.CustomButton;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.LogoEdit;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;
import com.cysaza.bianjixingpad.ui.views.SimpleSpinner;

public class SettingDialog extends BaseDialog {

	private ImageButton btnFinish;//完成按钮
	LinearLayout settingLayout;//设置布局
	LinearLayout logoLayout;// 图标布局
	View aboutLayout;// 关于布局
	CustomButton tabSetting;//设置选项卡
	CustomButton tabLogo;//图标选项卡
	CustomButton tabAbout;//关于选项卡
	SimpleSpinner spinnerPhoto;//图片显示时长spinner
	SimpleSpinner spinnerText;//字幕显示时长spinner
	SimpleSpinner spinnerImage;//字幕图片显示时长spinner
	SimpleSpinner spinnerTrans;//转场时长spinner
	SimpleSpinner spinnerTitle;//片头时长spinner
	SimpleSpinner spinnerBgMusic;//背景音乐spinner
	CheckBox chkUseFlag;//使用图标checkbox
	MySeekBar transBar;//透明度seekbar
	Button btnOpen;//选择图标按钮
	Button btnDelete;//删除图标按钮
	Button btnUndo;//撤销修改按钮
	LogoEdit logoEdit;//添加图标
	private Handler handler;//用于响应设置页面拖动
	private DialogTitleLayout titleLayout;//拖动titleLayout

	boolean logoTrialShown;//是否已显示试用提示

	private Handler resultHandler = null;//接收版本检测结果的handler
	/**
	 * First clip on timeline track 4 whose isBackground is true, or null when there is none;
	 * SaveClickListener changes its music.
	 */
	Clip bgMusicEffect;//背景音乐
	/**
	 * Context given to the constructor; used for toasts, resources and the file chooser.
	 */
	Context context;

	public SettingDialog(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, and initViews needs the
		// inflated layout, so these steps must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_dlg);
		this.context = context;
		initViews();
	}

	/**
	 * Entry point for UpdateResultListener when the version check finishes.
	 */
	final void onUpdateResult(final VersionInfo verinfo, final int code) {
		handleUpdateResult(verinfo, code);
	}

	private void initViews() {
		initSpinners();
		initLayoutsAndTabs();
		initCheckBoxAndButtons();
		initSeekBar();
		// Runs after initCheckBoxAndButtons, so logoEdit is still null while the checkbox is
		// filled.
		initLogoEdit();
		initVersionText();
	}

	private void handleUpdateResult(VersionInfo verinfo, int code) {
		// 版本更新检测
		if (resultHandler != null) {
			// With a result handler set: for code 10006, 10000 or 1000 with version info present,
			// the info is sent as message 25 under the key versioninfo and the dialog closes; any
			// other code, or missing info, only shows the recent-version toast.
			if (code == 10006 || code == 10000 || code == 1000) {
				if (verinfo != null) {
					Message m = resultHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putSerializable("versioninfo", verinfo);
					m.setData(b);
					m.what = 25;
					resultHandler.sendMessage(m);
					this.cancel();
				} else {
					Toast.makeText(context,
							context.getResources()
									.getString(R.string.msg_recent_version),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(context,
						context.getResources()
								.getString(R.string.msg_recent_version),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initSpinners() {
		spinnerPhoto = (SimpleSpinner) findViewById(R.id.spinnerPhoto);
		spinnerPhoto.setData(R.array.imagetime_array);
		float time = EditorUtil.project.settings.photoDuration;
		float zero = Float.parseFloat(spinnerPhoto.getItem(0));
		// Index is (value minus first item) divided by 0.5, so items are taken as half-second
		// steps, e.g. first item 1.0 and value 3.0 select index 4; the int cast truncates values
		// between steps.
		spinnerPhoto.setSelection((int) ((time - zero) / 0.5));
		spinnerText = (SimpleSpinner) findViewById(R.id.spinnerText);
		spinnerText.setData(R.array.imagetime_array);
		time = EditorUtil.project.settings.textDuration;
		zero = Float.parseFloat(spinnerText.getItem(0));
		spinnerText.setSelection((int) ((time - zero) / 0.5));
		spinnerImage = (SimpleSpinner) findViewById(R.id.spinnerImage);
		spinnerImage.setData(R.array.imagetime_array);
		time = EditorUtil.project.settings.effectDuration;
		zero = Float.parseFloat(spinnerImage.getItem(0));
		spinnerImage.setSelection((int) ((time - zero) / 0.5));
		spinnerTrans = (SimpleSpinner) findViewById(R.id.spinnerTrans);
		spinnerTrans.setData(R.array.imagetime_array);
		time = EditorUtil.project.settings.transitionDuration;
		zero = Float.parseFloat(spinnerTrans.getItem(0));
		spinnerTrans.setSelection((int) ((time - zero) / 0.5));
		spinnerTitle = (SimpleSpinner) findViewById(R.id.spinnerTitle);
		spinnerTitle.setData(R.array.imagetime_array);
		time = EditorUtil.project.settings.titleDuration;
		zero = Float.parseFloat(spinnerTitle.getItem(0));
		spinnerTitle.setSelection((int) ((time - zero) / 0.5));
		spinnerBgMusic = (SimpleSpinner) findViewById(R.id.spinnerBGMusic);
		spinnerBgMusic.setData(R.array.bgmusic_caption_array);
		// Starts at the first entry, None; replaced below when a background clip is found.
		spinnerBgMusic.setSelection(0);

		// Every clip on this track must be a FileBgmClip, because each one is cast before
		// isBackground is checked.
		if(CTimelineCtrl.instance.tracks[4].clips.size()>0){
			for(int i=0;i<CTimelineCtrl.instance.tracks[4].clips.size();i++){
				FileBgmClip bgcf = (FileBgmClip) CTimelineCtrl.instance.tracks[4].clips
						.get(i);
				if(bgcf.isBackground()){
					bgMusicEffect = bgcf;
					break;
				}
			}
		}
		// Selection is the caption's position, compared case-insensitively, e.g. Dream.mp3 selects
		// 2; an unknown caption keeps 0, and SaveClickListener maps back with position plus one.
		if (bgMusicEffect == null || bgMusicEffect.caption[0].equalsIgnoreCase("None"))
			spinnerBgMusic.setSelection(0);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Love.mp3"))
			spinnerBgMusic.setSelection(1);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Dream.mp3"))
			spinnerBgMusic.setSelection(2);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Happiness.mp3"))
			spinnerBgMusic.setSelection(3);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Childhood.mp3"))
			spinnerBgMusic.setSelection(4);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Nostalgia.mp3"))
			spinnerBgMusic.setSelection(5);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Rock.mp3"))
			spinnerBgMusic.setSelection(6);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Story.mp3"))
			spinnerBgMusic.setSelection(7);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Sad.mp3"))
			spinnerBgMusic.setSelection(8);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Travel.mp3"))
			spinnerBgMusic.setSelection(9);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Party.mp3"))
			spinnerBgMusic.setSelection(10);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Youth.mp3"))
			spinnerBgMusic.setSelection(11);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Vivid.mp3"))
			spinnerBgMusic.setSelection(12);
		else if (bgMusicEffect.caption[0].equalsIgnoreCase("Joyful.mp3"))
			spinnerBgMusic.setSelection(13);
		
	}

	private void initCheckBoxAndButtons() {
		chkUseFlag = (CheckBox) findViewById(R.id.chkuseflag);
		chkUseFlag.setButtonDrawable(R.drawable.btn_chklogo);
		// The checked state is set before the listener is attached, so filling it does not call
		// UseFlagListener, which would reach logoEdit before initLogoEdit creates it.
		chkUseFlag.setChecked(EditorUtil.project.settings.useFlag);
		chkUseFlag.setOnCheckedChangeListener(new UseFlagListener(this));
		btnFinish = (ImageButton) findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(new SaveClickListener(this));
		btnOpen = (Button) findViewById(R.id.imgBtnOpen);
		btnOpen.setOnClickListener(new OpenClickListener(this));
		btnDelete = (Button) findViewById(R.id.imgBtnDelete);
		btnDelete.setOnClickListener(new DeleteClickListener(this));
		btnUndo = (Button) findViewById(R.id.imgBtnUndo);
		btnUndo.setOnClickListener(new UndoClickListener(this));

		// Open and Delete start enabled only when the app logo is off, the same rule
		// UseFlagListener applies to later changes.
		btnOpen.setEnabled(EditorUtil.project.settings.useFlag == false);
		btnDelete.setEnabled(EditorUtil.project.settings.useFlag == false);
	}

	private void initLayoutsAndTabs() {
		// Cleared for each new dialog, so the logo tab's trial message can show once per dialog.
		logoTrialShown = false;
		settingLayout = (LinearLayout) findViewById(R.id.layout_setting);
		logoLayout = (LinearLayout) findViewById(R.id.layout_logo);
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		aboutLayout = findViewById(R.id.layout_about);
		// Drags on the title layout reach this handler as messages that move the window.
		handler = new SettingDragHandler(this);
		titleLayout.setHandler(handler);
		// The settings page starts visible with its tab selected; the tab listeners keep exactly
		// one page visible.
		settingLayout.setVisibility(View.VISIBLE);
		logoLayout.setVisibility(View.INVISIBLE);
		aboutLayout.setVisibility(View.INVISIBLE);

		tabSetting = (CustomButton) findViewById(R.id.tab_imgsetting);
		tabSetting.setOnClickListener(new SettingTabListener(this));
		tabLogo = (CustomButton) findViewById(R.id.tab_imglogo);
		tabLogo.setOnClickListener(new LogoTabListener(this));
		tabAbout = (CustomButton) findViewById(R.id.tab_imgAbout);
		tabAbout.setOnClickListener(new AboutTabListener(this));
		tabSetting.setSelected(true);
		tabLogo.setSelected(false);
		tabAbout.setSelected(false);
	}

	private void initSeekBar() {
		transBar = (MySeekBar) findViewById(R.id.seektransbar);
		transBar.setDrawables(R.drawable.seekbar_selectedprogress,
				R.drawable.seekbar_selectedprogress_back,
				R.drawable.seekbar_thumb);
		// Range 0 to 255, the same scale stored in settings.transparency and passed to
		// setAlphaValue.
		transBar.setMax(255);
		transBar.setProgress((int) EditorUtil.project.settings.transparency);
		transBar.setOnTouchListener(new SeekBarTouchListener(this));

	}

	private void initLogoEdit() {
		logoEdit = (LogoEdit) findViewById(R.id.imgLogoView);
		logoEdit.init();
		// Reads the canvas size (bounds) from the layout params and loads the default and app logos.
		logoEdit.setupLogos();
		logoEdit.setUserLogo(EditorUtil.project.settings.logoPath);
		logoEdit.setAlphaValue((int) EditorUtil.project.settings.transparency);
		logoEdit.setUseAppLogo(EditorUtil.project.settings.useFlag);
		// Needs the bounds filled by setupLogos, and turns the stored fractions into pixels, e.g.
		// left 0.25 on a 400-pixel canvas gives 100.
		Rect r = logoEdit.bounds;
		RectF r1 = EditorUtil.project.settings.logoBounds;
		Rect logoRect = new Rect((int) (r.width() * r1.left),
				(int) (r.height() * r1.top), (int) (r.width() * r1.right),
				(int) (r.height() * r1.bottom));
		logoEdit.setLogoRect(logoRect);
	}

	private void initVersionText() {
		// The update button starts a version check through UpdateClickListener.
		findViewById(R.id.btn_update).setOnClickListener(
				new UpdateClickListener(this));
		// 显示版本号
		((TextView) findViewById(R.id.txt_version))
				.setText(EditorUtil.getAppVersion(getContext()));
	}

	/**
	 * Frees the logo editor's bitmaps; onStop calls it each time the dialog stops.
	 */
	public void clearLogo() {
		logoEdit.releaseBitmaps();
	}

	/**
	 * Without a result handler, handleUpdateResult does nothing with version check results.
	 */
	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs after the base dialog's own stop handling, so the logo bitmaps are freed whenever
		// the dialog stops.
		clearLogo();
	}

}
