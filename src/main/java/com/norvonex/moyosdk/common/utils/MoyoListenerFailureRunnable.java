package com.norvonex.moyosdk.common.utils;

import com.norvonex.moyosdk.common.Failure;
import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoData;

/**
 * Hands a failure to a listener; posted to the UI thread with runOnUiThread.
 */
public class MoyoListenerFailureRunnable<T extends MoyoData> implements Runnable {
	private MoyoListener<T> mListener;
	private Failure mFailure;

	public MoyoListenerFailureRunnable(MoyoListener<T> listener, Failure failure) {
		mListener = listener;
		mFailure = failure;
	}

	@Override
	public void run() {
		mListener.onFailure(mFailure);
	}
}
