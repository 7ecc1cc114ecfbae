package com.norvonex.moyosdk.common.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoConfig;
import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;

/**
 * Looks up the item of a product id on the Moyo server off the UI thread, then starts the
 * payment action with it on the UI thread. A lookup failure goes to the listener.
 */
public class MoyoItemAsyncTask extends AsyncTask<Void, Void, Failure> {
	private Activity mActivity;
	private String mProductId;
	private MoyoListener<PaymentData> mListener;
	private IPaymentAction mPaymentAction;
	private MoyoItem mItem;

	public MoyoItemAsyncTask(Activity activity, String productId, MoyoListener<PaymentData> listener,
			IPaymentAction paymentAction) {
		mActivity = activity;
		mProductId = productId;
		mListener = listener;
		mPaymentAction = paymentAction;
	}

	@Override
	protected Failure doInBackground(Void... params) {
		MoyoConfig config = MoyoConfig.getInitConfig();
		try {
			mItem = MoyoUtility.getMoyoItemInfo(config.getAppId(), config.getPlatform(), mProductId);
			return null;
		} catch (Failure f) {
			return f;
		}
	}

	@Override
	protected void onPostExecute(Failure result) {
		if (result == null) {
			mPaymentAction.doPayment(mActivity, mItem, mListener);
		} else {
			mListener.onFailure(result);
		}
	}
}
