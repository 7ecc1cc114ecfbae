/*
 * Click handler that asks the MoyoClientP360 singleton whether SMS payment is available for the
 * stored activity and writes the boolean answer to the console view.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.p360.MoyoClientP360;

class IsSmsPaymentAvailableButtonOnClickListener implements View.OnClickListener {
    private Activity mActivity;
    private TextView mConsoleTextView;

    public IsSmsPaymentAvailableButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        StringBuilder sb = new StringBuilder();
        MoyoClientP360 moyoClientP360 = MoyoClientP360.getInstance();
        boolean isSmsPaymentAvailable = moyoClientP360.isSmsPaymentAvailable(mActivity);
        sb.append("is sms payment available :");
        // append(boolean) writes "true" or "false", giving for example "is sms payment available
        // :true".
        sb.append(isSmsPaymentAvailable);
        mConsoleTextView.setText(sb);
    }
}
