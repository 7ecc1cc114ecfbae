/*
 * Click handler that requests a toolbar anchored at TOP_LEFT from the MoyoClientP360 singleton and
 * stores it in the activity's toolbar field, where HideToolbarButtonOnClickListener reads it.
 */
package com.norvonex.moyosdk.p360.main;

import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.MoyoToolbarPlace;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class GetToolbarButtonOnClickListener implements View.OnClickListener {
    private MainActivity mMainActivity;
    private TextView mConsoleTextView;

    public GetToolbarButtonOnClickListener(MainActivity mainActivity, TextView consoleTextView) {
        mMainActivity = mainActivity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        // Set before getToolbar runs, so the message does not reflect that call's result.
        mConsoleTextView.setText("get toolbar success");
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        // Each click replaces the stored reference with the newly returned toolbar.
        mMainActivity.toolbar = moyoClientP360.getToolbar(mMainActivity, MoyoToolbarPlace.TOP_LEFT);
    }
}
