/*
 * Shows a full-screen WebView that runs the web flow linking a Weibo account to the logged-in Moyo
 * account, then hands the result to MoyoOAuthClient. The page is opened with the app id and the
 * current access token. When the WebView starts loading the sdkreturn path on the Moyo host, the
 * link counts as done and the activity finishes. finish calls bindDone with whatever result and
 * failure were recorded, so leaving early reports false together with either a recorded failure or
 * null.
 */
package com.norvonex.moyosdk;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.utils.L;

import java.net.URL;

public class MoyoWeiboLinkActivity extends Activity {
	
	private boolean mResult = false;
	private Failure mError = null;
	private WebView mainWebView;
	/**
	 * Set together with mResult only when the return path is reached, so onCloseWindow can tell a
	 * close after success from a cancel.
	 */
	private boolean done;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        RelativeLayout mainLayout = new RelativeLayout(this); 
        LayoutParams mainLayoutParams = new LayoutParams(
                                                    LayoutParams.FILL_PARENT, 
                                                    LayoutParams.FILL_PARENT); 
        mainLayout.setLayoutParams(mainLayoutParams); 
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        mainWebView = new WebView(this);
        mainWebView.setLayoutParams(new LayoutParams(
                                            LayoutParams.FILL_PARENT, 
                                            LayoutParams.FILL_PARENT));
        mainLayout.addView(mainWebView);
          
        setContentView(mainLayout);
        
        // Parsing and re-formatting puts only a valid integer into the URL. A missing or
        // non-numeric extra throws NumberFormatException inside onCreate.
        String clientId = Integer.toString(Integer.parseInt(getIntent().getStringExtra("client_id")));
		mainWebView.getSettings().setJavaScriptEnabled(true);
		// Reads mToken directly, so binding must start only after login.
		mainWebView.loadUrl(Constants.moyoBaseUrl+"auth/redirect/weibo?action=link&response_type=code&client_id="+clientId+"&redirect_uri=/auth/sdkreturn&moyoat="+MoyoOAuthClient.getInstance().mToken.getAccessToken());
        mainWebView.setWebViewClient(new MoyoWebViewClient());
        mainWebView.setWebChromeClient(new MoyoWebChromeClient());
        
        
	}
	
	@Override
	public void finish() {
		super.finish();
		MoyoOAuthClient.getInstance().bindDone(mResult, mError);
	}
	
	private class MoyoWebViewClient extends WebViewClient {
		
		/**
		 * Cancels the load on any certificate error, so the page stops with no result recorded.
		 */
		@Override
		public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
	        handler.cancel();
	    }
		
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.d("webview loaded url: "+url);
            try {
            	URL receivedUrl = new URL(url);
            	URL moyoBaseUrl = new URL(Constants.moyoBaseUrl);
            	if (moyoBaseUrl.getHost().equals(receivedUrl.getHost())){
            		if (receivedUrl.getPath().equals("/auth/sdkreturn")){
            			mResult = true;
            			done = true;
        				finish();
            		}
            	} 
            } catch (Exception e) {
            	e.printStackTrace();
            	mError = new Failure(FailureType.localCodeThrewException, "exception thrown");
            }
        }
               
	}
	

	private class MoyoWebChromeClient extends WebChromeClient {
		@Override
	    public void onCloseWindow(WebView window) {
			if (!done) {
				mError = new Failure(FailureType.userCanceled, "user canceled");
			}
	        super.onCloseWindow(window);
	    }
	}
}
