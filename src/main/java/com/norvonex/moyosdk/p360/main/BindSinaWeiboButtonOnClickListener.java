/*
 * Click handler that asks the MoyoClientP360 singleton to bind a Sina Weibo account for the stored
 * activity. The outcome arrives through a MoyoListener: success writes a fixed message to the
 * console view, and failure writes a prefix followed by the Failure's string form on the next
 * line.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class BindSinaWeiboButtonOnClickListener implements View.OnClickListener {
    private Activity mActivity;
    private TextView mConsoleTextView;

    public BindSinaWeiboButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        moyoClientP360.bindSinaWeibo(mActivity, new MoyoListener<MoyoNull>() {
            @Override
            public void onSuccess(MoyoNull result) {
                mConsoleTextView.setText("bind sina weibo success");
            }

            @Override
            public void onFailure(Failure failure) {
                String failureString = failure.toString();
                // The failure details start on their own line below the prefix, so multi-line
                // failure text keeps its layout.
                mConsoleTextView.setText("bind sina weibo failed:\n" + failureString);
            }
        });
    }
}
