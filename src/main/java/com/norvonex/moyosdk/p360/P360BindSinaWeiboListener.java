/*
 * Turns the Matrix result of a weibo bind into a MoyoListener outcome. Any non-empty data string
 * counts as success, without being parsed. Null or empty data becomes a CHANNEL_SDK_LEVEL_ERROR.
 * Both outcomes are posted to the UI thread of the activity given to the constructor.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.FailureType;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.utils.MoyoListenerFailureRunnable;
import com.norvonex.moyosdk.common.utils.MoyoListenerSuccessRunnable;
import com.norvonex.moyosdk.common.utils.StringUtility;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class P360BindSinaWeiboListener implements IDispatcherCallback {
    
    private Activity mActivity;
    private MoyoListener<MoyoNull> mListener;
    
    public P360BindSinaWeiboListener(Activity activity, MoyoListener<MoyoNull> listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onFinished(String data) {
        // Only null or empty counts as failure here; an error payload in JSON form would still
        // count as success.
        if (StringUtility.isNullOrEmpty(data)) {
            Failure f = new Failure(FailureType.CHANNEL_SDK_LEVEL_ERROR, "360 returned null data");
            mActivity.runOnUiThread(new MoyoListenerFailureRunnable<MoyoNull>(mListener, f));
        } else {
            mActivity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoNull>(mListener, MoyoNull.VALUE));
        }
        
    }

}
