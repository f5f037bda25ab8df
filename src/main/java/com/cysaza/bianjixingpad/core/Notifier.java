package com.cysaza.bianjixingpad.core;

import android.os.Bundle;

public interface Notifier
{
	/**
	 * Receivers get either a whole Bundle or a single keyed int.
	 */
	void onNotify(Bundle message);
	void onNotify(String key, int value);
}
