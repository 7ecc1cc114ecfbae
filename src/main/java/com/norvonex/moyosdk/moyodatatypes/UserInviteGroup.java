package com.norvonex.moyosdk.moyodatatypes;

/**
 * serialize stores the constant name; deserialize reads it back via valueOf.
 */
public enum UserInviteGroup {	
	INVITE_GROUP_WEIBO, //user is from weibo
	INVITE_GROUP_CONTACTS, // user is from contacts list
	INVITE_GROUP_RECOMMENDED //user is recommended
}
