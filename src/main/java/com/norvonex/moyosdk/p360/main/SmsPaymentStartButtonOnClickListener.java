/*
 * Starts an SMS payment for a fixed product id on click. The console shows the PaymentData text on
 * success or the Failure text on failure, each replacing the previous content.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class SmsPaymentStartButtonOnClickListener implements View.OnClickListener {
    private Activity mActivity;
    private TextView mConsoleTextView;

    public SmsPaymentStartButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 client = MoyoClientP360.getInstance();
        // The product id is a fixed literal, so each click asks for the same product. The activity
        // is passed so the client has a screen to work from.
        client.smsPaymentStart(mActivity, "12345678", new MoyoListener<PaymentData>() {
            @Override
            public void onSuccess(PaymentData result) {
                mConsoleTextView.setText("sms payment success:\n" + result.toString());
            }

            @Override
            public void onFailure(Failure failure) {
                mConsoleTextView.setText("sms payment failed:\n" + failure.toString());
            }
        });
    }
}
