/*
 * Version strings that MoyoClientSMS.init passes to initialize.
 */
package com.norvonex.moyosdk.smspg;

class ConstantsSMS {

	public static String SMSSDKVersion = "1.0.2";
	public static String libMMSDKVersion = "1.2.0";
	
}
