/*
 * Callback pair: onProgress reports an int progress, and onResult delivers a result Bundle.
 */
package com.cysaza.bianjixingpad.core;

import android.os.Bundle;

public interface ResultListener {
	void onProgress(int progress);

	void onResult(Bundle param);
}
