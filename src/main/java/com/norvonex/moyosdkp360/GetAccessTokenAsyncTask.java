package com.norvonex.moyosdkp360;

import android.content.Intent;
import android.os.AsyncTask;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.IOUtils;
import com.norvonex.utils.L;
import com.norvonex.utils.Requests;
import com.qihoo.gamecenter.sdk.buildin.Matrix;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class GetAccessTokenAsyncTask extends AsyncTask<String, Void, String>{
	String code = null;
	String access_token = null;
	MoyoListener<MoyoData> mListener;
	// Retries made so far; an empty answer is retried at most three times.
	int retryCnt = 0;
	
	/**
	 * Exchanges the login code for an access token.
	 * @param listener
	 */
	public GetAccessTokenAsyncTask(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}
	
	@Override
	protected String doInBackground(String... args) {
		// args[0] is the login code. It is kept in a field so onPostExecute can resend it on a
		// retry.
		code = args[0];
		// A retry waits a second first, off the UI thread.
		if (retryCnt > 0) {
			try {Thread.sleep(1 * 1000);} catch (InterruptedException ignore) {}
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", Integer.toString(MoyoClientP360.getInstance()
				.getConfig().moyoAppId));
		params.put("code", code);
		
		L.d("GetAccessTokenAsyncTask " + 
				MoyoClientP360.getInstance().getConfig().moyoAppId);
		// Stays null on a non-200 status or an IOException; onPostExecute then retries, and after
		// the last retry leaves the outcome to minimumCheck.
		String result = null;
		
		try {
			HttpResponse response = Requests.post(ConstantsP360.accessTokenRequestUrl, params);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				InputStream is = response.getEntity().getContent();
				result = IOUtils.inputStreamToString(is);
			}
				
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		L.d("GetAccessTokenPostResult " + result);
		
		if((result == null || result.length() == 0) && retryCnt < 3){
			// On an empty answer, the same code is resent after a one-second pause, up to three
			// times. A new task is created because an AsyncTask instance can execute only once.
			L.d("ERROR360 " + "GetAccessTokenPostResult failed, retry !");
			
			GetAccessTokenAsyncTask retry = new GetAccessTokenAsyncTask(mListener);
			retry.retryCnt = retryCnt + 1;
			retry.execute(code);
			
			return;
		}
		// After the last retry, minimumCheck reports the empty answer as the failure.
		if(P360Callback.minimumCheck(result, mListener)){
			return;
		}
			
		try {
			JSONObject token = new JSONObject(result);
			// Both tokens are read before either is stored, so a missing key leaves the client's
			// tokens untouched and ends in a local-exception failure.
			String accessToken = token.getString("access_token");
			String refreshToken = token.getString("refresh_token");
			
			MoyoClientP360 client = MoyoClientP360.getInstance();
			client.setAccessToken(accessToken);
			client.setRefreshToken(refreshToken);

			// P360Utility.mLoginContext and mLoginLandScape must already be set when the token
			// arrives.
			Intent intent = P360Utility.getAddFriendIntent(P360Utility.mLoginContext, P360Utility.mLoginLandScape);
			Matrix.execute(P360Utility.mLoginContext, intent,
					new IDispatcherCallback() {
						
						@Override
						public void onFinished(String data) {
							// The profile fetch, and with it the listener's success, waits until
							// the add-friend dispatch reports back, whatever data it returns.
							L.d("Start GetMyInfoAsyncTask");
							new GetMyInfoAsyncTask(mListener).execute(accessToken);
							if( data != null ){
								L.d("AddFriendIntent callback" + data);
							}
						}
					}
			);
			
		} catch (Exception e) {
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			
			String errorMessage = 
					e.getClass().toString() + (e.getMessage() == null? "" : (" " + e.getMessage()));
			Failure failureInfo = new Failure(FailureType.localCodeThrewException, errorMessage);
			
			mListener.onFailure(failureInfo);
		}
	}


}
