/*
 * Completes a Weibo-based login in the background. It first opens the server's Weibo OAuth
 * redirect with a GET, then posts the Weibo result bundle to the server's callback with redirects
 * turned off. Next it reads the authorization code from the Location header, exchanges it for a
 * token and loads the user's info onto the shared MoyoOAuthClient. doInBackground returns null on
 * success and a Failure otherwise. onPostExecute reports to the client's login listener and always
 * finishes the activity.
 */
package com.norvonex.moyosdk;

import android.os.AsyncTask;
import android.os.Bundle;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class MoyoAuthViaWeiboAuthAsyncTask extends AsyncTask<Bundle, Void, Failure> {
	private NativeLoginActivity mNativeLoginActivity;
	
	public MoyoAuthViaWeiboAuthAsyncTask(NativeLoginActivity nativeLoginActivity) {
		mNativeLoginActivity = nativeLoginActivity;
	}
	@Override
	protected void onPostExecute(Failure result) {
		
		// Success passes an empty MoyoData and keeps the listener, while failure clears it after
		// notifying it.
		if(result == null) {
			MoyoOAuthClient.getInstance().mLoginListener.onSuccess(new MoyoData());
		} else {
			MoyoOAuthClient.getInstance().mLoginListener.onFailure(result);
			MoyoOAuthClient.getInstance().mLoginListener = null;
		}

		mNativeLoginActivity.finish();
	}

	@Override
	protected Failure doInBackground(Bundle... params) {
		// The Weibo result bundle must be the first argument, and each of its keys becomes a form
		// field of the callback POST.
		Bundle weiboResult = params[0];
		try {
			// One client instance serves both requests, so cookies set by the first response are
			// sent with the second through DefaultHttpClient's default cookie store.
			HttpClient client = new DefaultHttpClient();
			
			String clientId = mNativeLoginActivity.getIntent().getStringExtra("moyo_app_id");
			
			String setOAuthInfoRequestUri = Constants.moyoBaseUrl + "auth/redirect/weibo?response_type=code&redirect_uri=%2Fauth%2Fsdkreturn&client_id=" + clientId;
			HttpGet httpGet = new HttpGet(setOAuthInfoRequestUri);
			HttpResponse setOAuthInfoResponse = client.execute(httpGet);
			
			//set oauth info ok
			if (setOAuthInfoResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String authorizationCodeRequestUri = Constants.moyoBaseUrl + "auth/weibo/client_callback";
				HttpPost httpPost = new HttpPost(authorizationCodeRequestUri);
				HttpParams noRedirectHttpUriRequestParams = new BasicHttpParams();
				// With redirects off, the 3xx response itself is returned, so its Location header,
				// which carries the code, can be read rather than followed.
				noRedirectHttpUriRequestParams.setParameter("http.protocol.handle-redirects", false);
				httpPost.setParams(noRedirectHttpUriRequestParams);
				List<BasicNameValuePair> paramsPairs = new ArrayList<BasicNameValuePair>();
				
				// "action" is sent as "join" ahead of the bundle's fields. getString yields null
				// for any key whose value is not a String.
				paramsPairs.add(new BasicNameValuePair("action", "join"));
				for (String key : weiboResult.keySet()) {
					paramsPairs.add(new BasicNameValuePair(key, weiboResult.getString(key)));
				}
				
			    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsPairs, "UTF-8");
			    httpPost.setEntity(entity);
			    HttpResponse codeResponse = client.execute(httpPost);
				Header h = codeResponse.getFirstHeader("Location");
				if(h == null) {
					return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "issueing code failed");
				}
				String location = h.getValue();
				// Example: Location "/auth/sdkreturn?code=abc" gives {code=abc}. A Location
				// without '?' or a pair without '=' throws and ends in the catch as
				// localCodeThrewException.
				String rawQueryString = location.split("\\?")[1];
				String[] queryStrings = rawQueryString.split("&");
				HashMap<String, String> query = new HashMap<String, String>();
				for (String queryString : queryStrings) {
					String key = queryString.split("=")[0];
					String value = queryString.split("=")[1];
					query.put(key, value);
				}
				if(query.containsKey("code")) {
					String code = query.get("code");
					MoyoOAuthClient moyoClient = MoyoOAuthClient.getInstance();
					// The token is saved and set on the client before the user info is fetched and
					// cached. A null user fails the login after the token has been saved.
					Token token = moyoClient.getAccessTokenFromAuthorizationCode(code);
					if(token != null) {
						token.saveTokenIntoExternalStorage(mNativeLoginActivity);
						moyoClient.mToken = token;
						moyoClient.setMyUser(moyoClient.getUserInfo());
						if (moyoClient.getMyUser() == null) {
							return new Failure(FailureType.failedToRetrieveData, "failed to get user info");
						} else {
							return null;
						}
					} else {
						return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "failed to get access token");
					}
				} else {
					return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "no code returned");
				}
				
				
			} else {
				return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "oauth info setting failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new Failure(FailureType.localCodeThrewException, "exception");
		}
	}	
}
