/*
 * Turns 360's answer to a pushed message into a listener call. It follows the same checks as the
 * Weibo post callback: errmsg exactly "ok" gives an empty MoyoData, any other errmsg is reported
 * alone, and parse errors become localCodeThrewException failures.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class PushMessageCallback implements IDispatcherCallback {
	private MoyoListener<MoyoData> mListener;

	public PushMessageCallback(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);

		// A true return means the result was already handled, so nothing more is done.
		if (P360Callback.checkErrorFromReturnContent(result, mListener)) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			String errmsg = jsonObject.getString("errmsg");
			// Exact, case-sensitive match; a missing errmsg throws JSONException and ends in the
			// catch.
			if (errmsg.equals("ok")) {
				mListener.onSuccess(new MoyoData());
			} else {
				mListener.onFailure(new Failure(FailureType.p360SdkReturnedError, errmsg));
			}
		} catch (Exception e) {
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			String errMsg = e.getClass().toString() + (e.getMessage() != null ? " " + e.getMessage() : "");
			mListener.onFailure(new Failure(FailureType.localCodeThrewException, errMsg));
		}
	}
}
