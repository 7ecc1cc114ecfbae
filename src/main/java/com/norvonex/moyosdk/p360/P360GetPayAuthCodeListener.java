/*
 * Receives the channel SDK's pay auth code result, extracts content.code from its JSON, and starts
 * a P360GetPayTokenAsyncTask with the activity, item, code and listener to exchange it. If either
 * field is missing, the listener gets a CHANNEL_SDK_LEVEL_ERROR Failure on the UI thread and no
 * task starts.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoItem;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.PaymentData;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获得二次code的回调
 * 结果为
 * {
 * "error_code":0,
 * "error_msg":"OK",
 * "content":{
 * "code":"二次code"
 * }
 * }
 */

class P360GetPayAuthCodeListener implements IDispatcherCallback {
	private Activity mActivity;
	private MoyoItem mItem;
	private MoyoListener<PaymentData> mListener;
	
	public P360GetPayAuthCodeListener(final Activity activity, MoyoItem item, final MoyoListener<PaymentData> listener){
		mActivity = activity;
		mItem = item;
		mListener = listener;
	}

	@Override
	public void onFinished(String data) {
		String code;
		try{
		    JSONObject json = new JSONObject(data);
		    JSONObject contentJson = json.getJSONObject("content");
		    // error_code in the reply is not checked; success is judged only by whether
		    // content.code can be read.
		    code = contentJson.getString("code");
		}catch(JSONException e){
			e.printStackTrace();
			Failure f = new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR,  "failed to get pay auth code", e);
			mActivity.runOnUiThread(new MoyoListenerFailureRunnable<PaymentData>(mListener, f));
			// The return is required, because code is definitely assigned only when the try
			// completes, and the task creation below needs it.
			return;
		}
		
		P360GetPayTokenAsyncTask task = new P360GetPayTokenAsyncTask(mActivity, mItem, code, mListener);
		task.execute();
	}
	
}
