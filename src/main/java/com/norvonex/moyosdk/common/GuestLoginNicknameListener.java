/*
 * Listener for the guest nickname dialog: either outcome closes the login activity and then calls
 * MoyoOAuthClient.loginCallback, where null means a successful login and a Failure is passed
 * through unchanged.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;

import com.norvonex.moyosdk.common.moyodata.MoyoNull;

class GuestLoginNicknameListener implements MoyoListener<MoyoNull>
{
    private Activity mActivity;

    public GuestLoginNicknameListener(Activity activity)
    {
        this.mActivity = activity;
    }

    @Override
    public void onSuccess(MoyoNull moyoResult)
    {
        mActivity.finish();

        MoyoOAuthClient.getInstance().loginCallback(null);
    }

    @Override
    public void onFailure(Failure reason)
    {
        mActivity.finish();

        MoyoOAuthClient client = MoyoOAuthClient.getInstance();
        client.loginCallback(reason);
    }
}
