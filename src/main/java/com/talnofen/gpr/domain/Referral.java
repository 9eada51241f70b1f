/*
 * Describes one referral: sender and recipient as SimpleEnrollment objects, a ReferralType,
 * patient and contact details as plain strings, and a long createdOn value.
 */
package com.talnofen.gpr.domain;

import java.io.Serializable;

/**
 * A referral between two physicians. It is passed in a Bundle, so it is Serializable. Both ends
 * start out as empty enrollments, never null.
 */
public class Referral implements Serializable {

	/**
	 * Checked when the object is deserialized from a Bundle; the nested SimpleEnrollment has its
	 * own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Created together with the object, so both getters can be used on a fresh Referral without a
	 * null check; their ids start at 0.
	 */
	private SimpleEnrollment referringFrom = new SimpleEnrollment();
	private SimpleEnrollment referringTo = new SimpleEnrollment();
	private ReferralType referralType;
	private String patientName;
	/**
	 * Age is text, so no range or number check applies.
	 */
	private String patientAge;
	/**
	 * Urgency is free text, not an enum.
	 */
	private String urgency;
	private String reason;
	private String patientContactPhone;
	private String patientContactEmail;
	private String patientContactAddress;
	/**
	 * Stays 0 until setCreatedOn is called; nothing here fills it in.
	 */
	private long createdOn;

	public SimpleEnrollment getReferringFrom() {
		return referringFrom;
	}

	/**
	 * Stores whatever it gets, null included, so the never-null rule lasts only while callers pass
	 * real objects.
	 */
	public void setReferringFrom(SimpleEnrollment referringFrom) {
		this.referringFrom = referringFrom;
	}

	public SimpleEnrollment getReferringTo() {
		return referringTo;
	}

	public void setReferringTo(SimpleEnrollment referringTo) {
		this.referringTo = referringTo;
	}

	public ReferralType getReferralType() {
		return referralType;
	}

	public void setReferralType(ReferralType referralType) {
		this.referralType = referralType;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public String getUrgency() {
		return urgency;
	}

	public void setUrgency(String urgency) {
		this.urgency = urgency;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getPatientContactPhone() {
		return patientContactPhone;
	}

	public void setPatientContactPhone(String patientContactPhone) {
		this.patientContactPhone = patientContactPhone;
	}

	public String getPatientContactEmail() {
		return patientContactEmail;
	}

	public void setPatientContactEmail(String patientContactEmail) {
		this.patientContactEmail = patientContactEmail;
	}

	public String getPatientContactAddress() {
		return patientContactAddress;
	}

	public void setPatientContactAddress(String patientContactAddress) {
		this.patientContactAddress = patientContactAddress;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

}
