package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;

/**
 * The nickname dialog's confirm button: submits the typed nickname off the UI thread. A refused
 * nickname (NOT_DONE_YET) is shown with its reason and the dialog asks again; any other outcome
 * goes to the listener.
 */
class NicknameSubmitButtonOnClickListener implements DialogInterface.OnClickListener {
	private Activity mActivity;
	private EditText mNicknameEditText;
	private MoyoListener<MoyoNull> mListener;

	public NicknameSubmitButtonOnClickListener(Activity activity, EditText nicknameEditText, MoyoListener<MoyoNull> listener) {
		mActivity = activity;
		mNicknameEditText = nicknameEditText;
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String nickname = mNicknameEditText.getText().toString();
		new AsyncTask<Void, Void, Failure>() {
			@Override
			protected Failure doInBackground(Void... params) {
				try {
					MoyoOAuthClient.getInstance().submitNickname(mActivity, nickname, mListener);
					return null;
				} catch (Failure f) {
					return f;
				}
			}

			@Override
			protected void onPostExecute(Failure result) {
				if (result == null) {
					mListener.onSuccess(MoyoNull.VALUE);
				} else if (result.getFailureType() == FailureType.NOT_DONE_YET) {
					Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
					MoyoOAuthClient.getInstance().getNicknameDialog(mActivity, mListener).show();
				} else {
					mListener.onFailure(result);
				}
			}
		}.execute();
	}
}
