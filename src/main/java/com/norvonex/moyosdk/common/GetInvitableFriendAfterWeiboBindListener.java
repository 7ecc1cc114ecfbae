/*
 * Continuation used after a NOT_DONE_YET result from the invitable-friend fetch: once Weibo
 * binding succeeds it restarts the fetch with the caller's original listener, and a failed bind
 * goes straight to that listener. If the retried fetch reports NOT_DONE_YET again, another bind is
 * started.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;

import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;

class GetInvitableFriendAfterWeiboBindListener implements MoyoListener<MoyoNull>
{

    private Activity mActivity;
    private MoyoListener<MoyoFriendList> mListener;

    public GetInvitableFriendAfterWeiboBindListener(Activity activity, MoyoListener<MoyoFriendList> listener)
    {
        this.mActivity = activity;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(MoyoNull moyoResult)
    {
        // weibo bound, fetch the invitable friends again
        new GetInvitableFriendAsyncTask(mActivity, mListener).execute();
    }

    @Override
    public void onFailure(Failure reason)
    {
        // binding failed, return to original listener
        this.mListener.onFailure(reason);
    }
}
