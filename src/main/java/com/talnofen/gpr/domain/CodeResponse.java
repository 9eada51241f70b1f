/*
 * Holds the type, email address and phone number returned for a code; only the type has a getter.
 */
package com.talnofen.gpr.domain;

import java.io.Serializable;

/**
 * What the backend knows of an invitation code. It travels as an Intent extra, so it is
 * Serializable.
 */
public class CodeResponse implements Serializable {

	/**
	 * Version checked when the extra is deserialized; a mismatch makes reading fail.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String emailAddress;
	private String phoneNumber;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
