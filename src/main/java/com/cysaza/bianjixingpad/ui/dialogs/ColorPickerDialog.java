/*
 * Lets the user pick a color as HSV. Touch listeners on the hue bar and the saturation/value pad
 * write into the shared hsv array through the package-level setters, and the new-color view
 * previews the result. Cursor positions depend on measured sizes, so a one-shot layout listener
 * places them after layout. OK reports the color, No color sends -1, and Cancel and the complete
 * button report onCancel; each then cancels.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.ColorPad;
import com.cysaza.bianjixingpad.ui.views.ColorView;
import com.cysaza.bianjixingpad.ui.views.DialogTitleLayout;

public class ColorPickerDialog extends BaseDialog implements
		View.OnClickListener {
	ColorPickerListener listener;
	View hueView;
	ColorPad satValView;
	ColorView newColorView;
	private Button cancelButton;
	private Button okButton;
	private Button noColorButton;
	private ImageView cursorView;
	private ViewGroup container;
	private ColorView oldColorView;
	/**
	 * Index 0 is hue in degrees below 360, and 1 and 2 are saturation and value from 0 to 1. The
	 * constructor fills all three from the initial color.
	 */
	private float[] hsv = new float[3];
	private DialogTitleLayout titleLayout;
	private ImageButton completeButton;
	private Handler handler;
	private ImageView targetView;

	public ColorPickerDialog(Context context, int initialColor,
			ColorPickerListener listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.colorpicker_dialog);

		final View layout = getWindow().getDecorView();
		this.listener = listener;
		Color.colorToHSV(initialColor, hsv);
		this.okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		this.cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		this.noColorButton = (Button) findViewById(R.id.btn_nocolor);
		noColorButton.setOnClickListener(this);
		this.hueView = findViewById(R.id.ambilwarna_viewHue);
		this.satValView = (ColorPad) findViewById(R.id.colorpicker_viewSatBri);
		this.cursorView = (ImageView) findViewById(R.id.ambilwarna_cursor);
		this.oldColorView = (ColorView) findViewById(R.id.colorpicker_warnaLama);
		this.newColorView = (ColorView) findViewById(R.id.colorpicker_warnaBaru);
		this.targetView = (ImageView) findViewById(R.id.colorpicker_target);
		this.container = (ViewGroup) findViewById(R.id.colorpicker_viewContainer);

		satValView.setHue(getHue());
		// Both swatches start at the initial color; only the new one is updated by the touch
		// listeners.
		oldColorView.setColor(initialColor);
		newColorView.setColor(initialColor);

		hueView.setOnTouchListener(new HueTouchListener(this));
		satValView.setOnTouchListener(new SatValTouchListener(this));

		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ColorPickerLayoutListener(this, layout));

		initTitleLayout();
		initCompleteButton();
	}

	final void setHue(float h) {
		hsv[0] = h;
	}

	final void setSaturation(float s) {
		hsv[1] = s;
	}

	/**
	 * Rebuilds an ARGB int from the current hsv triple, always with full alpha.
	 */
	final int getColor() {
		return Color.HSVToColor(hsv);
	}

	final void setValue(float v) {
		hsv[2] = v;
	}

	final float getHue() {
		return hsv[0];
	}

	private float getSaturation() {
		return hsv[1];
	}

	private void initTitleLayout() {
		titleLayout = (DialogTitleLayout) findViewById(R.id.layout_title);
		handler = new ColorPickerWindowHandler(this);
		titleLayout.setHandler(handler);
	}

	private void initCompleteButton() {
		completeButton = (ImageButton) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(new ColorPickerOkListener(this));
	}

	private float getValue() {
		return hsv[2];
	}

	protected void updateHueCursor() {
		/**
		 * Update view of hue bar in the color picker dialog from
		 * current setting
		 */
		float hueCursorY = hueView.getMeasuredHeight()
				- (getHue() * hueView.getMeasuredHeight() / 360.f);
		// Hue 0 sits at the bottom and 360 at the top, e.g. a 300 px bar and hue 90 give 300 - 75
		// = 225. Hue 0 would land on the bottom edge, so it is moved to the top, matching the hue
		// listener's folding of 360 to 0.
		if (hueCursorY == hueView.getMeasuredHeight())
			hueCursorY = 0.f;

		RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) cursorView
				.getLayoutParams();
		// Margins are measured from the container's padding, and half the cursor size is
		// subtracted so the cursor centres on the bar's left edge and the hue point.
		parent.leftMargin = (int) (hueView.getLeft() - Math
				.floor(cursorView.getMeasuredWidth() / 2) - container
				.getPaddingLeft());
		parent.topMargin = (int) (hueCursorY + hueView.getTop() - Math
				.floor(cursorView.getMeasuredHeight() / 2) - container
				.getPaddingTop());

		cursorView.setLayoutParams(parent);
	}


protected void updateSatValCursor() {
		/**
		 * Update view of the saturation/value pad in the color picker
		 * dialog from current setting
		 */
		// sat & val
		float satCursorX = satValView.getMeasuredWidth() * getSaturation();
		// Saturation grows left to right and value falls top to bottom, e.g. on a 200 by 100 pad,
		// s 0.5 and v 0.25 put the target at x 100, y 75 before centring.
		float valCursorY = satValView.getMeasuredHeight() * (1.f - getValue());
		RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) targetView
				.getLayoutParams();
		parent.leftMargin = (int) (satCursorX + satValView.getLeft() - Math
				.floor(targetView.getMeasuredWidth() / 2) - container
				.getPaddingLeft());
		parent.topMargin = (int) (valCursorY + satValView.getTop() - Math
				.floor(targetView.getMeasuredHeight() / 2) - container
				.getPaddingTop());

		targetView.setLayoutParams(parent);
	}

@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			listener.onCancel(this);
			cancel();
			break;
		case R.id.btn_ok:
			// Color.WHITE is -1 as an int, the same value that means no color, so white is sent as
			// -2 instead.
			if (getColor() == Color.WHITE) {
				listener.onColorPicked(this, -2);
			} else {
				listener.onColorPicked(this, getColor());
			}
			cancel();
			break;
		case R.id.btn_nocolor:
			listener.onColorPicked(this, -1);
			cancel();
			break;
		}
	}
}
