/*
 * Holds the settings an app passes in to start the SDK: app id, key and name, screen orientation,
 * and whether SMS payment and the test server are used. These six values are fixed by the
 * constructor. The platform and the SMS app id and key have package-private setters, so only code
 * in this package fills them in later; MoyoClient.initialize sets the platform before handing the
 * config to MoyoOAuthClient.
 */
package com.norvonex.moyosdk.common;

public class MoyoConfig {
	private int mAppId;
	private String mAppKey;
	private String mAppName;
	
	private boolean mIsLandscape;
	private boolean mIsUsingSmsPg;
	private boolean mIsUsingTestServer;
	
	private String mSmsAppId;
	private String mSmsAppKey;

	private Platform mPlatform;
	
	public MoyoConfig(int appId, String appKey, String appName, boolean isLandscape, boolean isUsingSmsPg, boolean isUsingTestServer) {
		this.mAppId = appId;
		this.mAppKey = appKey;
		this.mAppName = appName;
		this.mIsLandscape = isLandscape;
		this.mIsUsingSmsPg = isUsingSmsPg;
		this.mIsUsingTestServer = isUsingTestServer;
	}
	
	/**
	 * Called by MoyoClient.initialize with the platform chosen by the subclass, so getPlatform
	 * returns null until then.
	 */
	void setPlatform(Platform platform) {
		this.mPlatform = platform;
	}

	public int getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getAppName() {
		return mAppName;
	}
	
	public Platform getPlatform() {
		return mPlatform;
	}

	public boolean isLandscape() {
		return mIsLandscape;
	}

	public boolean isUsingSmsPg() {
		return mIsUsingSmsPg;
	}

	public boolean isUsingTestServer() {
		return mIsUsingTestServer;
	}

	String getSmsAppId() {
		return mSmsAppId;
	}

	void setSmsAppId(String smsAppId) {
		this.mSmsAppId = smsAppId;
	}

	String getSmsAppkey() {
		return mSmsAppKey;
	}

	void setSmsAppkey(String smsAppkey) {
		this.mSmsAppKey = smsAppkey;
	}
	
	/**
	 * Returns the config held by the MoyoOAuthClient singleton, which is the one
	 * MoyoClient.initialize passed to it; MoyoLoginActivity reads its orientation this way.
	 */
	public static MoyoConfig getInitConfig() {
		MoyoOAuthClient client = MoyoOAuthClient.getInstance();
		return client.getConfig();
	}
}
