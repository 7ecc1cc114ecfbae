/*
 * Exchanges a stored refresh token for a new access token and refresh token on a background
 * thread, then reports to a listener on the UI thread. doInBackground posts the app id and the
 * token and returns the raw response body, or null when the status is not 200 or an IOException
 * occurs. onPostExecute lets P360Callback.minimumCheck screen that result first. It then parses
 * the JSON and writes both new tokens into the shared MoyoClientP360 singleton before signalling
 * success. Callers must pass the refresh token as the first execute argument.
 */
package com.norvonex.moyosdkp360;

import android.os.AsyncTask;

import com.norvonex.moyosdk.MoyoConfig;
import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.IOUtils;
import com.norvonex.utils.L;
import com.norvonex.utils.Requests;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class RefreshTokenAsyncTask extends AsyncTask<String, Void, String> {
	
	MoyoListener<MoyoData> mListener;

	public RefreshTokenAsyncTask(MoyoListener<MoyoData> listener) {		
		mListener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		// Only the first argument is read; calling execute() with no arguments throws here on the
		// worker thread.
		String refreshToken = params[0];		

		String result = null;

		HashMap<String, String> map = new HashMap<String, String>();
		
		MoyoClientP360 client = MoyoClientP360.getInstance();
		MoyoConfig config = client.getConfig();
		
		map.put("client_id", Integer.toString(config.moyoAppId));
		map.put("refresh_token", refreshToken);
		
		if (config.isDebug) {
			L.d("360 GetAccessTokenAsyncTask " + config.moyoAppId );
		}
		
		try {
			HttpResponse httpResponse = Requests.post(ConstantsP360.refreshTokenRequestUrl, map);
			// Any status other than 200 leaves result null, and minimumCheck sees that null in
			// onPostExecute.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				result = IOUtils.inputStreamToString(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		L.d(result);
		
		// When minimumCheck returns true, the tokens stay unchanged and this method makes no
		// listener call.
		if (P360Callback.minimumCheck(result, mListener)) {
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String access_token = jsonObject.getString("access_token");
			String refresh_token = jsonObject.getString("refresh_token");
			
			MoyoClientP360 client = MoyoClientP360.getInstance();
			client.setAccessToken(access_token);
			client.setRefreshToken(refresh_token);						
			
			// Both tokens are stored before the listener hears of success, so the listener can
			// rely on the client holding the new pair.
			mListener.onSuccess( new MoyoData() );
		} catch (Exception e) {
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			// A JSONException with the message "No value for access_token" becomes "class
			// org.json.JSONException No value for access_token"; an exception with no message
			// gives just the class text.
			String errMsg = e.getClass().toString()  + (e.getMessage() != null ? " " + e.getMessage() : "");
			mListener.onFailure(new Failure(FailureType.localCodeThrewException, errMsg));
		}
	}
}
