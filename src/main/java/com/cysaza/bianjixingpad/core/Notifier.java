/*
 * Callback contract with two hooks: onComplete takes a Bundle, onError a string key and an int.
 */
package com.cysaza.bianjixingpad.core;

import android.os.Bundle;

public interface Notifier
{
	void onComplete(Bundle message);
	void onError(String key, int value);
}
