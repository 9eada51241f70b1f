/*
 * Holds the availability reply as a status and a message string, with no checks on either.
 */
package com.talnofen.gpr.domain;

/**
 * The backend's answer to whether a username is free (ERROR when it is taken).
 */
public class ValidateUserResponse {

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
