/*
 * Performs the guest join call in the background for the login screen. Then, on the UI thread, it
 * either opens the nickname dialog, whose GuestLoginNicknameListener completes the login, or
 * reports the Failure through loginCallback and closes the activity.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;

class GuestJoinAsyncTask extends AsyncTask<String, Void, Failure>
{
    private Activity mActivity;

    public GuestJoinAsyncTask(Activity activity)
    {
        mActivity = activity;
    }

    @Override
    protected Failure doInBackground(String... params)
    {
        Failure failure = null;

        try
        {
            MoyoOAuthClient client = MoyoOAuthClient.getInstance();
            client.geustJoin(mActivity);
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
        MoyoOAuthClient client = MoyoOAuthClient.getInstance();
        if (result == null)
        {
            // On success the nickname dialog's outcome, not this task, ends the guest login.
            MoyoListener<MoyoNull> listener = new GuestLoginNicknameListener(mActivity);

            client.getNicknameDialog(mActivity, listener).show();
        }
        else
        {
            client.loginCallback(result);
            mActivity.finish();
        }
    }
}
