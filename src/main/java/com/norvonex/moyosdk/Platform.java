/*
 * Platform choices, which PlatformHelper maps to short name strings.
 */
package com.norvonex.moyosdk;

public enum Platform
{
	platformNull,
	platform360Market,
	platform91hiapk,
	platformMoyoOnly,
	platformSMSOnly,
	platformXiaomi,
}
