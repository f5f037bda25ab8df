/*
 * Animates a SwitchButton's thumb through messages. Message 0 picks a direction; 10 and 11 set
 * scrollOffset to +13 or -13, redraw and repost themselves; and 1 stops the animation, unlocks the
 * button and notifies the new checked state.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class SwitchHandler extends Handler {

	final SwitchButton button;

	SwitchHandler(SwitchButton button) {
		this.button = button;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			button.locked = true;

			int left = button.thumbRect.left; // thumbbutton position
			// A checked switch slides with 11 only when dragged with a positive offset and the
			// thumb is left of 80 px. An unchecked one slides with 10 only when dragged negative
			// past switchWidth - thumbWidth - 80, which is 60 for widths 200 and 60.
			if (button.checked) {
				if (button.scrollOffset > 0) {
					if (left < 80) {
						this.sendEmptyMessage(11);
					} else {
						this.sendEmptyMessage(10);
					}
				} else {
					this.sendEmptyMessage(10);
				}
			} else {
				int critical = button.switchWidth - button.thumbWidth - 80;
				if (button.scrollOffset < 0) {
					if (left > critical) {
						this.sendEmptyMessage(10);
					} else {
						this.sendEmptyMessage(11);
					}
				} else {
					this.sendEmptyMessage(11);
				}
			}
		}
			break;
		case 1: {
			button.locked = false;
			button.scrollOffset = 0;
			button.invalidate();

			// Removing both pending direction messages ends their self-repeating loop; locked
			// stays true until this point.
			this.removeMessages(11);
			this.removeMessages(10);
			button.notifyChecked();
		}
			break;
		case 10: {
			button.scrollOffset = 13;
			button.invalidate();
			this.sendEmptyMessage(10);
		}
			break;
		case 11: {
			button.scrollOffset = -13;
			button.invalidate();
			this.sendEmptyMessage(11);
		}
			break;

		}
	}
}
