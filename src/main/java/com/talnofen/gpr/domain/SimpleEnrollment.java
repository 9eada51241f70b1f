/*
 * Holds an id, full name, profile image URL, speciality and location for one end of a referral.
 */
package com.talnofen.gpr.domain;

import java.io.Serializable;

/**
 * One physician as a referral names it: the sender or the recipient. Serializable because a
 * Referral carries it in a Bundle.
 */
public class SimpleEnrollment implements Serializable {

	/**
	 * Checked when a Referral holding this object is deserialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0 in a fresh instance, which is how both ends of a new Referral start.
	 */
	private long id;
	private String fullName;
	private String profileImageUrl;
	/**
	 * A speciality as text, unlike the long speciality id in CreateUserRequest.
	 */
	private String speciality;
	private String location;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
