/*
 * Holds a P360 access token string, set once in the constructor and exposed only through a getter.
 */
package com.norvonex.moyosdk.p360;

class P360Token {
	private String mAccessToken;
	
	public P360Token(String accessToken){
		mAccessToken = accessToken;
	}
	
	public String getAccessToken(){
		return mAccessToken;
	}
}
