// Stand-in for the Tencent Open SDK (QQ) callback interface com.tencent.tauth.IUiListener, which
// cannot be had here. Only the members the app calls; onComplete takes a JSONObject as in the
// older SDK the app was built against.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
