package com.norvonex.moyosdkp360;

import android.os.AsyncTask;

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

public class GetMyInfoAsyncTask extends AsyncTask<String, Void, String>{
	String accessToken = null;
	MoyoListener<MoyoData> mListener;
	// Retries made so far; an empty answer is retried at most three times.
	int retryCnt = 0;
	
	public GetMyInfoAsyncTask(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}
	
	@Override
	protected String doInBackground(String... args) {
		// Stays null on a non-200 status, which is logged, or on an IOException.
		String result = null;
		String requestUrl = ConstantsP360.userMeRequestUrl;
		
		// Kept in a field so a retry can resend the same token.
		accessToken = args[0];
		// A retry waits a second first, off the UI thread.
		if (retryCnt > 0) {
			try {Thread.sleep(1 * 1000);} catch (InterruptedException ignore) {}
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_token", accessToken);
		
		try {
			HttpResponse response = Requests.get(requestUrl, parameters);
			
			int status_code = response.getStatusLine().getStatusCode();
			if ( status_code == HttpStatus.SC_OK){
				InputStream is = response.getEntity().getContent();
				result = IOUtils.inputStreamToString(is);
			}
			else{
				L.d("status code not 200 ! " + Integer.toString(status_code));
			}
			
		} catch (IOException e) {
			L.d("ERROR" + "access_token request failed");
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		L.d("GetMyInfoAsyncTask " + result);
		

		
		//always in some UI thread.
		if((result == null || result.length() == 0) && retryCnt < 3){
			// On an empty answer, a new task repeats the request with the same token after a
			// one-second pause, up to three times. A new task is needed because an AsyncTask
			// instance runs only once.
			L.d("ERROR360 GetMyInfoAsyncTask " + "failed, retry !");
			
			GetMyInfoAsyncTask retry = new GetMyInfoAsyncTask(mListener);
			retry.retryCnt = retryCnt + 1;
			retry.execute(accessToken);
			
			return;
		}
		// After the last retry, minimumCheck reports the empty answer as the failure.
		if(P360Callback.minimumCheck(result, mListener)){
			return;
		}
			
		try {
			JSONObject jsonObject = new JSONObject(result);			
			
			MoyoUserDataP360 user = MoyoUserDataP360.fromJsonObject(
					jsonObject,
					MoyoUserDataP360.UserP360DataType.DATA_TYPE_MY_DATA
			);

			// The user is stored on the client before success is signalled, so it is in place when
			// the listener runs. The success payload itself is an empty MoyoData.
			MoyoClientP360.getInstance().setMyData(user);
			L.d("user parse success : " + mListener.toString()
					+ " user : " + user.nickname);
			
			
			mListener.onSuccess(new MoyoData());
			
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
