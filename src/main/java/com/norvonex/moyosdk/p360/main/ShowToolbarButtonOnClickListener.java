/*
 * Shows the activity's shared toolbar on click. It reports a missing toolbar, and any other error,
 * on the console instead of letting the exception escape.
 */
package com.norvonex.moyosdk.p360.main;

import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.utils.AndroidUtility;

class ShowToolbarButtonOnClickListener implements View.OnClickListener {

    private MainActivity mMainActivity;
    private TextView mConsoleTextView;

    public ShowToolbarButtonOnClickListener(MainActivity mainActivity, TextView consoleTextView) {
        mMainActivity = mainActivity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        try {
            // While the field is still unset, or after the recycle listener has cleared it, this
            // call throws and lands in the NullPointerException handler. Other errors print their
            // stack trace to the console.
            mMainActivity.toolbar.show();
            mConsoleTextView.setText("show toolbar success");
        } catch (NullPointerException e) {
            mConsoleTextView.setText("toolbar is null. call getToolbar first");
        } catch (Exception e) {
            e.printStackTrace();
            mConsoleTextView.setText(AndroidUtility.exceptionStackTraceToString(e));
        }
    }
}
