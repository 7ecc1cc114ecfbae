/*
 * Starts an SMS purchase for one product. On a worker thread it checks that a user is logged in
 * and fetches the item's info. Then, on the UI thread, it places the order through SMSPurchase
 * with a listener that receives the billing result. A Failure from either check goes straight to
 * the caller's listener instead.
 */
package com.norvonex.moyosdk.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.MoyoUtility;

import mm.sms.purchasesdk.SMSPurchase;

class SmsPurchaseGetItemInfoAsyncTask extends AsyncTask<Void, Void, Failure> {

	private String mProductId;
	private Activity mActivity;
	private MoyoListener<PaymentData> mListener;
	private MoyoItem mItem;

	public SmsPurchaseGetItemInfoAsyncTask(Activity activity,
			String productId, MoyoListener<PaymentData> listener) {
		mActivity = activity;
		mProductId = productId;
		mListener = listener;
	}

	@Override
	protected Failure doInBackground(Void... params) {
		MoyoOAuthClient client = MoyoOAuthClient.getInstance();
		try {
			client.throwErrorIfNotLoggedIn();
		} catch (Failure f) {
			return f;
		}

		MoyoConfig config = client.getConfig();
		int appId = config.getAppId();
		Platform platform = config.getPlatform();
		
        // query item info
		try {
			// mItem is written on the worker thread and read in onPostExecute; AsyncTask makes the
			// write visible there.
			mItem = MoyoUtility.getMoyoItemInfo(appId,platform, mProductId);
		} catch (Failure f) {
			return f;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Failure result) {
		if (result == null) {
			MoyoOAuthClient client = MoyoOAuthClient.getInstance();
			MoyoConfig config = client.getConfig();

			MoyoUser user = client.getUserData();
			String platformString = MoyoUtility
					.getPlatformNameString(config.getPlatform());

			// Order tag in the form appId_userId_platform; app 7, user 42 and platform name P give
			// 7_42_P.
			String userData = config.getAppId() + "_" + user.getId() + "_"
					+ platformString;

			String chinaMobilePaycode = mItem.getChinaTelecomPaycode();
			SMSPurchase smsPurchase = SMSPurchase.getInstance();
			smsPurchase.smsOrder(mActivity, chinaMobilePaycode,
					new SmsPurchaseListener(mActivity, mListener, mItem),
					userData);
		} else {
			mListener.onFailure(result);
		}
	}

}
