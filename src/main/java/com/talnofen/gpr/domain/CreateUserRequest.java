/*
 * Collects sign-up data in plain fields. One instance is filled in step by step, so any field a
 * later step has not set yet is still null, 0 or false.
 */
package com.talnofen.gpr.domain;

import java.io.Serializable;

/**
 * The sign-up data gathered over several screens. It travels as an Intent extra, so it is
 * Serializable.
 */
public class CreateUserRequest implements Serializable {

	/**
	 * Checked on deserialization; changing it makes an instance written with the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; nothing here trims or checks it.
	 */
	private String username;
	private String usernameType;
	private String countryCode;
	private String firstName;
	private String lastName;
	private String registrationNumber;
	private String password;
	/**
	 * A speciality id, not a name; 0 until one is chosen.
	 */
	private long speciality;
	private boolean medicalStudent;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameType() {
		return usernameType;
	}

	public void setUsernameType(String usernameType) {
		this.usernameType = usernameType;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getSpeciality() {
		return speciality;
	}

	public void setSpeciality(long speciality) {
		this.speciality = speciality;
	}

	public boolean isMedicalStudent() {
		return medicalStudent;
	}

	public void setMedicalStudent(boolean medicalStudent) {
		this.medicalStudent = medicalStudent;
	}

}
