/*
 * Carries a FailureType and a message to MoyoListener.onFailure; toString renders both, e.g.
 * "Failure(type: invalidParams, message: ...)".
 */
package com.norvonex.moyosdk.listeners;

public class Failure {
	public FailureType type;
	public String message;
	
	public Failure(FailureType type, String message) {
		super();
		this.type = type;
		this.message = message;
	}
	
	private Failure() {
		super();
	}
	
	@Override
	public String toString() {
		return "Failure(type: " + type.toString() + ", message: " + message + ")";
	}
	
}
