/*
 * Dialog for editing one image effect clip: a two-column picker chooses the effect kind and an
 * item, and a seek bar sets opacity. The constructor builds the layout and fills the picker from
 * the four effect adapters in QditorMainActivity, loading them first. setEffect has to be called
 * with a clip before the buttons act on it. RecycleClickListener then deletes that clip and
 * ApplyEffectClickListener replaces it, both working on currentEffect; the apply listener also
 * reads the static translateSeekBar. onStop releases the picker.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.AniImageClip;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FilterImageClip;
import com.cysaza.bianjixingpad.effect.clip.FrameImageClip;
import com.cysaza.bianjixingpad.effect.clip.ImageClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.MyRolling;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;

public class ImageSettingDialog extends BaseDialog {
	Context context;
	MyRolling rollingView;
	private DialogTitleLayout titleLayout;
	private Handler titleHandler;
	private ImageButton completeButton;
	private ImageButton recycleButton;
	/**
	 * Static so ApplyEffectClickListener can read it through the class; each new dialog replaces
	 * it with its own bar.
	 */
	public static MySeekBar translateSeekBar;
	/**
	 * Clip being edited; setEffect sets it and the click listeners clear it once they act.
	 */
	Clip currentEffect = null;

	/**
	 * 构造函数
	 * 
	 * @param p
	 */
	public ImageSettingDialog(Context p) {
		super(p);
		context = p;

		// Has to come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.image_setting_dlg);

		initEffectLists();// 初始化特效列表

		initTitle();
		initButtons();
		initSeekBar();
	}

	private int positions[];
	private int ranges[];

	/** 初始化特效列表 */
	private void initEffectLists() {
		rollingView = (MyRolling) findViewById(R.id.rollingImage);
		positions = new int[2];
		ranges = new int[2];
		positions[0] = 308;
		positions[1] = 1232;
		ranges[0] = 20;
		ranges[1] = 290;

		// Each adapter is loaded before its clip count and captions are read below.
		QditorMainActivity.fxAdapter.loadEffects();
		QditorMainActivity.frameAdapter.loadEffects();
		QditorMainActivity.aniAdapter.loadEffects();

		QditorMainActivity.filterAdapter.loadEffects();

		String fxCaptions[] = new String[QditorMainActivity.fxAdapter.getClipCount()];
		for (int i = 0; i < QditorMainActivity.fxAdapter.getClipCount(); ++i) {
			// Row i of each column takes the first caption of adapter item i, so the row index
			// picked in the dialog is also the adapter index that ApplyEffectClickListener reads.
			EmptyImageClip clip = (EmptyImageClip) QditorMainActivity.fxAdapter.getItem(i);
			fxCaptions[i] = clip.caption[0];
		}
		String frameCaptions[] = new String[QditorMainActivity.frameAdapter.getClipCount()];
		for (int i = 0; i < QditorMainActivity.frameAdapter.getClipCount(); ++i) {
			FrameImageClip clip = (FrameImageClip) QditorMainActivity.frameAdapter.getItem(i);
			frameCaptions[i] = clip.caption[0];
		}
		String aniCaptions[] = new String[QditorMainActivity.aniAdapter.getClipCount()];
		for (int i = 0; i < QditorMainActivity.aniAdapter.getClipCount(); ++i) {
			AniImageClip clip = (AniImageClip) QditorMainActivity.aniAdapter.getItem(i);
			aniCaptions[i] = clip.caption[0];
		}

		String filterArr[] = new String[QditorMainActivity.filterAdapter.getClipCount()];
		for (int i = 0; i < QditorMainActivity.filterAdapter.getClipCount(); ++i) {
			FilterImageClip clip = (FilterImageClip) QditorMainActivity.filterAdapter.getItem(i);
			filterArr[i] = clip.caption[0];
		}

		// The column order fx, filter, animation, frame is what setEffect maps clip kinds to and
		// what ApplyEffectClickListener reads back.
		String captions[][] = { fxCaptions, filterArr, aniCaptions, frameCaptions };
		String cata[] = context.getResources().getStringArray(R.array.imgeffect_kiind_array);
		rollingView.setup(cata, captions, 0, 0);
	}

	private void initButtons() {
		recycleButton = (ImageButton) findViewById(R.id.btn_recycle);
		recycleButton.setOnClickListener(new RecycleClickListener(this));

		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new ApplyEffectClickListener(this));
	}

	private void initSeekBar() {
		translateSeekBar = (MySeekBar) findViewById(R.id.translateSeekbar);
		translateSeekBar.setDrawables(R.drawable.seekbar_selectedprogress, R.drawable.seekbar_selectedprogress_back,
				R.drawable.seekbar_thumb);
		translateSeekBar.setMax(255);
		translateSeekBar.setProgress(0);
	}

	/** 初始化标题栏 */
	private void initTitle() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		titleHandler = new ImageSettingMoveHandler(this);
		titleLayout.setHandler(titleHandler);
	}

	public void reset() {

		rollingView.release();
		positions = null;
		ranges = null;
	}

	public void setEffect(Clip clip) {
		currentEffect = clip;
		// Kind codes map to columns: 41 to 0, 42 to 3, 43 to 2, and any other code to the filter
		// column 1.
		if (currentEffect.clipType == 41L)
			rollingView.setValue1(0);
		else if (currentEffect.clipType == 42L)
			rollingView.setValue1(3);
		else if (currentEffect.clipType == 43L)
			rollingView.setValue1(2);
		else
			rollingView.setValue1(1);
		// The row is given as the clip's first caption, not as an index.
		rollingView.setValue2(currentEffect.caption[0]);
		// The bar shows 255 minus opacity, so opacity 200 appears as progress 55; currentEffect
		// has to be an ImageClip.
		translateSeekBar.setProgress(255 - (int) ((ImageClip) currentEffect).opacity);
	}

	@Override
	protected void onStop() {
		// EditorUtil.initialized is cleared before the base stop runs; reset then releases the
		// picker.
		EditorUtil.initialized = false;
		super.onStop();
		reset();
	}
}
