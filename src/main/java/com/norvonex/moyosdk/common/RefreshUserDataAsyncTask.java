/*
 * Calls refeshUserData on a background thread and returns any Failure it throws as the result.
 * onPostExecute then gives MoyoNull.VALUE to onSuccess or the Failure to onFailure on the UI
 * thread.
 */
package com.norvonex.moyosdk.common;

import android.os.AsyncTask;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;

/**
 * Reads the signed-in user's data again from the Moyo server off the UI thread.
 */
class RefreshUserDataAsyncTask extends AsyncTask<Void, Void, Failure> {
	private MoyoListener<MoyoNull> mListener;

	public RefreshUserDataAsyncTask(MoyoListener<MoyoNull> listener) {
		mListener = listener;
	}

	@Override
	protected Failure doInBackground(Void... params) {
		try {
			MoyoOAuthClient.getInstance().refeshUserData();
			return null;
		} catch (Failure f) {
			return f;
		}
	}

	@Override
	protected void onPostExecute(Failure result) {
		if (result == null) {
			mListener.onSuccess(MoyoNull.VALUE);
		} else {
			mListener.onFailure(result);
		}
	}
}
