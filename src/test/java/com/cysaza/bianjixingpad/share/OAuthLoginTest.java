/*
 * Checks the OAuth login of TencentShare and SinaShare without any server. login shows a dialog
 * whose WebView loads the authorize URL, and its WebViewClient intercepts only URLs under the
 * redirect URI. The token callbacks are then called directly with the replies a server would send.
 * Recorder keeps the last values or error, so both kinds of failure are read through
 * error.getMessage().
 */
package com.cysaza.bianjixingpad.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysaza.bianjixingpad.share.oauth.AuthListener;
import com.cysaza.bianjixingpad.share.oauth.RequestError;
import com.cysaza.bianjixingpad.share.oauth.RequestException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Login of the OAuth sites: the authorize page's redirect, the token reply, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAuthLoginTest {

	/**
	 * Records synchronously: the callbacks here are called on the test thread, so nothing has to
	 * wait.
	 */
	static class Recorder implements AuthListener {
		Bundle values;
		RequestError error;

		public void onComplete(Bundle v) { values = v; }
		public void onError(RequestError e) { error = e; }
		/**
		 * The exception becomes a RequestError with code 0 and empty text, so tests compare only
		 * the message.
		 */
		public void onException(RequestException e) { error = new RequestError(e.getMessage(), 0, ""); }
	}

	static WebView findWebView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	static WebView shownLoginPage() {
		return findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void redirectWithCodeStartsTheTokenExchangeAndATokenReplyLogsIn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TencentShare tencent = new TencentShare("id", "secret", "http://app.example/cb");
		Recorder listener = new Recorder();
		tencent.login(activity, listener);
		WebView page = shownLoginPage();
		assertEquals("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=id&response_type=code"
				+ "&redirect_uri=http%3A%2F%2Fapp.example%2Fcb", shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A URL outside the redirect URI returns false, which leaves loading to the WebView and
		// keeps the dialog open.
		assertFalse(client.shouldOverrideUrlLoading(page, "https://open.t.qq.com/login"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the redirect carries the code and openid; the dialog closes and the code goes to the token request
		assertTrue(client.shouldOverrideUrlLoading(page, "http://app.example/cb?code=C1&openid=OID"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Tencent answers as a URL form; the redirect's openid is attached to the token
		new TencentTokenCallback(tencent, "OID").onSuccess("access_token=T1&expires_in=3600&refresh_token=R");
		assertTrue(tencent.isAuthorized());
		assertEquals("T1", listener.values.getString("access_token"));
		assertEquals("OID", tencent.getOpenId());
		assertTrue(tencent.getTokenExpire() > System.currentTimeMillis());

		// a saved token that has run out does not count; logout drops the token
		tencent.setToken("T1", "OID", System.currentTimeMillis() - 1000);
		assertFalse(tencent.isAuthorized());
		// A valid token is set first so that the false after clearToken comes from the clearing,
		// not from an expired token.
		tencent.setToken("T1", "OID", System.currentTimeMillis() + 60000);
		tencent.clearToken();
		assertFalse(tencent.isAuthorized());
	}

	@Test
	public void deniedLoginAndRejectedCodeAreReportedAsErrors() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SinaShare sina = new SinaShare("id", "secret", "http://app.example/cb");
		Recorder listener = new Recorder();
		sina.login(activity, listener);
		WebView page = shownLoginPage();
		// On an error redirect the error_description is URL-decoded ("user%20denied" to "user
		// denied") and reported as an error; no values are delivered.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://app.example/cb?error=access_denied&error_description=user%20denied");
		assertNull(listener.values);
		assertEquals("user denied", listener.error.getMessage());

		// A failed token request surfaces through the listener with its message; Sina gets null
		// where Tencent gets an openid.
		new SinaTokenCallback(sina, null).onError(new RequestException("invalid_grant", 400));
		assertEquals("invalid_grant", listener.error.getMessage());
		// A JSON reply carrying an error field leaves the client unauthorized.
		new SinaTokenCallback(sina, null).onSuccess("{\"error\":\"expired\"}");
		assertFalse(sina.isAuthorized());
	}
}
