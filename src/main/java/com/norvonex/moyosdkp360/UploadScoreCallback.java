/*
 * Interprets the 360 SDK's reply to a score upload for a MoyoListener. Success requires errmsg to
 * be exactly "ok" and data.status to be 1. Any other errmsg or status becomes a
 * p360SdkReturnedError failure carrying errmsg, and parsing problems become
 * localCodeThrewException.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class UploadScoreCallback implements IDispatcherCallback {

	private MoyoListener<MoyoData> mListener;
	
	public UploadScoreCallback(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);
		
		if (P360Callback.minimumCheck(result, mListener)) {
			return;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString and getJSONObject throw when a key is missing, so a reply without errmsg
			// or data ends in the catch below.
			String errmsg = jsonObject.getString("errmsg");
			
			if(errmsg.equals("ok")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data.getInt("status") == 1) {
					
					mListener.onSuccess( new MoyoData() );
				} // end if status=1
				else {
					// Here errmsg was "ok" but status was not 1, so the failure text is the
					// literal "ok".
					mListener.onFailure(new Failure(FailureType.p360SdkReturnedError, errmsg));
				}
			} // end if success
			else {
				mListener.onFailure(new Failure(FailureType.p360SdkReturnedError, errmsg));
			}
		} catch (Exception e) {
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			String errMsg = e.getClass().toString()  + (e.getMessage() != null ? " " + e.getMessage() : "");
			mListener.onFailure(new Failure(FailureType.localCodeThrewException, errMsg));
		}
	}


}
