/*
 * Static helpers that read backend JSON into PhyFilter, Physician, SimpleEnrollment and Referral
 * objects. text is the common field reader, and toLong parses numeric arguments for the services.
 * The single-object extractors work field by field, the list extractors loop over a JSONArray, and
 * extractReferral builds its two enrollments with extractEnrollment.
 */
package com.talnofen.gpr.service;

import com.talnofen.gpr.domain.PhyFilter;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.domain.ReferralType;
import com.talnofen.gpr.domain.SimpleEnrollment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds domain objects from the backend's JSON objects (names as in the backend contract).
 * Absent values stay null.
 */
public class ExtractFromJsonServiceUtil {

	/** A filter entry: {id, value}. */
	public static PhyFilter extractFilter(JSONObject json) throws JSONException {
		PhyFilter filter = new PhyFilter();
		// Unlike the other extractors, getInt and getString throw JSONException when the key is
		// absent or of the wrong type.
		filter.setId(json.getInt("id"));
		filter.setValue(json.getString("value"));
		return filter;
	}

	/** The physician object of /api/physician/detail. */
	public static Physician extractPhysician(JSONObject json) {
		Physician p = new Physician();
		p.setFirstName(text(json, "firstName"));
		p.setLastName(text(json, "lastName"));
		p.setFullName(text(json, "fullName"));
		p.setGender(text(json, "gender"));
		p.setStatusMessage(text(json, "statusMessage"));
		p.setDescription(text(json, "description"));
		p.setSpecialityId(text(json, "speciality"));
		p.setSpecialityName(text(json, "specialityName"));
		p.setSuperSpecialityId(text(json, "superSpeciality"));
		p.setSuperSpecialityName(text(json, "superSpecialityName"));
		p.setHospitalAffiliation(text(json, "hospitalAffiliation"));
		p.setTitle(text(json, "title"));
		p.setDepartment(text(json, "department"));
		p.setRegistrationNumber(text(json, "registrationNumber"));
		p.setInsuranceAccepted(text(json, "insuranceAccepted"));
		p.setDegree(text(json, "degree"));
		p.setMedicalSchoolAttended(text(json, "medicalSchoolAttended"));
		p.setGraduationYear(text(json, "graduationYear"));
		p.setResidencyTraining(text(json, "residencyTraining"));
		p.setCellPhoneNumber(text(json, "cellPhoneNumber"));
		p.setEmailAddress(text(json, "emailAddress"));
		p.setForwardEmailAddress(text(json, "forwardEmailAddress"));
		p.setWorkPhoneNumber(text(json, "workPhoneNumber"));
		p.setFaxNumber(text(json, "faxNumber"));
		p.setAppointmentHotline(text(json, "patientAppointmentHotline"));
		p.setStreetAddress1(text(json, "streetAddress1"));
		p.setStreetAddress2(text(json, "streetAddress2"));
		p.setCity(text(json, "city"));
		p.setState(text(json, "state"));
		p.setPostalCode(text(json, "postalCode"));
		p.setCountryId(text(json, "country"));
		p.setCountryName(text(json, "countryName"));
		p.setLocation(text(json, "location"));
		p.setImageBaseUrl(text(json, "imageBaseUrl"));
		p.setImageFileName(text(json, "imageFileName"));
		return p;
	}

	/** An enrollment summary: {id, fullName, profileImageUrl, speciality, location}. */
	public static SimpleEnrollment extractEnrollment(JSONObject json) {
		SimpleEnrollment e = new SimpleEnrollment();
		// A null object gives an empty enrollment with every field left at its default, not null.
		if (json == null) {
			return e;
		}
		// optLong gives 0 when id is absent or not numeric.
		e.setId(json.optLong("id"));
		e.setFullName(text(json, "fullName"));
		e.setProfileImageUrl(text(json, "profileImageUrl"));
		e.setSpeciality(text(json, "speciality"));
		e.setLocation(text(json, "location"));
		return e;
	}

	public static List<SimpleEnrollment> extractEnrollments(JSONArray array) throws JSONException {
		List<SimpleEnrollment> list = new ArrayList<SimpleEnrollment>();
		// A null array gives an empty list rather than an exception.
		for (int i = 0; array != null && i < array.length(); i++) {
			// getJSONObject throws JSONException for an element that is not an object, which
			// aborts the whole list.
			list.add(extractEnrollment(array.getJSONObject(i)));
		}
		return list;
	}

	/** A referral object, marked with the list it came from. */
	public static Referral extractReferral(JSONObject json, ReferralType type) {
		Referral r = new Referral();
		r.setReferralType(type);
		// optJSONObject gives null when the key is absent or not an object, so both ends are
		// always a SimpleEnrollment, possibly empty.
		r.setReferringFrom(extractEnrollment(json.optJSONObject("referringFrom")));
		r.setReferringTo(extractEnrollment(json.optJSONObject("referringTo")));
		r.setPatientName(text(json, "patientName"));
		r.setPatientAge(text(json, "patientAge"));
		r.setUrgency(text(json, "urgency"));
		r.setReason(text(json, "reason"));
		r.setPatientContactPhone(text(json, "patientContactPhone"));
		r.setPatientContactEmail(text(json, "patientContactEmail"));
		r.setPatientContactAddress(text(json, "patientContactAddress"));
		// 0 when createdOn is absent.
		r.setCreatedOn(json.optLong("createdOn"));
		return r;
	}

	public static List<Referral> extractReferrals(JSONArray array, ReferralType type) throws JSONException {
		List<Referral> list = new ArrayList<Referral>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(extractReferral(array.getJSONObject(i), type));
		}
		return list;
	}

	/** The value as text (numbers too), or null when absent or JSON null. */
	public static String text(JSONObject json, String name) {
		// isNull is true for an absent key and for JSON null; otherwise optString turns a number
		// such as 42 into "42".
		return json.isNull(name) ? null : json.optString(name);
	}

	/** Parses a number sent as text; null, "" or text that is no number gives fallback. */
	static long toLong(String value, long fallback) {
		try {
			// " 42 " gives 42 after trim, while "4.5", "" or a value beyond the long range throw
			// NumberFormatException and return fallback.
			return value == null ? fallback : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
