package com.cysaza.bianjixingpad.ui.wheel;

/**
 * Told when a wheel starts scrolling (drag or fling) and when it has come to rest on an item.
 */
public interface WheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
