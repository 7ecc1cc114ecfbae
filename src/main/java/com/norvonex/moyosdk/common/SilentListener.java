/*
 * Listener that ignores both outcomes and only logs at info level, for calls that need a
 * MoyoListener but no result handling.
 */
package com.norvonex.moyosdk.common;

import android.util.Log;

import com.norvonex.moyosdk.common.moyodata.MoyoData;

class SilentListener<T extends MoyoData> implements MoyoListener<T> {
	public void onSuccess(T data) {
		Log.i(MoyoClient.LOGGING_TAG,
				"silent listener onFailue() called and will not do anything.");
	}

	public void onFailure(Failure failure) {
		Log.i(MoyoClient.LOGGING_TAG,
				"silent listener onFailue() called and will not do anything.");
	}
}
