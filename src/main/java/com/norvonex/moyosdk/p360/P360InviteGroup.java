/*
 * Names three P360 invite groups: WEIBO, CONTACTS and RECOMMEND.
 */
package com.norvonex.moyosdk.p360;

enum P360InviteGroup {
	WEIBO,
	CONTACTS,
	RECOMMEND
	;
	
}
