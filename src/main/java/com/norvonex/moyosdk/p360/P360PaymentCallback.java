/*
 * Reacts to the channel payment result without treating it as final. An error_code of 0 starts a
 * CheckOrderAsyncTask with the listener, the order id, the item and the pg/pg360/check_order path.
 * Any other code, or unparseable JSON, posts a CHANNEL_SDK_LEVEL_ERROR Failure to the listener on
 * the UI thread.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.CheckOrderAsyncTask;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

/* 这个回调并不是真正用于触发支付成功的
 * 真正的支付成功要到服务器验证
 */
public class P360PaymentCallback implements IDispatcherCallback {
	private Activity mActivity;
	private String mOrderId;
	private MoyoItem mItem;
	private MoyoListener<PaymentData> mListener;
	
	public P360PaymentCallback(Activity activity, String orderId, MoyoItem item, MoyoListener<PaymentData> listener){
		mActivity = activity;
		mOrderId = orderId;
		mItem = item;
		mListener = listener;
	}

	@Override
	public void onFinished(String data) {
		try {
			JSONObject json = new JSONObject(data);
			int errorCode = json.getInt("error_code");
			
			// For example, {"error_code":3} goes to the failure branch, while {"error_code":0}
			// only starts the order check and posts nothing to the listener here.
			if(errorCode == 0){
				// 成功
				CheckOrderAsyncTask task = new CheckOrderAsyncTask(mListener, mOrderId, mItem, "pg/pg360/check_order");
				task.execute();
			}
			else{
				Failure f =
						new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR,
								      "360 failed for pay request");
				mActivity.runOnUiThread(new MoyoListenerFailureRunnable<PaymentData>(mListener, f));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Failure f =
					new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR,
							      "incomprehensible json data",
							      e);
			mActivity.runOnUiThread(new MoyoListenerFailureRunnable<PaymentData>(mListener, f));
		}
		
	}
	

}
