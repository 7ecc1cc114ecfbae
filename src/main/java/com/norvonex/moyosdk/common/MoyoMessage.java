/*
 * Carries one message to send: its text, the target user and its message type, all fixed at
 * construction.
 */
package com.norvonex.moyosdk.common;

import com.norvonex.moyosdk.common.moyodata.MoyoUser;

public class MoyoMessage {
	private MoyoUser mTarget;
	private MessageType mMessageType;
	private String mContent;
	
	/**
	 * The parameters come content first, then target and type, not in field order.
	 */
	public MoyoMessage(String content, MoyoUser target, MessageType messageType) {
		this.mContent = content;
		this.mTarget = target;
		this.mMessageType = messageType;
	}

	public String getContent() {
		return mContent;
	}

	public MoyoUser getTarget() {
		return mTarget;
	}

	public MessageType getMessageType() {
		return mMessageType;
	}
	
	@Override
	public String toString() {
		return "MoyoMessage [mContent=" + mContent + ", mTarget=" + mTarget
				+ ", mMessageType=" + mMessageType + "]";
	}
}
