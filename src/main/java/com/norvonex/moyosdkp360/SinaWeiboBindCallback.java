/*
 * Turns the 360 SDK dispatcher's result for a Weibo bind into a MoyoListener callback.
 * P360Callback.checkErrorFromReturnContent screens the returned text first, and only when it
 * returns false does the listener receive an empty MoyoData as success.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class SinaWeiboBindCallback implements IDispatcherCallback {

	private MoyoListener<MoyoData> mListener;
	
	public SinaWeiboBindCallback(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);
		
		if (P360Callback.checkErrorFromReturnContent(result, mListener)) {
			return;
		}
		
		try {
			mListener.onSuccess( new MoyoData() );
		} catch (Exception e) {
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			String errMsg = e.getClass().toString()  + (e.getMessage() != null ? " " + e.getMessage() : "");
			mListener.onFailure(new Failure(FailureType.localCodeThrewException, errMsg));
		}		
		
	}


}
