/*
 * Shows title-less removal choices, with or without rotate and original-aspect buttons; a
 * constructor flag picks both the layout and which buttons get wired. Each button click goes to a
 * listener that calls the DialogOptionCallback, and the two remove buttons also cancel the dialog.
 * The finish button uses DismissClickListener. The title bar moves the window through
 * WindowDragHandler2.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class RemoveSelectDialog extends BaseDialog {
	DialogOptionCallback listener;
	private DialogTitleLayout titleLayout;
	private Button removeSelectButton;
	private Button removeAllButton;
	private Button rotate90Button;
	private Button rotate270Button;
	private Button originAspectButton;
	private boolean showRotateButtons;
	private Handler handler;

	public RemoveSelectDialog(Context context, boolean showRotateButton,
			DialogOptionCallback listener) {
		super(context);
		requestWindowFeature(1);
		// The layout choice must match the flag, because the rotate and aspect buttons are looked
		// up and wired only when it is true.
		if (showRotateButton) {
			setContentView(R.layout.removeselect_dlg);
		}
		else {
			setContentView(R.layout.removeselect_norotate_dlg);
		}
		this.listener = listener;
		// Must be set before initButtons and updateOriginAspectText, which both read it.
		this.showRotateButtons = showRotateButton;
		initButtons();
		initTitleLayout();
	}

	private void initButtons() {
		this.removeSelectButton = ((Button) findViewById(R.id.btn_remove_select));
		this.removeSelectButton
				.setOnClickListener(new RemoveSelectClickListener(this));
		this.removeAllButton = ((Button) findViewById(R.id.btn_remove_all));
		this.removeAllButton
				.setOnClickListener(new RemoveAllClickListener(this));
		if (this.showRotateButtons) {
			this.rotate90Button = ((Button) findViewById(R.id.btn_rotate90));
			this.rotate90Button.setOnClickListener(new OptionOneClickListener(this));
			this.rotate270Button = ((Button) findViewById(R.id.btn_rotate270));
			this.rotate270Button.setOnClickListener(new OptionTwoClickListener(this));
			this.originAspectButton = ((Button) findViewById(R.id.btn_origin_aspect));
			this.originAspectButton.setOnClickListener(new OptionThreeClickListener(this));
		}
		((ImageButton) findViewById(R.id.btn_finish))
				.setOnClickListener(new DismissClickListener(this));
	}

	private void initTitleLayout() {
		this.titleLayout = ((DialogTitleLayout) findViewById(R.id.layout_title));
		this.handler = new WindowDragHandler2(this);
		this.titleLayout.setHandler(this.handler);
	}

	/**
	 * Sets the aspect button label from the clip's originalAspect state, and does nothing without
	 * rotate buttons. clip must be an EffectClip, or the cast throws ClassCastException.
	 */
	public void updateOriginAspectText(Clip clip) {
		if (this.showRotateButtons)
			if (((EffectClip) clip).originalAspect)
				this.originAspectButton
						.setText(R.string.btn_origin_aspect_cancel);
			else
				this.originAspectButton.setText(R.string.btn_origin_aspect_ok);
	}
}
