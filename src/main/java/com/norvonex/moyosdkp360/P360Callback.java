/*
 * Checks raw response strings from the 360 SDK and reports problems to a MoyoListener. Each check
 * returns true once it has delivered a Failure through onFailure, and false when nothing was
 * reported, so a caller can stop on true.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;

import org.json.JSONException;
import org.json.JSONObject;

public class P360Callback {
    
    /**
     * Null or empty content is handled by minimumCheck first. Otherwise errno 0 means success; 400
     * and 4002 map to p360SdkReturnedError, 4001 to accessTokenExpired, and any other code to
     * p360GaveUnknownError with the full content attached.
     */
    static boolean checkErrorFromReturnContent(String content, MoyoListener listener) {
        if(minimumCheck(content, listener)) return true;
        
        try {
            JSONObject json = new JSONObject(content);
            int errno = json.getInt("errno");
            
            switch (errno) {
            case 0:
                return false; // no error
            case 400:
            case 4002:
                listener.onFailure(new Failure(FailureType.p360SdkReturnedError, "p360 SDK says: " + content));
                return true;
            case 4001:
                listener.onFailure(new Failure(FailureType.accessTokenExpired, "token expired"));
                return true;
            default:
                listener.onFailure(new Failure(FailureType.p360GaveUnknownError, "p360 SDK says: " + content));
                return true;
            }
        } catch (JSONException e1) {
            // Content that is not JSON, or that lacks an integer errno, is reported as an unknown
            // error.
            e1.printStackTrace();
            listener.onFailure(new Failure(FailureType.p360GaveUnknownError, "p360 SDK says: " + content));
            return true;
        }
        
    }
    
    public static boolean minimumCheck(String content, MoyoListener listener) {
        if (content == null || content.length() == 0) {
            listener.onFailure(new Failure(FailureType.p360SdkReturnedNullData, "360 SDK return null data")); 
            return true;
        }
        return false;
    }
    
    /**
     * Reports weiboCheckingIsNotFinished while the singleton client says the Weibo check has not
     * been called yet.
     */
    public static boolean checkWeiboCheckedIn(MoyoListener listener) {
        boolean result = false;
        if(!MoyoClientP360.getInstance().isWeiboCheckedCalled()) {
            String error = "checkSinaWeiboBindingStatus is not called (or finished) yet";
            listener.onFailure(new Failure(FailureType.weiboCheckingIsNotFinished, error));
            result = true;
        }
        return result;
    }
}
