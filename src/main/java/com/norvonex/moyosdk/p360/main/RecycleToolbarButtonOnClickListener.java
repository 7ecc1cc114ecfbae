/*
 * Recycles the activity's shared toolbar on click, then clears the field so that later toolbar
 * clicks see null and report that getToolbar is needed first.
 */
package com.norvonex.moyosdk.p360.main;

import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.utils.AndroidUtility;

class RecycleToolbarButtonOnClickListener implements View.OnClickListener {

    private MainActivity mMainActivity;
    private TextView mConsoleTextView;

    public RecycleToolbarButtonOnClickListener(MainActivity mainActivity, TextView consoleTextView) {
        mMainActivity = mainActivity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        try {
            mMainActivity.toolbar.recycle();
            // The field is cleared only after recycle returns. If recycle throws, the field keeps
            // its old reference and the generic handler prints the stack trace to the console.
            mMainActivity.toolbar = null;
            mConsoleTextView.setText("recycle toolbar success");
        } catch (NullPointerException e) {
            mConsoleTextView.setText("toolbar is null. call getToolbar first");
        } catch (Exception e) {
            e.printStackTrace();
            mConsoleTextView.setText(AndroidUtility.exceptionStackTraceToString(e));
        }
    }
}
