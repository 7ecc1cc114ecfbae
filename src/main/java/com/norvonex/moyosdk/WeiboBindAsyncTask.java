/*
 * Finishes a Sina Weibo bind whose outcome is already known when the task is built. On success it
 * refreshes the stored current user in the background. It then reports to the client's bind
 * listener on the UI thread, passing either an empty MoyoData or the failure it was given.
 */
package com.norvonex.moyosdk;

import android.os.AsyncTask;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.moyosdk.moyodatatypes.MoyoUserData;

public class WeiboBindAsyncTask extends AsyncTask<Void, Void, Failure>
{

	private boolean mResult;
	private Failure mError;

	@Override
	protected void onPostExecute(Failure error)
	{
		MoyoOAuthClient client = MoyoOAuthClient.getInstance();
		if (error != null)
		{
			// mBindSinaWeiboListener must be set before this runs, because it is called in both
			// branches.
			client.mBindSinaWeiboListener.onFailure(error);
		}
		else
		{
			client.mBindSinaWeiboListener.onSuccess(new MoyoData());
		}
	}

	public WeiboBindAsyncTask(boolean result, Failure error)
	{
		mResult = result;
		mError = error;
	}
	@Override
	protected Failure doInBackground(Void... params)
	{
		Failure failure;
		if (mResult)
    	{
    		MoyoOAuthClient client = MoyoOAuthClient.getInstance();
    		long myUserId = client.getMyUser().id;
    		// Re-reads the current user by id through getUserInfo and stores the result, so later
    		// getMyUser calls see the refreshed data.
    		MoyoUserData myUser = client.getUserInfo(myUserId);
    		client.setMyUser(myUser);
    		failure = null;
    	}
    	else
    	{
    		failure = mError;
    	}
    	return failure;
	}
	
}
