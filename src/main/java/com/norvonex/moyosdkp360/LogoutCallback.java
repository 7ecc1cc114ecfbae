/*
 * Turns the SDK's logout result into a listener success or failure. After minimumCheck screens the
 * raw string, the error number is read from the "erron" key when present, otherwise from "errno".
 * Zero is success, and anything else reports the full result as a p360SdkReturnedError failure. If
 * neither key exists, getInt throws and a localCodeThrewException failure is reported.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.norvonex.utils.L;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;

public class LogoutCallback implements IDispatcherCallback {
    MoyoListener<MoyoData> mListener;

    public LogoutCallback(MoyoListener<MoyoData> listener) {
        mListener = listener;
    }

    @Override
    public void onFinished(String result) {
    	L.d(result);

    	if(P360Callback.minimumCheck(result, mListener))
    		return;
    	
    	try {
    		JSONObject jsonObject = new JSONObject(result);

    		int errno;
    		
    		// Checked before errno, so an answer carrying both keys is judged by erron alone.
    		if(jsonObject.has("erron")){
    			errno = jsonObject.getInt("erron");
    		}
    		else{
    			errno = jsonObject.getInt("errno");
    		}
    		
    		// Example: {"errno":3} gives 3, so the listener gets a failure whose message is that
    		// whole JSON text.
    		if (errno == 0){
    			mListener.onSuccess(new MoyoData());
    		}
    		else {
    			L.d("ERRORlogout error");
    			
    			Failure failureInfo = new Failure(FailureType.p360SdkReturnedError, result);
    			mListener.onFailure(failureInfo);
    		}
    		
    	} catch (Exception e) {
    		L.d("ERROR" + e.getMessage());
    		e.printStackTrace();
    		
    		String errorMessage = 
    				e.getClass().toString() + (e.getMessage() == null? "" : (" " + e.getMessage()));
    		Failure failureInfo = new Failure(FailureType.localCodeThrewException, errorMessage);
    		
    		mListener.onFailure(failureInfo);
    	}
    }	
}
