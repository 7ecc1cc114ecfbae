/*
 * Distinguishes gift messages from chat messages.
 */
package com.norvonex.moyosdk;

public enum MessageType {
	MSG_TYPE_GIFT,
	MSG_TYPE_CHAT,
}
