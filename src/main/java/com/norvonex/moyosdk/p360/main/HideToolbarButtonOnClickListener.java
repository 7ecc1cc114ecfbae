/*
 * Click handler that hides the toolbar stored on MainActivity and reports the outcome in the
 * console view.
 */
package com.norvonex.moyosdk.p360.main;

import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.utils.AndroidUtility;

class HideToolbarButtonOnClickListener implements View.OnClickListener {
    private MainActivity mMainActivity;
    private TextView mConsoleTextView;

    public HideToolbarButtonOnClickListener(MainActivity mainActivity, TextView consoleTextView) {
        mMainActivity = mainActivity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        try {
            // toolbar stays null until GetToolbarButtonOnClickListener assigns one, and calling
            // hide on null throws the NullPointerException handled below.
            mMainActivity.toolbar.hide();
            mConsoleTextView.setText("hide toolbar success");
        } catch (NullPointerException exception) {
            mConsoleTextView.setText("toolbar is null. call getToolbar first");
        } catch (Exception e) {
            e.printStackTrace();
            mConsoleTextView.setText(AndroidUtility.exceptionStackTraceToString(e));
        }
    }
}
