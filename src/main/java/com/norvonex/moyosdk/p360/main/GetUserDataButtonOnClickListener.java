/*
 * Click handler that reads the current user from the MoyoClientP360 singleton and shows that
 * user's string form, or a prompt to log in when there is none.
 */
package com.norvonex.moyosdk.p360.main;

import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class GetUserDataButtonOnClickListener implements View.OnClickListener {
    private TextView mConsoleTextView;

    public GetUserDataButtonOnClickListener(TextView consoleTextView) {
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        MoyoUser moyoUser = moyoClientP360.getUserData();
        // getUserData returns synchronously; a null result is shown as the "login first!" prompt
        // instead of being printed.
        if (moyoUser != null) {
            mConsoleTextView.setText(moyoUser.toString());
        } else {
            mConsoleTextView.setText("login first!");
        }
    }
}
