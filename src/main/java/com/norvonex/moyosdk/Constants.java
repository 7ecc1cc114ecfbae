package com.norvonex.moyosdk;

public class Constants {
	/**
	 * Base URL of the Moyo server; ends in "/", so paths are appended as in "auth/login".
	 */
	public static String moyoBaseUrl = "https://api.service.example/";
	
	public static final String MoyoCommonSDKVersion = "1.0.11";
	/**
	 * Set by AbstractMoyoClient.initialize to the version its channel client passes.
	 */
	public static String moyoSDKVersion = MoyoCommonSDKVersion;
	
	static String ssoDataFilename = "moyo_sso_token";
	static int activityRequestCode = 12646;
	
	public static void setDebug(boolean isDebug) {
		if (isDebug) {
			moyoBaseUrl = "https://test.service.example/";
		} else {
			moyoBaseUrl = "https://api.service.example/";
		}
		moyoBaseUrl = System.getProperty("moyo.base.url", moyoBaseUrl);
	}
}
