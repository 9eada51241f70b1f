/*
 * Holds the sign-in result: token, username, full name, enrollment id, profile image and image URL
 * prefix, plus a check of whether the session looks signed in.
 */
package com.talnofen.gpr.domain;

/**
 * The signed-in user as the sign-in call returns it. GPRContext keeps it in preferences.
 */
public class User {

	private String token;
	private String username;
	private String fullName;
	/**
	 * Boxed and starting at 0, so a fresh User is not valid; the setter also accepts null.
	 */
	private Long enrollmentId = 0L;
	private String profileImage;
	private String imageUrlPrefix;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Long getEnrollmentId() {
		return enrollmentId;
	}

	public void setEnrollmentId(Long enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getImageUrlPrefix() {
		return imageUrlPrefix;
	}

	public void setImageUrlPrefix(String imageUrlPrefix) {
		this.imageUrlPrefix = imageUrlPrefix;
	}

	/**
	 * Signed in: a token and an enrollment id above 0.
	 */
	public boolean isValid() {
		// The null checks come first, so a null token or id gives false instead of an exception;
		// for example, token abc with enrollment id 0 gives false.
		return token != null && token.length() > 0 && enrollmentId != null && enrollmentId > 0;
	}
}
