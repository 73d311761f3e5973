/*
 * Holds a call's outcome; success is a primitive, so a fresh instance reads as failed until set,
 * while message stays null.
 */
package com.welvonia.model;

/**
 * The answer to a call that stores something: whether it succeeded, and the server's message.
 */
public class MethodResult {

	private boolean success;
	private String message;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "MethodResult [success=" + success + ", message=" + message + "]";
	}

}
