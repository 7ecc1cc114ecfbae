/*
 * Shows the server's login page in a full-screen WebView and hands the resulting authorization
 * code back to the caller as the activity result. onCreate builds the login URL from the base URL
 * and app id; MoyoWebViewClient watches each page load for the server's return URL, stores its
 * code or error in the fields and calls finish. finish turns those fields into RESULT_OK with a
 * "code" extra or RESULT_CANCELED with an "error" extra, so any exit, including one without the
 * redirect, reports something.
 */
package com.norvonex.moyosdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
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

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class MoyoLoginActivity extends Activity {

	private WebView mainWebView;
	
	/**
	 * Set once the return URL has been handled; onCloseWindow checks it so that a later close does
	 * not replace the error.
	 */
	private boolean done;
	
	private boolean mResult = false;
	private String mCode;
	/**
	 * Stays "unknown" when the activity is finished without a return redirect, for example by the
	 * back key, or when the redirect carries no error parameter.
	 */
	private String mError = "unknown";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MoyoConfig config = MoyoConfig.getInitConfig();
		int screenOrientation = (config.isLandscape()) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(screenOrientation);
		// Android requires this call before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RelativeLayout rlayout = new RelativeLayout(this);
		rlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rlayout.setGravity(Gravity.CENTER_VERTICAL);
		mainWebView = new WebView(this);
		mainWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rlayout.addView(mainWebView);
		setContentView(rlayout);
		
		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.getSettings().setUseWideViewPort(true);
		
		// The caller's "weibo" extra picks the Weibo join route instead of the plain login page.
		boolean isUsingWeibo = getIntent().getBooleanExtra("weibo", false);
		
		MoyoOAuthClient oauthClient = MoyoOAuthClient.getInstance();
		int clientId = oauthClient.getConfig().getAppId();
		
		String loginUrl = "";
		if (isUsingWeibo) {
			loginUrl = MoyoConstants.moyoBaseUrl + "auth/redirect/weibo?action=join&response_type=code&client_id=" + clientId + "&redirect_uri=" + "/auth/sdkreturn";
		} else {
			loginUrl = MoyoConstants.moyoBaseUrl + "auth/login?response_type=code&client_id=" + clientId + "&redirect_uri=" + "/auth/sdkreturn";
		}
		mainWebView.loadUrl(loginUrl);
		
		mainWebView.setWebViewClient(new MoyoWebViewClient());
		mainWebView.setWebChromeClient(new MoyoWebChromeClient());
	}
	
	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		if (mResult) {
			returnIntent.putExtra("code", mCode);
			this.setResult(Activity.RESULT_OK, returnIntent);
		} else {
			returnIntent.putExtra("error", mError);
			this.setResult(Activity.RESULT_CANCELED, returnIntent);
		}
		
		super.finish();
	}

	private class MoyoWebViewClient extends WebViewClient {
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error stops that page from loading instead of showing it.
			handler.cancel();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(MoyoClient.LOGGING_TAG, "webview loaded url: " + url);
			try {
				// onPageStarted runs for each navigation, including server redirects, so the
				// return URL is seen as it starts loading. Only the host and path are compared,
				// not the scheme or port.
				URL currUrl = new URL(url);
				// the server redirects here with the authorization code once login is done
				if (new URL(MoyoConstants.moyoBaseUrl).getHost().equals(currUrl.getHost())
						&& currUrl.getPath().equals("/auth/sdkreturn")) {
					
					String queryStr = currUrl.getQuery();
					
					HashMap<String, String> queryMap = new HashMap<String, String>(10);
					
					// Splits the query into a map at each pair's first "=". For example,
					// "code=abc%2B1&state=x" gives {code=abc+1, state=x}. A query that is null, or a
					// pair with no "=", throws. That exception is caught below, mError is set, and
					// the activity stays open.
					for(String query : queryStr.split("&")) {
						String k = query.split("=", 2)[0];
						String v = URLDecoder.decode(query.split("=", 2)[1], "UTF-8");
						queryMap.put(k, v);
					}
					
					// A redirect with no code parameter (such as error=access_denied) is a failed
					// login, returned with its error.
					String code = queryMap.get("code");
					
					// The result counts as success exactly when a code is present, even if an
					// error parameter is present too.
					mResult = (code != null);
					mCode = code;
					if (queryMap.get("error") != null) {
						mError = queryMap.get("error");
					}
					done = true;
					
					// The fields are set first because finish reads them to build the result
					// intent.
					finish();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				mError = "exception thrown";
			}
		}
	}

	private class MoyoWebChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			// The page can ask to close its window, but that alone does not finish this activity;
			// it only records the cancel reason used if it finishes later.
			if (!done) mError = "user canceled";
			super.onCloseWindow(window);
		}
	}
}
