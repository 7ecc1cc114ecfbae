/*
 * Fetches Moyo user data off the main thread and hands it to a listener on the UI thread.
 * doInBackground asks the shared MoyoOAuthClient for the data, and onPostExecute reports a
 * non-null result as success and a null result as a failedToRetrieveData failure.
 */
package com.norvonex.moyosdk;

import android.os.AsyncTask;
import android.util.Log;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;

class GetUserInfoAsyncTask extends AsyncTask<Long, Void, MoyoUserData> {
	MoyoListener<MoyoUserData> mListener;

	
	public GetUserInfoAsyncTask(MoyoListener<MoyoUserData> listener) {
		mListener = listener;
	}
	
	@Override
	protected void onPostExecute(MoyoUserData result) {
		if (result != null) {
			mListener.onSuccess(result);
		} else {
			mListener.onFailure(new Failure(FailureType.failedToRetrieveData, "whut?"));
		}
	}

	@Override
	protected MoyoUserData doInBackground(Long... params) {

		MoyoUserData result = null;
		// The argument count picks the call. No Long means the client's no-argument getUserInfo,
		// and one Long is passed on to getUserInfo(long). Two or more only log, leaving null,
		// which onPostExecute turns into a failure.
		if (params.length == 0) {
			result = MoyoOAuthClient.getInstance().getUserInfo();
		} else if (params.length == 1){
			result = MoyoOAuthClient.getInstance().getUserInfo(params[0]);
		} else {
			Log.d("moyosdk common", "get userinfo async task invalid number of param");
		}
			
		return result;
	}
}
