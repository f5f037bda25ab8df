package com.cysaza.bianjixingpad.ui.wheel;

/**
 * Told each time the current item of a wheel changes, also while the wheel is being scrolled.
 */
public interface WheelChangeListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
