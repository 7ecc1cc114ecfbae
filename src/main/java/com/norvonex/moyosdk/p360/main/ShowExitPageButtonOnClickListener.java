/*
 * Asks the client to show its exit page for this activity on click, and reports on the console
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

class ShowExitPageButtonOnClickListener implements View.OnClickListener {

    private Activity mActivity;
    private TextView mConsoleTextView;

    public ShowExitPageButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 client = MoyoClientP360.getInstance();
        // Success carries only an empty MoyoNull, so the console shows a fixed message. The
        // activity is passed so the client has a screen to show the page from.
        client.showExitPage(mActivity, new MoyoListener<MoyoNull>() {
            @Override
            public void onSuccess(MoyoNull result) {
                mConsoleTextView.setText("show exit page success");
            }

            @Override
            public void onFailure(Failure failure) {
                // The Failure's toString text follows the heading on a new line and replaces the
                // previous console content.
                mConsoleTextView.setText("show exit page failed:\n" + failure.toString());
            }
        });
    }
}
