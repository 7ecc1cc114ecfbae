/*
 * Asks the client to refresh the current user's data. On success it reads the refreshed data back
 * from the client, because the callback itself only carries an empty MoyoNull; on failure it shows
 * the Failure text.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class RefreshUserDataButtonOnClickListener implements View.OnClickListener {

    private Activity mActivity;
    private TextView mConsoleTextView;

    public RefreshUserDataButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    // 刷新用户数据
    @Override
    public void onClick(View v) {
        MoyoClientP360 client = MoyoClientP360.getInstance();
        client.refreshUserData(mActivity, new MoyoListener<MoyoNull>() {

            @Override
            public void onSuccess(MoyoNull result) {
                // A fresh getInstance lookup shadows the outer client variable here. The data
                // shown is whatever getUserData returns when the callback runs.
                MoyoClientP360 client = MoyoClientP360.getInstance();
                mConsoleTextView.setText("refresh user data success: " + client.getUserData().toString());
            }

            @Override
            public void onFailure(Failure failure) {
                mConsoleTextView.setText("refresh user data failed:\n" + failure.toString());
            }
        });
    }
}
