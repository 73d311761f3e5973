/*
 * Holds the single status string of a like answer, null until set.
 */
package com.welvonia.model;

/**
 * The answer to a like: status "success" or "failed".
 */
public class Like {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
