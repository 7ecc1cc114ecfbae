/*
 * Returns true when the string is null or has length zero.
 */
package com.norvonex.moyosdk.common.utils;

public class StringUtility {
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}
}
