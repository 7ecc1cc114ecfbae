/*
 * Receives 360's payment result and confirms the order with the Moyo server before reporting
 * success. onFinished screens the raw string, reads app_order_id and starts CheckOrderAsyncTask,
 * which polls the server off the UI thread. Its onPostExecute then calls the same listener with
 * PaymentData or a Failure, so exactly one listener call ends each path.
 */
package com.norvonex.moyosdkp360;

import android.os.AsyncTask;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.PaymentData;
import com.norvonex.utils.IOUtils;
import com.norvonex.utils.L;
import com.norvonex.utils.Requests;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 360's answer only says the user paid; the order counts once the Moyo server confirms it
 * (ConstantsP360.paygateSyncRequestUrl).
 */
public class PaymentCallback implements IDispatcherCallback {
	private MoyoListener<PaymentData> mListener;

	public PaymentCallback(MoyoListener<PaymentData> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);

		// When minimumCheck returns true the result is taken as already handled and nothing more
		// is done.
		if (P360Callback.minimumCheck(result, mListener)) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			// A non-zero error_code reports the raw result; a missing key throws JSONException and
			// ends in the catch below.
			if (jsonObject.getInt("error_code") != 0) {
				mListener.onFailure(new Failure(FailureType.p360SdkReturnedError, result));
				return;
			}
			String orderId = jsonObject.getJSONObject("content").getString("app_order_id");
			// The order id comes from the nested content object; the listener is called later by
			// the task, not here.
			new CheckOrderAsyncTask().execute(orderId);
		} catch (Exception e) {
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			String errMsg = e.getClass().toString() + (e.getMessage() != null ? " " + e.getMessage() : "");
			mListener.onFailure(new Failure(FailureType.localCodeThrewException, errMsg));
		}
	}

	/**
	 * Asks the server every second, up to ten times, until it knows the order; the answer is the
	 * order's PaymentData.
	 */
	class CheckOrderAsyncTask extends AsyncTask<String, Void, Object> {
		@Override
		protected Object doInBackground(String... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("moyo_app_id", Integer.toString(MoyoClientP360.getInstance().getConfig().moyoAppId));
			params.put("app_order_id", args[0]);
			String content = null;
			try {
				// Up to ten attempts; the one-second sleep also follows the tenth, so giving up
				// takes about ten seconds plus request time.
				for (int i = 0; i < 10; i++) {
					HttpResponse response = Requests.post(ConstantsP360.paygateSyncRequestUrl, params);
					int status = response.getStatusLine().getStatusCode();
					content = IOUtils.inputStreamToString(response.getEntity().getContent());
					// A non-200 status ends polling at once, with no retry.
					if (status != 200) {
						return new Failure(FailureType.MoyoSDKServerError, "MOYO SDK return : " + status);
					}
					// A body with an error_no key means the order is not known yet and the loop
					// retries; any other body is parsed as the order.
					if (!new JSONObject(content).has("error_no")) {
						PaymentData paymentData = PaymentData.fromString(content);
						return paymentData != null ? paymentData
								: new Failure(FailureType.MoyoSDKServerError, "unreadable order: " + content);
					}
					Thread.sleep(1000);
				}
				// content holds the last body received, so the failure shows the server's final
				// answer.
				return new Failure(FailureType.MoyoSDKServerError, "order not confirmed: " + content);
			} catch (Exception e) {
				L.d("ERROR" + e.getMessage());
				String errMsg = e.getClass().toString() + (e.getMessage() != null ? " " + e.getMessage() : "");
				return new Failure(FailureType.localCodeThrewException, errMsg);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof PaymentData) {
				mListener.onSuccess((PaymentData) result);
			} else {
				mListener.onFailure((Failure) result);
			}
		}
	}
}
