/*
 * Click handler that fetches the game friend list from the MoyoClientP360 singleton. On success it
 * prints each user's string form on its own line and keeps the list in the activity's gameFriend
 * field. On failure it prints the Failure text and leaves that field unchanged.
 */
package com.norvonex.moyosdk.p360.main;

import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoFriendList;
import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class GetGameFriendButtonOnClickListener implements View.OnClickListener {
    /**
     * Typed as MainActivity rather than Activity because the success callback writes into its
     * gameFriend field.
     */
    private MainActivity mActivity;
    private TextView mConsoleTextView;

    public GetGameFriendButtonOnClickListener(MainActivity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        moyoClientP360.getGameFriend(mActivity, new MoyoListener<MoyoFriendList>() {
            @Override
            public void onSuccess(MoyoFriendList result) {
                StringBuilder sb = new StringBuilder();
                sb.append("get game friend success:\n");
                // An empty list prints only the header line, yet it still replaces the stored list
                // below.
                for (MoyoUser user : result) {
                    sb.append(user.toString());
                    sb.append("\n");
                }
                // Assigned only on success, so a failed call keeps whatever list an earlier
                // success stored.
                mActivity.gameFriend = result;
                mConsoleTextView.setText(sb);
            }

            @Override
            public void onFailure(Failure failure) {
                StringBuilder sb = new StringBuilder();
                sb.append("get game friend failed:\n");
                sb.append(failure.toString());
                mConsoleTextView.setText(sb);
            }
        });
    }
}
