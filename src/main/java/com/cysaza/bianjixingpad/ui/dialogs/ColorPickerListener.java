package com.cysaza.bianjixingpad.ui.dialogs;

/**
 * onCancel is called by the cancel button and also by the complete button. onColorPicked is called
 * only for OK and no color.
 */
public interface ColorPickerListener {
	/**
	 * Called when the user closes the color picker dialog with the OK button
	 * pressed.
	 * 
	 * @param dialog
	 *            The color picker dialog.
	 * @param color
	 *            The selected color, -1 for no color, -2 for white.
	 */
	public void onColorPicked(ColorPickerDialog dialog, int color);

	/**
	 * Called when the user cancels the color picker dialog with the cancel button
	 * pressed.
	 * 
	 * @param dialog
	 *            The cancelled color picker dialog.
	 */
	public void onCancel(ColorPickerDialog dialog);
}
