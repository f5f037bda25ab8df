package com.cysaza.bianjixingpad.ui.views;

import com.cysaza.bianjixingpad.ui.wheel.AbstractWheel;
import com.cysaza.bianjixingpad.ui.wheel.WheelScrollListener;

/**
 * It implements the WheelScrollListener interface for the wheel which is showed in the screen 
 *
 */
class RollingScrollListener implements WheelScrollListener {
	final MyRolling rolling;
	
	RollingScrollListener(MyRolling rolling) {
		this.rolling = rolling;
	}
	
	/**
	 * Responds to the callback of the wheel's scroll start event, which is
	 * triggered when the scrolling start.
	 */
    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
        // This flag stops RollingValueListener from updating the second wheel mid-scroll.
        rolling.scrolling = true;
    }

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {
        rolling.scrolling = false;
        // The second wheel is refreshed once from the first wheel's final item, covering the
        // updates skipped while scrolling.
        rolling.setupWheel(rolling.wheels[1], rolling.items, rolling.wheels[0].getCurrentItem());
    }

}
