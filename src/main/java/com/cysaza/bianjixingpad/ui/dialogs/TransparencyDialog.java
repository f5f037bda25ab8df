/*
 * Dialog with one seek bar for a clip's opacity and a finish button handled by
 * TransparencyFinishListener; TransparencyMoveHandler lets the title bar drag the window. The bar
 * runs from 0 to 255 and shows 255 minus opacity, so opacity 255 is progress 0 and opacity 55 is
 * progress 200. setEffect stores the clip and syncs the bar. It has to be called before finish is
 * pressed, since the listener writes back to currentEffect.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.ImageClip;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;
import com.cysaza.bianjixingpad.ui.views.MySeekBar;

public class TransparencyDialog extends BaseDialog {

	MySeekBar transparencySeekBar;
	private DialogTitleLayout titleLayout;
	private Handler titleHandler;
	private ImageButton finishButton;
	Clip currentEffect = null;

	public TransparencyDialog(Context context) {
		super(context);
		requestWindowFeature(1);
		setContentView(R.layout.image_transp_dlg);
		initViews();
	}

	/** 初始化各个部件 */
	private void initViews() {
		finishButton = (ImageButton) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(new TransparencyFinishListener(this));
		transparencySeekBar = (MySeekBar) findViewById(R.id.sb_transparent);
		transparencySeekBar.setDrawables(R.drawable.seekbar_selectedprogress,
				R.drawable.seekbar_selectedprogress_back, R.drawable.seekbar_thumb);
		transparencySeekBar.setMax(0xff);
		transparencySeekBar.setProgress(0);

		if (currentEffect != null) {
			transparencySeekBar.setProgress(0xff - (int) ((ImageClip) currentEffect).opacity);
		}

		// 初始化标题
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		titleHandler = new TransparencyMoveHandler(this);
		titleLayout.setHandler(titleHandler);
	}

	public void setEffect(Clip clip) {
		currentEffect = clip;
		transparencySeekBar.setProgress(0xff - (int) ((ImageClip) currentEffect).opacity);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
