package com.norvonex.moyosdk.listeners;

import com.norvonex.moyosdk.moyodatatypes.MoyoData;

/**
 * Custom listener.
 * @param <T> Type of data related to request.
 */
public abstract class MoyoListener<T extends MoyoData> {

	/**
	 * Called with the request's payload, typed by T.
	 */
	public abstract void onSuccess(T returnValue);

	/**
	 * Called with a Failure holding the category and message.
	 */
	public abstract void onFailure(Failure reason);
}
