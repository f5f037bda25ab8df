package com.cysaza.bianjixingpad.ui.views;

/**
 * Listener notified when a switch button changes state.
 */
public interface OnSwitchChangeListener {

	/**
	 * Notifies a change of the switch state.
	 * 
	 * @param switchButton
	 *            instance of this switch button.
	 * @param isChecked
	 *            the new checked state
	 */
	public void onSwitchChanged(SwitchButton switchButton, boolean isChecked);
}
