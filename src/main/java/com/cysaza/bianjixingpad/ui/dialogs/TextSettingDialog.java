/*
 * Dialog for editing a clip's text and style. The constructor picks one of two layouts by
 * isOpening and wires each control to a small listener class in this package; those listeners
 * write back into the dialog's package-private fields. bindEffect must be called after
 * construction to copy a Clip's values into those fields and controls, and it takes one of three
 * branches by clipType: 21, 22, or anything else. With isOpening true, the transparency and motion
 * controls are never looked up, so their fields stay null and every use of them sits behind a
 * !isOpening check. onStop clears a shared EditorUtil flag and then calls release, which nulls
 * fontNames and fontSizes, so bindEffect must not run after the dialog has stopped.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.TextClip;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.ui.views.ColorImageButton;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.MyRolling;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;

import java.util.Arrays;
import java.util.Set;

public class TextSettingDialog extends BaseDialog {

	EditText textEdit;
	ImageButton boldButton;
	ImageButton italicButton;
	ImageButton underlineButton;
	ColorImageButton forecolorButton;
	ColorImageButton strokeButton;
	ColorImageButton shadowButton;
	ColorImageButton backcolorButton;

	/**
	 * Two-column picker. Column one lists fontNames and column two the size labels; value1 and
	 * value2 are indexes into fontNames and fontSizes.
	 */
	MyRolling fontRolling;
	private int[] rollingHighRange;
	private int[] rollingLowRange;
	MySeekBar translateSeekBar;
	private TextView translateText;

	ImageButton recycleButton;

	/**
	 * Mirrors the last value passed to setRecycleVisible.
	 */
	boolean recycleVisible = false;

	/**
	 * Loaded by bindEffect and flipped by the Toggle*Listener classes; bindEffect also sets the
	 * matching button's selected state.
	 */
	boolean boldOn = false;
	boolean italicOn = false;
	boolean underlineOn = false;

	/**
	 * Zero until bindEffect copies the clip's colors in; each value is shown on its
	 * ColorImageButton swatch.
	 */
	int forecolor = 0;
	int stroke = 0;
	int shadow = 0;
	int backcolor = 0;
	/**
	 * bindEffect overwrites this with the clip's fontSize cast to int, then searches fontSizes for
	 * an exact match to choose the second picker column.
	 */
	private int fontSize = 8;

	/**
	 * Built in initFontList from the keys of QditorActivity.cacheMap and sorted. An index into
	 * this array is what fontRolling.setValue1 receives.
	 */
	String[] fontNames = null;
	int[] fontSizes = EditorUtil.fontSizes;

	/**
	 * Null until bindEffect runs; holds the clip whose values the controls show.
	 */
	Clip effect = null;

	private Handler handler;
	private ImageButton completeButton;
	private DialogTitleLayout titleLayout;
	/**
	 * Kept so listeners such as BackColorClickListener can build further dialogs on the same
	 * context.
	 */
	Context context;

	private View motionLayout;// 布局
	CheckBox motionCheck;// 动画选中状态
	CheckBox audioCheck;// 动画声音状态

	boolean motionEnabled = false;
	boolean audioEnabled = false;

	/**
	 * Chooses the layout and suppresses the transparency and motion controls when true.
	 */
	public boolean isOpening = false;

	public TextSettingDialog(Context context, boolean isOpening) {
		super(context);
		this.context = context;
		this.isOpening = isOpening;
		if (isOpening) {
			setContentView(R.layout.openning_text_setting_dlg);
		} else {
			setContentView(R.layout.text_setting_dlg);
		}

		// Every init step below uses findViewById, so all of them must run after setContentView
		// has inflated the chosen layout.
		initFontList();

		initTitle();

		// 添加按钮事件
		initButtons();

		if (!isOpening) {
			// 透明度
			initTranslate();
			// 动画效果、声音选项
			initMotionChecks();
		}

	}

	/**
	 * 透明度
	 */
	private void initTranslate() {
		translateSeekBar = (MySeekBar) findViewById(R.id.translateSeekbar);
		translateText = (TextView) findViewById(R.id.transTextView);
		translateSeekBar.setDrawables(R.drawable.seekbar_selectedprogress, R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
		// The range 0..255 mirrors opacity: bindEffect stores 255 - opacity. For example, opacity
		// 255 shows as progress 0, and opacity 100 shows as 155.
		translateSeekBar.setMax(255);
		translateSeekBar.setProgress(0);
		// This listener returns false for every event, so the seek bar still handles its own
		// touches.
		translateSeekBar.setOnTouchListener(new TextSettingTouchListener(this));

	}

	// 初始化字体
	private void initFontList() {
		fontRolling = (MyRolling) findViewById(R.id.rollingText);// 字体

		// Two [start, end] pairs. The high pair is 748 (760 - 12) to 880; the low pair is 20 to
		// 340.
		rollingHighRange = new int[2];
		rollingLowRange = new int[2];
		rollingHighRange[0] = 760 - 12;
		rollingHighRange[1] = 880;
		rollingLowRange[0] = 20;
		rollingLowRange[1] = 340;

		// The array is sized to the map's current entry count and then filled in key-set iteration
		// order.
		fontNames = new String[QditorActivity.cacheMap.size()];
		int id = 0;
		Set<String> keys = QditorActivity.cacheMap.keySet();
		for (String key : keys) {
			fontNames[id] = key;
			id++;
		}

		// The sort puts the names in case-sensitive string order. For example, "Zed" sorts before
		// "arial" because uppercase letters come first.
		Arrays.sort(fontNames);
		String[] fontSizeNames = EditorUtil.fontSizeLabels;
		// Both columns start at index 0; bindEffect later moves them to the clip's font and size.
		fontRolling.setup(fontNames, fontSizeNames, 0, 0, R.id.rollingText);
	}

	/**
	 * 初始化按钮侦听
	 */
	private void initButtons() {
		recycleButton = (ImageButton) findViewById(R.id.btn_recycle);
		// Stays hidden until a caller passes true to setRecycleVisible. INVISIBLE keeps the
		// button's space in the layout.
		recycleButton.setVisibility(View.INVISIBLE);
		recycleButton.setOnClickListener(new RemoveEffectListener(this));

		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new ConfirmEffectListener(this));

		boldButton = (ImageButton) findViewById(R.id.btn_text_bold);
		boldButton.setOnClickListener(new ToggleFirstListener(this));

		italicButton = (ImageButton) findViewById(R.id.btn_text_italic);
		italicButton.setOnClickListener(new ToggleSecondListener(this));

		underlineButton = (ImageButton) findViewById(R.id.btn_text_underline);
		underlineButton.setOnClickListener(new ToggleThirdListener(this));

		/**
		 * 文字颜色
		 */
		forecolorButton = (ColorImageButton) findViewById(R.id.btn_text_forecolor);
		forecolorButton.initBounds();
		forecolorButton.setColor(forecolor);
		forecolorButton.setOnClickListener(new OpenFirstPickerListener(this));

		/**
		 * 描边
		 */
		strokeButton = (ColorImageButton) findViewById(R.id.btn_text_stroke);
		strokeButton.initBounds();
		strokeButton.setColor(stroke);
		strokeButton.setOnClickListener(new OpenSecondPickerListener(this));

		/**
		 * 阴影
		 */
		shadowButton = (ColorImageButton) findViewById(R.id.btn_text_shadow);
		shadowButton.initBounds();
		shadowButton.setColor(shadow);
		shadowButton.setOnClickListener(new OpenThirdPickerListener(this));

		backcolorButton = (ColorImageButton) findViewById(R.id.btn_text_backcolor);
		backcolorButton.initBounds();
		backcolorButton.setColor(backcolor);
		backcolorButton.setOnClickListener(new BackColorClickListener(this));

		// bindEffect fills this with the clip's label.
		textEdit = (EditText) findViewById(R.id.edtText);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		// The title layout gets this handler. Message 6 from it shifts the dialog window by arg1
		// and arg2.
		handler = new TextSettingHandler(this);
		titleLayout.setHandler(handler);
	}

	/**
	 * 动画效果动画声音
	 */
	private void initMotionChecks() {
		motionLayout = findViewById(R.id.motion_layout);
		motionCheck = (CheckBox) findViewById(R.id.motionCheck);
		audioCheck = (CheckBox) findViewById(R.id.audioCheck);
		motionCheck.setOnClickListener(new MotionCheckClickListener(this));
		audioCheck.setOnClickListener(new AudioCheckClickListener(this));
	}

	/**
	 * 销毁数据引用
	 */
	public void release() {
		fontRolling.release();
		rollingHighRange = null;
		rollingLowRange = null;
		// Each entry is cleared before the array reference is dropped. fontNames must be non-null
		// here, so this runs once per built font list.
		for (int i = 0; i < fontNames.length; i++) {
			fontNames[i] = null;
		}
		fontNames = null;
		fontSizes = null;
	}

	/**
	 * Copies the clip's style, colors, font, size and label into the fields and controls. Both
	 * picker columns are reset to 0 first, so a font or size that is not found in the tables shows
	 * the first entry instead of the previous clip's.
	 */
	public void bindEffect(Clip effect) {
		this.effect = effect;

		fontRolling.setValue1(0);
		fontRolling.setValue2(0);

		if(!isOpening){
			// Only clip types 54 and 55 show the motion and audio options. motionLayout is looked
			// up only when isOpening is false, which is why this check is guarded.
			if (this.effect.clipType == 54L || this.effect.clipType == 55L) {
				motionLayout.setVisibility(View.VISIBLE);
			} else {
				motionLayout.setVisibility(View.GONE);
			}
		}

		// Type 21 is read as a TitleOpeningClip. The three clip classes name their fields
		// differently (bold versus isBold, color versus textColor, familyName versus fontFamily),
		// so each branch reads its own class.
		if (this.effect.clipType == 21L) {
			boldOn = ((TitleOpeningClip) this.effect).bold;
			boldButton.setSelected(boldOn);
			italicOn = ((TitleOpeningClip) this.effect).italic;
			italicButton.setSelected(italicOn);
			underlineOn = ((TitleOpeningClip) this.effect).underline;
			underlineButton.setSelected(underlineOn);

			forecolor = ((TitleOpeningClip) this.effect).color;
			stroke = ((TitleOpeningClip) this.effect).strokeColor;
			shadow = ((TitleOpeningClip) this.effect).shadowColor;
			backcolor = ((TitleOpeningClip) this.effect).fillColor;
			fontSize = (int) ((TitleOpeningClip) this.effect).fontSize;

			// A font matches when EditorUtil.getFontPath of the name equals the clip's family,
			// ignoring case. The loop does not stop at a match, so if several names map to the
			// same path, the last index wins.
			for (int i = 0; i < fontNames.length; i++) {
				if (EditorUtil.getFontPath(fontNames[i]).equalsIgnoreCase(((TitleOpeningClip) this.effect).familyName)) {
					fontRolling.setValue1(i);
				}
			}

			// Exact int comparison after the truncating cast. For example, a stored size of 12.7
			// compares as 12 and selects the index whose entry is 12.
			for (int i = 0; i < fontSizes.length; i++) {
				if (fontSizes[i] == fontSize) {
					fontRolling.setValue2(i);
				}
			}
			
			// Title clips hide the transparency controls without changing the seek bar's progress.
			if(!isOpening){
				translateSeekBar.setVisibility(View.INVISIBLE);
				translateText.setVisibility(View.INVISIBLE);
			}
		} else if (this.effect.clipType == 22L) {
			boldOn = ((TitleEndingClip) this.effect).isBold;
			boldButton.setSelected(boldOn);
			italicOn = ((TitleEndingClip) this.effect).isItalic;
			italicButton.setSelected(italicOn);
			underlineOn = ((TitleEndingClip) this.effect).isUnderline;
			underlineButton.setSelected(underlineOn);

			forecolor = ((TitleEndingClip) this.effect).textColor;
			stroke = ((TitleEndingClip) this.effect).strokeColor;
			shadow = ((TitleEndingClip) this.effect).shadowColor;
			backcolor = ((TitleEndingClip) this.effect).fillColor;
			fontSize = (int) ((TitleEndingClip) this.effect).fontSize;

			for (int i = 0; i < fontNames.length; i++) {
				if (EditorUtil.getFontPath(fontNames[i]).equalsIgnoreCase(((TitleEndingClip) this.effect).familyName)) {
					fontRolling.setValue1(i);
				}
			}

			for (int i = 0; i < fontSizes.length; i++) {
				if (fontSizes[i] == fontSize) {
					fontRolling.setValue2(i);
				}
			}
			
			if(!isOpening){
				translateSeekBar.setVisibility(View.INVISIBLE);
				translateText.setVisibility(View.INVISIBLE);
			}
		} else {
			// Every clipType other than 21 and 22 is cast to TextClip, so callers must pass a
			// TextClip for all other types.
			boldOn = ((TextClip) this.effect).isBold;
			boldButton.setSelected(boldOn);
			italicOn = ((TextClip) this.effect).isItalic;
			italicButton.setSelected(italicOn);
			underlineOn = ((TextClip) this.effect).isUnderline;
			underlineButton.setSelected(underlineOn);

			forecolor = ((TextClip) this.effect).textColor;
			stroke = ((TextClip) this.effect).strokeColor;
			shadow = ((TextClip) this.effect).shadowColor;
			backcolor = ((TextClip) this.effect).fillColor;
			fontSize = (int) ((TextClip) this.effect).fontSize;
			
			if(!isOpening){
				// The seek bar shows transparency, the inverse of the clip's opacity, which is
				// cast to int before the subtraction.
				translateSeekBar.setProgress(255 - (int) ((TextClip) this.effect).opacity);// 透明度
			}
			
			for (int i = 0; i < fontNames.length; i++) {
				if (EditorUtil.getFontPath(fontNames[i]).equalsIgnoreCase(((TextClip) this.effect).fontFamily)) {
					fontRolling.setValue1(i);
				}
			}

			for (int i = 0; i < fontSizes.length; i++) {
				if (fontSizes[i] == fontSize) {
					fontRolling.setValue2(i);
				}
			}
			
			if(!isOpening){
				translateSeekBar.setVisibility(View.VISIBLE);
				translateText.setVisibility(View.VISIBLE);
	
				// 动画效果
				if (this.effect.clipType == 54L || this.effect.clipType == 55L) {
					// Any nonzero textEffectType counts as motion on. For types other than 54 and
					// 55, motionEnabled and audioEnabled keep whatever values they had before.
					if (((TextClip) this.effect).textEffectType == 0) {
						motionEnabled = false;
					} else {
						motionEnabled = true;
					}
	
					motionCheck.setChecked(motionEnabled);
					audioEnabled = ((TextClip) this.effect).isAudio;
					audioCheck.setChecked(audioEnabled);
	
				}
			}
		}
		// One repaint serves all three branches, taking each swatch from the field that branch
		// just set.
		forecolorButton.setColor(forecolor);
		strokeButton.setColor(stroke);
		shadowButton.setColor(shadow);
		backcolorButton.setColor(backcolor);

		textEdit.setText(this.effect.label);
	}

	public void setRecycleVisible(boolean v) {
		// INVISIBLE rather than GONE, so showing or hiding the button does not shift the title
		// row.
		if (v) {
			recycleButton.setVisibility(View.VISIBLE);
		} else {
			recycleButton.setVisibility(View.INVISIBLE);
		}

		recycleVisible = v;
	}

	@Override
	protected void onStop() {
		// Clear the dialog-open flag (set by TimelineGestureListener) before the data is released.
		EditorUtil.initialized = false;
		// release runs after the superclass stop, so nothing used during stopping has been nulled
		// yet.
		super.onStop();

		// 释放资源
		release();
	}
}
