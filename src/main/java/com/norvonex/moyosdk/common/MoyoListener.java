/*
 * Receives each SDK call's outcome: a MoyoData result or a Failure.
 */
package com.norvonex.moyosdk.common;

import com.norvonex.moyosdk.common.moyodata.MoyoData;

public interface MoyoListener<T extends MoyoData> {
	void onSuccess(T data);
	void onFailure(Failure failure);
}
