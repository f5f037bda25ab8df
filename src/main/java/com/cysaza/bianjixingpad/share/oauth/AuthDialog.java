/*
 * Shows the login page in a WebView and reports one result per dialog. onCreate loads url, and the
 * AuthWebViewClient watches each navigation, page start and load error for an address that begins
 * with redirectUrl. handleRedirect and handleError share the finished flag, so whichever callback
 * sees the end first reports it and closes the dialog.
 */
package com.cysaza.bianjixingpad.share.oauth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a service's OAuth authorize page in a WebView. When the page redirects to redirectUrl,
 * the redirect's query and fragment parameters (code, openid, state, ...) go to
 * listener.onComplete, or to onError when they carry an "error"; a page that fails to load goes
 * to onError. The dialog then closes. Closing it by hand reports nothing.
 */
public class AuthDialog extends Dialog {

	private final String url;
	private final String redirectUrl;
	private final AuthListener listener;
	private WebView webView;
	/**
	 * The same redirect can reach shouldOverrideUrlLoading, onPageStarted and onReceivedError in
	 * turn. After the first report, later calls return without doing anything.
	 */
	private boolean finished = false;

	public AuthDialog(Context context, String url, String redirectUrl, AuthListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.url = url;
		this.redirectUrl = redirectUrl;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	/**
	 * This is a prefix match, so for redirectUrl R, "R?code=1#state=2" counts as a redirect. A
	 * null or empty redirectUrl matches nothing, which lets every page load normally.
	 */
	private boolean isRedirect(String pageUrl) {
		return pageUrl != null && redirectUrl != null && redirectUrl.length() > 0
				&& pageUrl.startsWith(redirectUrl);
	}

	private void handleRedirect(String pageUrl) {
		if (finished) {
			return;
		}
		finished = true;
		Uri uri = Uri.parse(pageUrl);
		Bundle values = OAuthUtil.decodeUrl(uri.getEncodedQuery());
		// Fragment values are added after the query values, so a key found in both keeps the
		// fragment's value.
		values.putAll(OAuthUtil.decodeUrl(uri.getEncodedFragment()));
		// The dialog is dismissed before the listener runs, so a callback that opens new UI does
		// not find this WebView still showing.
		dismiss();
		String error = values.getString("error");
		if (error != null) {
			listener.onError(new RequestError(values.getString("error_description", error), 0, pageUrl));
		} else {
			listener.onComplete(values);
		}
	}

	private void handleError(String description, int errorCode, String failingUrl) {
		if (finished) {
			return;
		}
		finished = true;
		dismiss();
		listener.onError(new RequestError(description, errorCode, failingUrl));
	}

	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
			if (isRedirect(pageUrl)) {
				handleRedirect(pageUrl);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
			if (isRedirect(pageUrl)) {
				// This stops the page at redirectUrl from loading. Only its address is needed.
				view.stopLoading();
				handleRedirect(pageUrl);
				return;
			}
			super.onPageStarted(view, pageUrl, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A redirect address that fails to load still carries the code or the error in its
			// parameters, so it is decoded rather than reported as a load failure.
			if (isRedirect(failingUrl)) {
				handleRedirect(failingUrl);
			} else {
				handleError(description, errorCode, failingUrl);
			}
		}
	}
}
