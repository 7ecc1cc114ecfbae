/*
 * Forwards the channel SDK's init completion to MoyoClientP360.p360InitCallback with the activity,
 * config and listener it was built with. The callback's data string is never read, so any result
 * counts as finished initialisation.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.MoyoConfig;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class P360InitListener implements IDispatcherCallback{
	private Activity mActivity;
	private MoyoConfig mConfig;
	private MoyoListener<MoyoNull> mListener;
	
	public P360InitListener(Activity activity, MoyoConfig config, MoyoListener<MoyoNull> listener){
		mActivity = activity;
		mConfig = config;
		mListener = listener;
	}

	@Override
	public void onFinished(String data) {
		MoyoClientP360 client = MoyoClientP360.getInstance();
		client.p360InitCallback(mActivity, mConfig, mListener);
	}
}
