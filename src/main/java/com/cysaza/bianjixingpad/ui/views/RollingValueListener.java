package com.cysaza.bianjixingpad.ui.views;

import com.cysaza.bianjixingpad.ui.wheel.AbstractWheel;
import com.cysaza.bianjixingpad.ui.wheel.WheelChangeListener;

/**
 * The RollingValueListener implements the WheelChangeListener interface for the wheel.
 *
 */
class RollingValueListener implements WheelChangeListener {
	final MyRolling rolling;
	RollingValueListener(MyRolling rolling) {
		this.rolling = rolling;
	}
	
	/**
	 * Responds to the callback of the wheel's content change event, which is
	 * triggered when the content of the wheel change.
	 */
    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        // Changes are skipped while scrolling; RollingScrollListener refreshes wheel 1 when
        // scrolling ends.
        if (!rolling.scrolling) {
            rolling.setupWheel(rolling.wheels[1], rolling.items, newValue);
        }
    }
}
