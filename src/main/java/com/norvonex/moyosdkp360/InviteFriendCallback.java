/*
 * Interprets the SDK's invite result and tells the listener whether the invitation went through.
 * After checkErrorFromReturnContent passes the raw answer, a data.status of "1" counts as success
 * unless errmsg mentions both "fail" and "sms". That case is reported as a failed SMS send. Any
 * other status is a failure. Both kinds of failure use p360SdkReturnedError, while parse errors
 * become localCodeThrewException.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class InviteFriendCallback implements IDispatcherCallback{
	MoyoListener<MoyoData> mListener;

	public InviteFriendCallback(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);

		if(P360Callback.checkErrorFromReturnContent(result, mListener)){
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject data = jsonObject.getJSONObject("data");
			
			// optString gives an empty string when errmsg is missing, so a status of "1" without
			// errmsg is a success.
			String errmsg = jsonObject.optString("errmsg");
			
			// A missing data object or status key throws and is reported as a local exception, not
			// as a failed invitation.
			String status = data.getString("status");
			if (status.equals("1")){
				// Example: errmsg "sms send fail" contains both words and fails; an errmsg with
				// only "fail" still succeeds.
				if(errmsg.contains("fail") && errmsg.contains("sms")){
					L.d("ERROR" + result);
					
					String failureMessage = "fail to send sms";
					Failure failureInfo = new Failure(FailureType.p360SdkReturnedError, failureMessage);
					
					mListener.onFailure(failureInfo);
					return;
				}
				else{
					mListener.onSuccess(new MoyoData());
					return;
				}
			}
			else {
				L.d("ERRORinvitaion failed" + status);
				
				String failureMessage = "invitaion failed";
				Failure failureInfo = new Failure(FailureType.p360SdkReturnedError, failureMessage);
				
				mListener.onFailure(failureInfo);
				return;
			}

		} catch (Exception e){
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			
			String errorMessage = 
					e.getClass().toString() + (e.getMessage() == null? "" : (" " + e.getMessage()));
			Failure failureInfo = new Failure(FailureType.localCodeThrewException, errorMessage);
			
			mListener.onFailure(failureInfo);
		}

	}


}
