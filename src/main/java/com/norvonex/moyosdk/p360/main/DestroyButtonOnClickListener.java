/*
 * Click handler that calls destroy on the MoyoClientP360 singleton for the stored activity and
 * then reports the call in the console view.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.p360.MoyoClientP360;

class DestroyButtonOnClickListener implements View.OnClickListener {
    private Activity mActivity;
    private TextView mConsoleTextView;

    public DestroyButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        moyoClientP360.destroy(mActivity);
        // destroy takes no listener, so this message confirms only that the call returned, not any
        // result.
        mConsoleTextView.setText("destroy called");
    }
}
