/*
 * Lists the five platform values that MoyoConfig.getPlatform can return.
 */
package com.norvonex.moyosdk.common;

public enum Platform {
	platform360Market, 
	platform91hiapk, 
	platformMoyoOnly, 
	platformSMSOnly, 
	platformXiaomi
}
