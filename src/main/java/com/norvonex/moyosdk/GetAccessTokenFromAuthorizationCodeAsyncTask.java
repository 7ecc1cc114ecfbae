/*
 * Runs the second step of a web login on a background thread and reports once on the UI thread.
 * The steps run in a fixed order: code to token, token saved through the login activity and set as
 * MoyoOAuthClient's mToken, then the user read back. The first step that fails ends the run with
 * its own FailureType.
 */
package com.norvonex.moyosdk;

import android.os.AsyncTask;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;

/**
 * Exchanges the code of a web login for a token, saves it and loads the user, as
 * GuestJoinAsyncTask does once it has a code. A null result means success.
 */
class GetAccessTokenFromAuthorizationCodeAsyncTask extends AsyncTask<String, Void, Failure> {
	private NativeLoginActivity mNativeLoginActivity;
	private MoyoListener<MoyoData> mListener;

	public GetAccessTokenFromAuthorizationCodeAsyncTask(NativeLoginActivity nativeLoginActivity, MoyoListener<MoyoData> listener) {
		mNativeLoginActivity = nativeLoginActivity;
		mListener = listener;
	}

	@Override
	protected Failure doInBackground(String... params) {
		// The code must be passed as the first argument of execute.
		String code = params[0];
		if (code == null) {
			return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "authorization code is null");
		}
		MoyoOAuthClient client = MoyoOAuthClient.getInstance();
		Token token = client.getAccessTokenFromAuthorizationCode(code);
		if (token == null) {
			return new Failure(FailureType.failedToGetAccessTokenFromMoyoServer, "failed to get access token");
		}
		// The token is saved before the user is loaded, so it stays saved even when the user
		// lookup below fails.
		token.saveTokenIntoExternalStorage(mNativeLoginActivity);
		client.mToken = token;
		client.setMyUser(client.getUserInfo());
		// A null from getUserInfo is read back through getMyUser and becomes the
		// failedToRetrieveData failure.
		if (client.getMyUser() == null) {
			return new Failure(FailureType.failedToRetrieveData, "failed to get user info");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Failure result) {
		if (result == null) {
			mListener.onSuccess(new MoyoData());
		} else {
			mListener.onFailure(result);
		}
	}
}
