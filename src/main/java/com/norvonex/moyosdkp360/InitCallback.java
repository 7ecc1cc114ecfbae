/*
 * Reports success to the listener as soon as the SDK's init dispatcher finishes, ignoring the
 * returned result string entirely.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class InitCallback implements IDispatcherCallback {
	MoyoListener<MoyoData> mListener;

	public InitCallback(MoyoListener<MoyoData> listener) {
		mListener = listener;
	}

	@Override
	public void onFinished(String result) {
		mListener.onSuccess(new MoyoData());
	}
}
