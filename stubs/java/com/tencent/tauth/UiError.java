// Stand-in for the Tencent Open SDK (QQ) class com.tencent.tauth.UiError, which cannot be had
// here. Its fields keep the SDK's obfuscated names: a = errorCode, b = errorMessage,
// c = errorDetail.
package com.tencent.tauth;

public class UiError {
	public int a;
	public String b;
	public String c;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		a = errorCode;
		b = errorMessage;
		c = errorDetail;
	}

	@Override
	public String toString() {
		return "errorCode: " + a + ", errorMsg: " + b + ", errorDetail: " + c;
	}
}
