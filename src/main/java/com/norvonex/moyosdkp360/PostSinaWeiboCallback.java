/*
 * Turns 360's answer to a Weibo post into a listener call. After
 * P360Callback.checkErrorFromReturnContent has its say, an errmsg of exactly "ok" is success; any
 * other value fails with the posted text attached, and a parse error fails as a local exception.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class PostSinaWeiboCallback implements IDispatcherCallback {
	private MoyoListener<MoyoData> mListener;
	private String mWeiboContent;

	public PostSinaWeiboCallback(MoyoListener<MoyoData> listener, String weiboContent) {
		mListener = listener;
		mWeiboContent = weiboContent;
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
			// The comparison is exact and case-sensitive; a missing errmsg throws JSONException
			// and ends in the catch.
			if (errmsg.equals("ok")) {
				mListener.onSuccess(new MoyoData());
			} else {
				mListener.onFailure(new Failure(FailureType.p360SdkReturnedError, "failed to post weibo: " + mWeiboContent + " " + errmsg));
			}
		} catch (Exception e) {
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			String errMsg = e.getClass().toString() + (e.getMessage() != null ? " " + e.getMessage() : "");
			mListener.onFailure(new Failure(FailureType.localCodeThrewException, errMsg));
		}
	}
}
