/*
 * Names three P360 user data sources: USER_ME, GAME_FRIEND and INVITABLE_FRIEND.
 */
package com.norvonex.moyosdk.p360;

enum P360UserDataSource {
	USER_ME,
	GAME_FRIEND,
	INVITABLE_FRIEND
	;
}
