/*
 * Holds the status, message and verification id of the reset-code reply as plain strings.
 */
package com.talnofen.gpr.domain;

/**
 * The backend's answer to a reset-code request; the verification id goes with the code.
 */
public class ForgotPasswordResponse {

	private String status;
	private String message;
	/**
	 * Kept exactly as received; nothing here checks it against the status.
	 */
	private String verificationId;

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

	public String getVerificationId() {
		return verificationId;
	}

	public void setVerificationId(String verificationId) {
		this.verificationId = verificationId;
	}

}
