/*
 * Receives the result of the background picker opened by BackColorClickListener. It reaches the
 * dialog through that listener's target. A cancel changes nothing.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

class BackColorPickListener implements ColorPickerListener {
	final BackColorClickListener target;

	BackColorPickListener(BackColorClickListener backcolorclicklistener) {
		super();
		target = backcolorclicklistener;
	}

	@Override
	public void onCancel(ColorPickerDialog dialog) {
	}

	@Override
	public void onColorPicked(ColorPickerDialog dialog, int color) {
		// The field is stored first and the swatch is then repainted from that field, so the
		// button and backcolor agree.
		target.target.backcolor = color;
		target.target.backcolorButton.setColor(target.target.backcolor);
	}
}
