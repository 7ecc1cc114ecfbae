/*
 * Handles the channel SDK's logout result by telling MoyoClientP360 that logout is complete, then
 * reporting success to the listener on the UI thread. The data string is never read, so every
 * callback counts as a successful logout.
 */
package com.norvonex.moyosdk.p360;

import android.app.Activity;

import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoNull;
import com.norvonex.moyosdk.common.utils.MoyoListenerSuccessRunnable;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

class P360LogoutListener implements IDispatcherCallback{
	private Activity mActivity;
	private MoyoListener<MoyoNull> mListener;
	
	public P360LogoutListener(Activity activity, MoyoListener<MoyoNull> listener){
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public void onFinished(String data) {
		MoyoClientP360 client = MoyoClientP360.getInstance();
		client.logoutCompleteCallback();
			
		mActivity.runOnUiThread(new MoyoListenerSuccessRunnable<MoyoNull>(mListener, MoyoNull.VALUE));
	}
}
