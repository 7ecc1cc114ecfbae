/*
 * Sends mMessage through MoyoOAuthClient.sendMessage on a background thread. A thrown Failure
 * becomes the result, which onPostExecute passes to onFailure on the UI thread; otherwise
 * onSuccess gets MoyoNull.VALUE.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;

/**
 * Sends a message to a Weibo friend through the Moyo server off the UI thread.
 */
class SendMessageAsyncTask extends AsyncTask<Void, Void, Failure> {
	private Activity mActivity;
	private MoyoMessage mMessage;
	private MoyoListener<MoyoNull> mListener;

	public SendMessageAsyncTask(Activity activity, MoyoMessage message, MoyoListener<MoyoNull> listener) {
		mActivity = activity;
		mMessage = message;
		mListener = listener;
	}

	@Override
	protected Failure doInBackground(Void... params) {
		try {
			MoyoOAuthClient.getInstance().sendMessage(mActivity, mMessage, mListener);
			return null;
		} catch (Failure f) {
			// Only a Failure is caught; any other exception from sendMessage reaches no listener
			// call.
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
