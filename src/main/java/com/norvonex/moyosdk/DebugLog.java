package com.norvonex.moyosdk;

import android.util.Log;

/**
 * Debug log of the SDK; AbstractMoyoClient.initialize switches it by MoyoConfig.enablePrintLog.
 */
public class DebugLog {
	static boolean enabled = true;
	
	public static void d(String message) {
		if (enabled) {
			Log.d("moyosdk", message);
		}
	}
}
