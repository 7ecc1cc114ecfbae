/*
 * Fetches the game friend list through MoyoOAuthClient on a background thread, then delivers it or
 * the caught Failure to the listener on the UI thread.
 */
package com.norvonex.moyosdk.common;

import android.os.AsyncTask;

import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;

class GetGameFriendAsyncTask extends AsyncTask<Void, Void, Failure>
{
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; stays
     * null when a Failure was caught.
     */
    private MoyoFriendList mResult;

    private MoyoListener<MoyoFriendList> mListener;

    public GetGameFriendAsyncTask(MoyoListener<MoyoFriendList> listener)
    {
        mListener = listener;
    }

    @Override
    protected Failure doInBackground(Void... params)
    {
        Failure failure = null;

        try
        {
            MoyoOAuthClient client = MoyoOAuthClient.getInstance();
            mResult = client.getGameFriend();
        }
        catch (Failure e)
        {
            failure = e;
        }

        return failure;
    }

    @Override
    protected void onPostExecute(Failure result)
    {
        if (result == null)
        {
            mListener.onSuccess(mResult);
        }
        else
        {
            mListener.onFailure(result);
        }
    }
}
