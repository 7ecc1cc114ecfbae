package com.norvonex.moyosdk.common.utils;

import com.norvonex.moyosdk.common.MoyoListener;
import com.norvonex.moyosdk.common.moyodata.MoyoData;

/**
 * Hands a result to a listener; posted to the UI thread with runOnUiThread.
 */
public class MoyoListenerSuccessRunnable<T extends MoyoData> implements Runnable {
	private MoyoListener<T> mListener;
	private T mData;

	public MoyoListenerSuccessRunnable(MoyoListener<T> listener, T data) {
		mListener = listener;
		mData = data;
	}

	@Override
	public void run() {
		mListener.onSuccess(mData);
	}
}
