/*
 * Callback that a SimpleSpinner invokes with the index of the chosen item.
 */
package com.cysaza.bianjixingpad.ui.views;

public interface SpinnerListener {
	public void onItemSelected(SimpleSpinner spinner, int selectedIndex);
}
