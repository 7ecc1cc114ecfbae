/*
 * Asks the client to show its pause page for this activity on click, and reports on the console
 * whether that succeeded, giving the Failure text on failure.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class ShowPausePageButtonOnClickListener implements View.OnClickListener {

    private Activity mActivity;
    private TextView mConsoleTextView;

    public ShowPausePageButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 client = MoyoClientP360.getInstance();
        // Success carries only an empty MoyoNull, so a fixed message is shown. The activity is the
        // screen the client is given for the page.
        client.showPausePage(mActivity, new MoyoListener<MoyoNull>() {
            @Override
            public void onSuccess(MoyoNull result) {
                mConsoleTextView.setText("show pause page success");
            }

            @Override
            public void onFailure(Failure failure) {
                // The Failure's toString text follows the heading on a new line and replaces the
                // previous console content.
                mConsoleTextView.setText("show pause page failed:\n" + failure.toString());
            }
        });
    }
}
