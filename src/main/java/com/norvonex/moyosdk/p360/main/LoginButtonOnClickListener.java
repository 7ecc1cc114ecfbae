/*
 * Click handler that starts login through the MoyoClientP360 singleton for the stored activity.
 * The outcome arrives through a MoyoListener: success writes a fixed message to the console view,
 * and failure writes a prefix followed by the Failure's string form.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class LoginButtonOnClickListener implements View.OnClickListener {
    private Activity mActivity;
    private TextView mConsoleTextView;

    public LoginButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        moyoClientP360.login(mActivity, new MoyoListener<MoyoNull>() {
            @Override
            public void onSuccess(MoyoNull result) {
                mConsoleTextView.setText("login success");
            }

            @Override
            public void onFailure(Failure failure) {
                StringBuilder sb = new StringBuilder();
                sb.append("login failed:\n");
                // The Failure's string form follows the "login failed:" line, so its details start
                // on a line of their own.
                sb.append(failure.toString());
                mConsoleTextView.setText(sb);
            }
        });
    }
}
