/*
 * Shows the Moyo login page in a full-screen WebView and returns the outcome to the caller as the
 * activity result. The page client checks every page start for the server's /auth/sdkreturn URL,
 * records the code or error from its query and finishes. The chrome client records a cancel if the
 * page closes its window before that return. The overridden finish turns the recorded fields into
 * RESULT_OK with "code" or RESULT_CANCELED with "error".
 */
package com.norvonex.moyosdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norvonex.utils.L;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class MoyoLoginActivity extends Activity {

	/**
	 * mResult picks which result finish sends, and mError holds the reason sent on failure,
	 * "unknown" unless a later step sets it.
	 */
	private String mCode;
	private String mError;
	private boolean mResult;
	private WebView mainWebView;
	/**
	 * Set once the return URL has been handled, so a later window close cannot overwrite the error
	 * with "user canceled".
	 */
	private boolean done;
	
	public MoyoLoginActivity() {
		mResult = false;
		mError = "unknown";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER_VERTICAL);
			
		mainWebView = new WebView(this);
		mainWebView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.addView(mainWebView);

		setContentView(layout);
		
		// The "client_id" extra must be a numeric string, because parseInt throws on a missing or
		// non-numeric value.
		int clientId = Integer.parseInt(getIntent().getStringExtra("client_id"));
		mainWebView.getSettings().setJavaScriptEnabled(true);
	
		// The "weibo" extra must be present, because calling equals on a null extra throws. Only
		// the exact text "true" loads the Weibo entry page.
		if (getIntent().getStringExtra("weibo").equals("true")) {
			mainWebView.loadUrl(Constants.moyoBaseUrl + "auth/redirect/weibo?action=join&response_type=code"  + "&client_id=" + Integer.toString(clientId) + "&redirect_uri=" + "/auth/sdkreturn");
		} else {
			mainWebView.loadUrl(Constants.moyoBaseUrl + "auth/login?response_type=code"  + "&client_id=" + Integer.toString(clientId) + "&redirect_uri=" + "/auth/sdkreturn");
		}
		mainWebView.setWebViewClient(new MoyoWebViewClient());
		mainWebView.setWebChromeClient(new MoyoWebChromeClient());
	}
	
	private class MoyoWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load, so a page with a certificate problem is never shown.
			handler.cancel();
		}        
        
        @Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			
			L.d("webview loaded url: " + url);
			
			try {
				URL currentUrl = new URL(url);
				URL moyoBaseUrl = new URL(Constants.moyoBaseUrl);
				// The flow ends only on the same host as moyoBaseUrl with the exact path
				// /auth/sdkreturn. Example: query "code=a%3Db&error=x" gives code "a=b", because
				// the limit of 2 keeps later '=' signs and the value is decoded. A pair without
				// '=' throws into the catch, which leaves the activity open.
				if(moyoBaseUrl.getHost().equals(currentUrl.getHost())
						&& currentUrl.getPath().equals("/auth/sdkreturn")) {
					String rawQueryString = currentUrl.getQuery();
					HashMap<String, String> query = new HashMap<String, String>(10);
					String[] pairs = rawQueryString.split("&");
					for (String pair : pairs) {
						String[] split = pair.split("=", 2);
						String key = split[0];
						String value = URLDecoder.decode(split[1], "UTF-8");
						query.put(key, value);
					}
					String code = query.get("code");
					// A return without a code (such as error=access_denied) is a failed login.
					mResult = (code != null);
					mCode = code;
					if (query.get("error") != null) {
						mError = query.get("error");
					}
					done = true;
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
			if(!done) {
				mError = "user canceled";
			}
			
			super.onCloseWindow(window);
		}
    }

	@Override
	public void finish() {
		
		// finish also runs when the user leaves by other means, such as the back key. In that case
		// mResult is still false and RESULT_CANCELED carries "unknown" unless a reason was
		// recorded.
		Intent data = new Intent();
		if(mResult) {
			data.putExtra("code", mCode);
			setResult(RESULT_OK, data);
		} else {
			data.putExtra("error", mError);
			setResult(RESULT_CANCELED, data);
		}
		
		super.finish();
	}

}
