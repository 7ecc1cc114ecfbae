/*
 * Fetches the invitable friend list in the background and reports on the UI thread. A NOT_DONE_YET
 * failure is not passed on; it starts Sina Weibo binding with
 * GetInvitableFriendAfterWeiboBindListener, which reruns this task once binding succeeds. Any
 * other failure goes straight to the listener.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;

class GetInvitableFriendAsyncTask extends AsyncTask<Void, Void, Failure>
{
    /**
     * Set on the background thread and read in onPostExecute; stays null when a Failure was
     * caught.
     */
    private MoyoFriendList mResult;
    /**
     * Used only by the binding step in onPostExecute, which needs an Activity; the fetch itself
     * does not take one.
     */
    private Activity mActivity;
    private MoyoListener<MoyoFriendList> mListener;

    public GetInvitableFriendAsyncTask(Activity activity, MoyoListener<MoyoFriendList> listener)
    {
        this.mActivity = activity;
        this.mListener = listener;
    }

    @Override
    protected Failure doInBackground(Void... params)
    {
        Failure failure = null;

        try
        {
            MoyoOAuthClient client = MoyoOAuthClient.getInstance();
            mResult = client.getInvitableFriend();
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
            // check if it's not done yet (not bound by weibo yet) failure.
            if (result.getFailureType() == FailureType.NOT_DONE_YET)
            {
                // bind weibo and then fetch the invitable friends again.
                MoyoListener<MoyoNull> listener = new GetInvitableFriendAfterWeiboBindListener(this.mActivity, mListener);
                MoyoOAuthClient client = MoyoOAuthClient.getInstance();
                client.bindSinaWeibo(mActivity, listener);
            }
            else
                mListener.onFailure(result);
        }
    }
}
