/*
 * Holds a user id and a password as plain strings for the sign-in call, with no trimming or
 * checking of either.
 */
package com.talnofen.gpr.domain;

/**
 * Sign-in credentials; the user id is sent as the username.
 */
public class LoginRequest {

	private String userId;
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
