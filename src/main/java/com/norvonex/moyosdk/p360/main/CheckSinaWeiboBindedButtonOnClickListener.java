/*
 * Click handler that asks the MoyoClientP360 singleton whether a Sina Weibo account is bound for
 * the stored activity. The answer comes back through a MoyoListener as a MoyoBoolean; either the
 * boolean value or the failure text is written to the console view.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoBoolean;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class CheckSinaWeiboBindedButtonOnClickListener implements View.OnClickListener {
    private Activity mActivity;
    private TextView mConsoleTextView;

    public CheckSinaWeiboBindedButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        moyoClientP360.checkSinaWeiboBinded(mActivity, new MoyoListener<MoyoBoolean>() {
            @Override
            public void onSuccess(MoyoBoolean result) {
                // Boolean.toString renders the unwrapped value as "true" or "false", giving for
                // example "check sina weibo success, result: true".
                mConsoleTextView.setText("check sina weibo success, result: " + Boolean.toString(result.getValue()));
            }

            @Override
            public void onFailure(Failure failure) {
                String failureString = failure.toString();
                mConsoleTextView.setText("check sina weibo binded failed:\n" + failureString);
            }
        });
    }
}
