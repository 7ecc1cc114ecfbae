/*
 * Holds SDK settings as public fields. The constructor sets portrait, debug, logging and SMS on,
 * an app id of 0, and null names and SMS keys. The secret, platform and Weibo id stay at the Java
 * default of null.
 */
package com.norvonex.moyosdk;

public class MoyoConfig {
	
	public boolean isLandscape;
	public boolean isDebug;
	public boolean enablePrintLog;
	public boolean isUsingSmsPg;
	public int moyoAppId;
	public String moyoAppSecret;
	public String appName;
	public Platform platform;
	
	public String smsAppId;
	public String smsAppkey;
	public String weiboAppId;
	
	public MoyoConfig() {
		isLandscape = false;
		isDebug = true;
		enablePrintLog = true;
		isUsingSmsPg = true;
		moyoAppId = 0;
		appName = null;
		smsAppId = null;
		smsAppkey = null;
	}

}
