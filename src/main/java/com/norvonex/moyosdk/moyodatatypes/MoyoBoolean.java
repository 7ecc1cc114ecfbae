package com.norvonex.moyosdk.moyodatatypes;

/**
 * Payload for returned value of type boolean.
 */
public class MoyoBoolean extends MoyoData {

	/**
	 * Mutable holder; setValue replaces the value passed to the constructor.
	 */
	private boolean mValue;

	public MoyoBoolean(boolean value) {
		mValue = value;
	}

	public boolean value() {
		return mValue;
	}

	public void setValue(boolean value) {
		mValue = value;
	}

}
