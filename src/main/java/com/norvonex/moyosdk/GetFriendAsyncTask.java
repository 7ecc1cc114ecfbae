/*
 * Hands the friend list to the listener on the UI thread, or a failedToRetrieveData failure when
 * the lookup gives null. The lookup runs on a background thread and is chosen by how many
 * arguments execute gets.
 */
package com.norvonex.moyosdk;

import android.os.AsyncTask;
import android.util.Log;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoGetFriendResult;

/**
 * Runs MoyoOAuthClient.getFriend off the UI thread: no parameter, (count) or (cursor, count).
 */
class GetFriendAsyncTask extends AsyncTask<Integer, Void, MoyoGetFriendResult> {
	MoyoListener<MoyoGetFriendResult> mListener;

	public GetFriendAsyncTask(MoyoListener<MoyoGetFriendResult> listener) {
		mListener = listener;
	}
	
	@Override
	protected void onPostExecute(MoyoGetFriendResult result) {
		// A null result becomes one generic failure, whether the server call gave null or the
		// argument count was wrong.
		if (result != null) {
			mListener.onSuccess(result);
		} else {
			mListener.onFailure(new Failure(FailureType.failedToRetrieveData, "failed to get friends"));
		}
	}

	/**
	 * AbstractMoyoClient's friend calls replace this method in anonymous subclasses and keep
	 * onPostExecute's reporting.
	 */
	@Override
	protected MoyoGetFriendResult doInBackground(Integer... params) {
		MoyoGetFriendResult result = null;
		if (params.length == 0) {
			result = MoyoOAuthClient.getInstance().getFriend();
		} else if (params.length == 1) {
			result = MoyoOAuthClient.getInstance().getFriend(params[0]);
		} else if (params.length == 2) {
			result = MoyoOAuthClient.getInstance().getFriend(params[0], params[1]);
		} else {
			// With three or more arguments nothing is fetched: the message is only logged and null
			// goes on to onPostExecute.
			Log.d("moyosdk common", "get friend async task invalid number of param");
		}
		return result;
	}
}
