/*
 * A demo button that runs the client's test-success SMS payment and shows the outcome in a console
 * TextView. onClick fetches the MoyoClientP360 singleton and passes it the stored activity. Each
 * callback replaces the whole console text, so only the latest result stays visible.
 */
package com.norvonex.moyosdk.p360.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.p360.MoyoClientP360;

/**
 * Calls the client's test-success variant of SMS payment. Its console texts match the real SMS
 * listener, so only the pressed button tells the runs apart.
 */
class SmsPaymentStartTestSuccessButtonOnClickListener implements View.OnClickListener {

    /**
     * The activity handed to the client's payment call, and the view that both callbacks write
     * into.
     */
    private Activity mActivity;
    private TextView mConsoleTextView;

    public SmsPaymentStartTestSuccessButtonOnClickListener(Activity activity, TextView consoleTextView) {
        mActivity = activity;
        mConsoleTextView = consoleTextView;
    }

    @Override
    public void onClick(View v) {
        MoyoClientP360 client = MoyoClientP360.getInstance();
        // The fixed string is passed as it stands; the listener's callbacks replace the console
        // text rather than appending to it.
        client.smsPaymentStartTestSuccess(mActivity, "12345678", new MoyoListener<PaymentData>() {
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
