package com.norvonex.moyosdk.moyodatatypes;

/**
 * This class is used for type-safe casts
 */
public class MoyoData {
	/**
	 * Null-type payload.
	 */
}
