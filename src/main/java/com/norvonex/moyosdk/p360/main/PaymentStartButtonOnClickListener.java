/*
 * Starts a client payment for a fixed product id when its button is clicked. The console shows the
 * outcome, either the PaymentData text on success or the Failure text on failure, each replacing
 * what was there before.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.p360.MoyoClientP360;

class PaymentStartButtonOnClickListener implements View.OnClickListener {

    private Activity mActivity;
    private TextView mConsoleTextView;

    public PaymentStartButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 client = MoyoClientP360.getInstance();
        // The product id is a fixed literal, so each click requests the same product. The activity
        // is passed along so the client has a screen to work from.
        client.paymentStart(mActivity, "a_dfc_product_1", new MoyoListener<PaymentData>() {
            @Override
            public void onSuccess(PaymentData result) {
                mConsoleTextView.setText("payment success:\n" + result.toString());
            }

            @Override
            public void onFailure(Failure failure) {
                mConsoleTextView.setText("payment failed:\n" + failure.toString());
            }
        });
    }
}
