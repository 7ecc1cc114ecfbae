/*
 * Runs MoyoOAuthClient.getAccessToken off the UI thread for the given grant type and token string,
 * then reports to the listener on the UI thread. A null result from doInBackground means success
 * and yields MoyoNull.VALUE, while a caught Failure is passed to onFailure instead.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;

class GetAccessTokenAsyncTask extends AsyncTask<Void, Void, Failure>
{
    private Activity mActivity;
    private MoyoListener<MoyoNull> mListener;
    private GrantType mGrantType;
    private String mCodeOrRefreshToken;

    public GetAccessTokenAsyncTask(Activity activity, MoyoListener<MoyoNull> listener, GrantType grantType, String codeOrRefreshToken)
    {
        mActivity = activity;
        mListener = listener;
        mGrantType = grantType;
        mCodeOrRefreshToken = codeOrRefreshToken;
    }

    @Override
    protected Failure doInBackground(Void... params)
    {
        Failure failure = null;

        try
        {
            MoyoOAuthClient client = MoyoOAuthClient.getInstance();
            client.getAccessToken(mActivity, mGrantType, mCodeOrRefreshToken);
        }
        catch (Failure e)
        {
            // Only Failure is caught; it becomes the task result so that onPostExecute can route
            // it.
            failure = e;
        }

        return failure;
    }

    @Override
    protected void onPostExecute(Failure result)
    {
        if (result == null)
        {
            mListener.onSuccess(MoyoNull.VALUE);
        }
        else
        {
            mListener.onFailure(result);
        }
    }
}
