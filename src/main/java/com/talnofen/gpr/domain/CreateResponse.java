/*
 * Carries the reply to a new referral as two plain strings, status and message, with no checking
 * of their values.
 */
package com.talnofen.gpr.domain;

/**
 * The backend's answer to a new referral: status CREATED, or ERROR with a message.
 */
public class CreateResponse extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
