package com.norvonex.moyosdk.moyodatatypes;

/**
 * Payload for any subclass of {@link Number}.
 * 
 * @param <T>
 */
public class MoyoPrimitive<T extends Number> extends MoyoData {

	/**
	 * Mutable holder for a Number payload; setValue replaces it.
	 */
	private T mValue;

	public MoyoPrimitive(T value) {
		mValue = value;
	}

	public T value() {
		return mValue;
	}

	public void setValue(T value) {
		mValue = value;
	}

}
