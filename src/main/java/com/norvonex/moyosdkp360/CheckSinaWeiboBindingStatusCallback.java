/*
 * Handles the game-center SDK's Sina Weibo binding check and reports the result to a listener as a
 * boolean. It first marks the check finished on the client singleton, then lets minimumCheck
 * screen the raw JSON. If that check does not end the call, data.status of 1 yields true and any
 * other number yields false. A parse error becomes a localCodeThrewException failure.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoBoolean;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class CheckSinaWeiboBindingStatusCallback implements IDispatcherCallback{
	private MoyoListener<MoyoBoolean> mListener;
	
	public CheckSinaWeiboBindingStatusCallback(MoyoListener<MoyoBoolean> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String jsonData) {
		L.d(jsonData);
		
		// Set before minimumCheck, so the check counts as finished even when the answer is
		// rejected or fails to parse.
		MoyoClientP360.getInstance().setWeiboCheckedFinished(true);
		
		if(P360Callback.minimumCheck(jsonData, mListener))
			return;


		try{
			JSONObject jsonObject = new JSONObject(jsonData);
			// A missing data object or status key throws here and lands in the catch below.
			int status = jsonObject.getJSONObject("data").getInt("status");
			
			if(status == 1){
				mListener.onSuccess(new MoyoBoolean(true));
			}else {
				mListener.onSuccess(new MoyoBoolean(false));
			}
		}  catch (Exception e){
			L.d("ERROR" + e.getMessage());
			e.printStackTrace();
			
			// Example: a JSONException with message "x" gives "class org.json.JSONException x"; a
			// null message appends nothing.
			String errorMessage = 
					e.getClass().toString() + (e.getMessage() == null? "" : (" " + e.getMessage()));
			Failure failureInfo = new Failure(FailureType.localCodeThrewException, errorMessage);
			
			mListener.onFailure(failureInfo);
		}

	}


}
