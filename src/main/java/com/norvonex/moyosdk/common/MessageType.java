/*
 * Kinds of message: an invitation, a gift, or a normal message.
 */
package com.norvonex.moyosdk.common;

public enum MessageType
{
    INVITATION,
    GIFT,
    NORMAL
}
