/*
 * Holds the endpoint URLs and payment settings used by the P360 code, with fixed defaults that
 * setDebug rebuilds from the base URL.
 */
package com.norvonex.moyosdkp360;

import com.norvonex.moyosdk.Constants;

public class ConstantsP360 extends Constants{
	public static final String moyoSDKVersion = "1.1.3";
	
	/**
	 * These fields are not final, so setDebug can reassign them; the token and user-info tasks
	 * read them when each request is made.
	 */
	public static String accessTokenRequestUrl = "https://api.service.example/p360/code";
	public static String refreshTokenRequestUrl = "https://api.service.example/p360/refresh";
	public static String userMeRequestUrl = "https://api.service.example/p360/user_me";
	public static String MoyoIDTo360IDConvertUrl = "https://api.service.example/p360/single_to_360id";
	public static String friendsIDConvertUrl = "https://api.service.example/p360/multiple";
	public static String paygateSyncRequestUrl = "https://api.service.example/pg/pg360/check_order";
	
	public static String gameMoneyExchageRate = "1";
	public static String pgNotifyUri = "https://api.service.example/pg/pg360/notify";
	
	/**
	 * Calls the parent setDebug before rebuilding, so each URL is built from moyoBaseUrl as it
	 * stands after that call.
	 */
	public static void setDebug(boolean is_debug){
		Constants.setDebug(is_debug);
		
		// The appended paths carry no leading slash, so any separator must come from moyoBaseUrl.
		accessTokenRequestUrl = moyoBaseUrl + "p360/code";
		refreshTokenRequestUrl = moyoBaseUrl + "p360/refresh";
		userMeRequestUrl = moyoBaseUrl + "p360/user_me";
		MoyoIDTo360IDConvertUrl = moyoBaseUrl + "p360/single_to_360id";
		friendsIDConvertUrl = moyoBaseUrl +  "p360/multiple";
		paygateSyncRequestUrl = moyoBaseUrl +  "pg/pg360/check_order";
		// The exchange rate is reset to "1", the same as its default.
		gameMoneyExchageRate = "1";
		pgNotifyUri =  moyoBaseUrl + "pg/pg360/notify";
	}
}
