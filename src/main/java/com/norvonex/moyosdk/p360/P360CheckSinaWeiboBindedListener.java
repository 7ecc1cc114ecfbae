/*
 * Reports whether a weibo account is bound by parsing the Matrix result string into a MoyoBoolean.
 * onFinished hands the data to processData, which either returns the flag or throws a Failure.
 * Both outcomes are delivered to the listener on the UI thread of the stored activity.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoBoolean;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.norvonex.moyosdk.common.utils.MoyoListenerSuccessRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

class P360CheckSinaWeiboBindedListener implements IDispatcherCallback {
    
    private Activity mActivity;
    private MoyoListener<MoyoBoolean> mListener;
    
    public P360CheckSinaWeiboBindedListener(Activity activity, MoyoListener<MoyoBoolean> listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onFinished(String data) {
        // Null data and JSON errors both reach the catch as a Failure, so the listener gets
        // exactly one call: success or failure.
        try {
            boolean status = processData(data);
            // MoyoBoolean.getValue wraps the parsed flag, so a status of 1 reaches the listener as
            // true and any other status as false.
            mActivity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoBoolean>(mListener,
                    MoyoBoolean.getValue(status)));
        } catch (Failure f) {
            mActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoBoolean>(mListener, f));
        }
    }
    
    
    /**
     * {"data":{"status":1}} gives true, and any other status gives false. A missing "data" object
     * or "status" key, or null data, becomes a CHANNEL_SDK_LEVEL_ERROR.
     */
    private boolean processData(String data) throws Failure {
        if (data == null) {
            throw new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "360 returned null data");
        }
        try {
            // Parsing is strict: "data" must be an object and "status" must read as an int, or
            // getJSONObject or getInt throws.
            JSONObject result = new JSONObject(data);
            JSONObject actualData = result.getJSONObject("data");
            int status = actualData.getInt("status");
            
            // status 1 means a weibo account is bound
            return (status == 1) ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "incomprehensible json data", e);
        }
    }

}
