/*
 * The private constructor leaves TRUE and FALSE as the only instances, so results can be compared
 * with ==. getValue(boolean) picks one and getValue() reads it back.
 */
package com.norvonex.moyosdk.common.moyodata;

/**
 * A boolean result, one shared instance for each value.
 */
public class MoyoBoolean implements MoyoData {
	public static final MoyoBoolean TRUE = new MoyoBoolean(true);
	public static final MoyoBoolean FALSE = new MoyoBoolean(false);

	private final boolean mValue;

	private MoyoBoolean(boolean value) {
		mValue = value;
	}

	public static MoyoBoolean getValue(boolean value) {
		return value ? TRUE : FALSE;
	}

	public boolean getValue() {
		return mValue;
	}
}
