package com.norvonex.moyosdk.common.moyodata;

/**
 * The result of a call that has nothing to hand back.
 */
public class MoyoNull implements MoyoData {
	public static final MoyoNull VALUE = new MoyoNull();

	private MoyoNull() {
	}
}
