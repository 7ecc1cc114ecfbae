/*
 * Starts the login chain from the SDK's login result. minimumCheck screens the raw string first.
 * With errno 0, the code in data goes to GetAccessTokenAsyncTask, which later reports to the same
 * listener. Any other errno reports the whole result as a p360SdkReturnedError failure. Parse
 * errors become localCodeThrewException.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class LoginCallback implements IDispatcherCallback {
	MoyoListener<MoyoData> mListener;

	public LoginCallback(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		L.d(result);

		if(P360Callback.minimumCheck(result, mListener))
			return;

		String code = null;

		try {
			JSONObject jsonObject = new JSONObject(result);

			int errno = jsonObject.getInt("errno");
			if (errno == 0){
				//no error, get success
				JSONObject jsonData = jsonObject.getJSONObject("data");
				code = jsonData.getString("code");
				// No listener call is made here on success; the token task exchanges the code and,
				// through GetMyInfoAsyncTask, later calls onSuccess or onFailure.
				new GetAccessTokenAsyncTask(mListener).execute(code);
			}
			else {
				L.d("code error");
				
				Failure failureInfo = new Failure(FailureType.p360SdkReturnedError, result);
				mListener.onFailure(failureInfo);
			}
		} catch (Exception e) {
			// String.valueOf logs the text "null" when the exception has no message.
			L.d(String.valueOf(e.getMessage()));
			e.printStackTrace();
			
			String errorMessage = 
					e.getClass().toString() + (e.getMessage() == null? "" : (" " + e.getMessage()));
			Failure failureInfo = new Failure(FailureType.localCodeThrewException, errorMessage);
			
			mListener.onFailure(failureInfo);
		}
	}
}
