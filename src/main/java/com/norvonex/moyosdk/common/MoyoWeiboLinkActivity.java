/*
 * Shows a full-screen WebView that loads the Weibo link page from the Moyo server with the
 * signed-in user's Authorization header, and reports the result to MoyoOAuthClient when the
 * activity finishes. The WebView client loads every navigation itself, so pages on the Moyo host
 * keep the header. It also watches page starts for the /auth/sdkreturn path that marks success.
 * The done flag and mFailure are shared between the client callbacks and finish(), which turns
 * their state into the one value handed to sinaWeiboBindCallback.
 */
package com.norvonex.moyosdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class MoyoWeiboLinkActivity extends Activity {

	private WebView mainWebView;

	/**
	 * Set only when the page reaches /auth/sdkreturn. Any other way of ending the activity counts
	 * as a user cancel, unless a failure is already recorded.
	 */
	private boolean done = false;
	/**
	 * Failure passed to the bind callback; it stays null on success and is set by a malformed page
	 * URL or, in finish(), by a cancel.
	 */
	private Failure mFailure = null;
	/**
	 * Holds the Authorization header and is reused by the WebView client for every load on the
	 * Moyo host, so it must be filled before any navigation happens.
	 */
	HashMap<String, String> extraHeaders;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MoyoConfig config = MoyoConfig.getInitConfig();
		if (config.isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// layout of whole window
		RelativeLayout mainView = new RelativeLayout(this);
		mainView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mainView.setGravity(Gravity.CENTER_VERTICAL);

		// layout of webview
		mainWebView = new WebView(this);
		mainWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mainView.addView(mainWebView);
		setContentView(mainView);

		String url = MoyoConstants.moyoBaseUrl + "api/weibo_link";

		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.getSettings().setUseWideViewPort(true);

		extraHeaders = new HashMap<String, String>();

		MoyoOAuthClient client = MoyoOAuthClient.getInstance();
		Token token = client.getToken();
		// The header value is the token type and the access token joined by a space, built by
		// Token.getAuthorization.
		String authorization = token.getAuthorization();

		extraHeaders.put("Authorization", authorization);
		mainWebView.loadUrl(url, extraHeaders);

		mainWebView.setWebViewClient(new MoyoWebViewClient());
		mainWebView.setWebChromeClient(new MoyoWebChromeClient());

	}

	public void finish() {

		// A back press, or any finish that neither reached /auth/sdkreturn nor recorded a failure
		// earlier, counts as a user cancel; after success mFailure stays null, so the callback
		// receives null.
		if (!done && mFailure == null) {
			mFailure = new Failure(FailureType.USER_CANCELLED, "user canceled");
		}
		
		// report the weibo link result to the client
		MoyoOAuthClient client = MoyoOAuthClient.getInstance();
		client.sinaWeiboBindCallback(mFailure);
		
		super.finish();
	}

	private class MoyoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isMoyoHost(url)) {
				view.loadUrl(url, extraHeaders);
			} else {
				view.loadUrl(url);
			}
			// Returning true stops the WebView from loading the URL on its own; loading it above
			// instead sends the Authorization header only to the Moyo host, while other hosts get
			// a plain load.
			return true;
		}

		private boolean isMoyoHost(String url) {
			try {
				URL target = new URL(url);
				URL moyoBaseUrl = new URL(MoyoConstants.moyoBaseUrl);
				// Hosts are compared ignoring case; a URL that cannot be parsed, including one
				// with a scheme java.net.URL does not know, counts as not Moyo.
				return moyoBaseUrl.getHost().equalsIgnoreCase(target.getHost());
			} catch (MalformedURLException e) {
				return false;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling aborts the load on any certificate error, so such a page never shows; no
			// failure is recorded here.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(MoyoClient.LOGGING_TAG, "webview loaded url: " + url);

			try {
				URL currentUrl = new URL(url);
				URL moyoBaseUrl = new URL(MoyoConstants.moyoBaseUrl);

				// This host check is case-sensitive, unlike isMoyoHost.
				if (moyoBaseUrl.getHost().equals(currentUrl.getHost())
						&& currentUrl.getPath().equals("/auth/sdkreturn")) {
					done = true;
					finish();
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
						&& moyoBaseUrl.getHost().equals(currentUrl.getHost())) {
					// Checking for ret=true first keeps the reload from repeating, since the
					// reloaded URL already contains it; for example …/x?a=1 becomes
					// …/x?a=1&ret=true, and …/x becomes …/x?ret=true.
					if (!url.contains("ret=true")) {
						String appended;
						if(url.contains("?")){
							appended = "&ret=true";
						}else{
							appended = "?ret=true";
						}

						view.loadUrl(url + appended, extraHeaders);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Setting mFailure before finish() makes the flow end as a native exception rather
				// than a cancel, because finish() fills in a cancel only when mFailure is null.
				mFailure = new Failure(FailureType.NATIVE_EXCEPTION,
						"malformed url exception thrown while browsing web");
				finish();
			}
		}
	}

	private class MoyoWebChromeClient extends WebChromeClient {
	}
}
