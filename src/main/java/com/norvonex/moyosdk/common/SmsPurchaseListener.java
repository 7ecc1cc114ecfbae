/*
 * Receives the SMS billing result and turns it into either a server-side order check or a Failure
 * for the caller's listener.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.util.Log;

import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.CheckOrderAsyncTask;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;

class SmsPurchaseListener implements OnSMSPurchaseListener {

	private Activity mActivity;
	private MoyoListener<PaymentData> mListener;
	private MoyoItem mItem;

	public SmsPurchaseListener(Activity activity,
			MoyoListener<PaymentData> listener, MoyoItem item) {
		mActivity = activity;
		mListener = listener;
		mItem = item;
	}

	@Override
	public void onBillingFinish(int statusCode, HashMap returnObject) {
		// Only these two codes lead to the order check, which uses the TradeID entry from the
		// returned map. Any other code fails with the code in its message, delivered on the UI
		// thread.
		if (statusCode == 1001 || statusCode == 1214) {
			String tradeId = (String) returnObject.get("TradeID");
			new CheckOrderAsyncTask(mListener, tradeId, mItem,
					"pg/pgsms/check_order").execute();
		} else {
			Failure failure = new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "sms module returned "
					+ statusCode);
			mActivity.runOnUiThread(new MoyoListenerFailureRunnable<PaymentData>(
					mListener, failure));
		}
	}

	@Override
	public void onInitFinish(int statusCode) {
		Log.e(MoyoClient.LOGGING_TAG, "This function shouldn't be called");
	}
}
