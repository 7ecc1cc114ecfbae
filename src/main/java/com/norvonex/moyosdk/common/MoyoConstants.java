/*
 * Keeps mutable static SDK settings: the server base URL, the SDK versions reported to the server,
 * and fixed retry and request values.
 */
package com.norvonex.moyosdk.common;

public class MoyoConstants {
	public static String moyoBaseUrl;
	public static String DOWNLOAD_URL;
	
	public static final String moyoCommonSdkVersion = "1.1.0";
	public static String moyoSdkVersion;
	public static String channelSdkVersion;
	
	static boolean isSmsPgInitComplete = false;
	
	static String ssoDataFilename = "fvjh98hfjdf";
	
	public static final int CHECK_ORDER_RETRY_COUNT = 30;
	static int activityRequestCode = 12646;
	
	public static void setConstants(MoyoConfig config) {
		if (config.isUsingTestServer()) {
			moyoBaseUrl = "https://test.sdk-server.example/";
		} else {
			moyoBaseUrl = "https://api.sdk-server.example/";
		}
		// A "moyo.base.url" system property, when set, replaces either URL chosen above.
		moyoBaseUrl = System.getProperty("moyo.base.url", moyoBaseUrl);
		
	}
}
