/*
 * Sends only the changed profile fields to the delta update endpoint and reports whether the
 * server accepted them. A caller passes a map of field name to new value to getParseJson and gets
 * back true or a GPRException. The request also carries a fresh request id and is posted with the
 * inherited token.
 */
package com.talnofen.gpr.service;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles saving changed profile details.
 */
public class SaveProfileDetailsDeltaService extends AbstractDataRESTService {
	/**
	 * These are JSON field names for the profile; getParseJson copies map keys unchanged, so
	 * callers can key their map with these constants.
	 */
	public static final String CLASS_NAME = "SaveProfileDetailsService";
	public static final String DESCRIPTION_ABOUT_ME = "description";
	public static final String STATUS_MSG = "statusMessage";
	public static final String REQ_ID = "requestId";
	public static final String FULL_NAME = "fullName";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String DEGREE = "degree";
	public static final String REG_NUM = "registrationNumber";
	public static final String TITLE = "title";
	public static final String DEPT = "department";
	public static final String SPECIALTY = "speciality";
	public static final String SUPER_SPECIALTY = "superSpeciality";
	public static final String HOSPITAL_AFFLN = "hospitalAffiliation";
	public static final String GENDER = "gender";
	public static final String POSTAL_CODE = "postalCode";
	public static final String STREET_ADDRESS_1 = "streetAddress1";
	public static final String STREET_ADDRESS_2 = "streetAddress2";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String INS_ACCEPTED = "insuranceAccepted";
	public static final String APPT_HOTLINE = "patientAppointmentHotline";
	public static final String CELL_NUM = "cellPhoneNumber";
	public static final String EMAIL = "emailAddress";
	public static final String WORK_NUM = "workPhoneNumber";
	public static final String FAX_NUM = "faxNumber";
	public static final String MED_SCHOOL = "medicalSchoolAttended";
	public static final String GRAD_YR = "graduationYear";
	public static final String LIC_NUM = "licensureNumber";
	public static final String LIC_STATE = "licensureState";
	public static final String RESIDENCY_TRN = "residencyTraining";
	public static final String FORWARD_EMAIL = "forwardEmailAddress";


	public SaveProfileDetailsDeltaService(String authToken) throws GPRException {
		this.token = authToken;

	}

	public Boolean getParseJson(Map<String, String> param) throws GPRException {
		Log.d("getParseJson", "Start getParseJson method");
		JSONObject jsonResponse ;
		Boolean returnVal = Boolean.valueOf(true);

		try {

			JSONObject userData = new JSONObject();
			// A new random id is made on each call and put before the map entries, so a
			// "requestId" key in the map would replace it.
			userData.put(REQ_ID,this.generateRandomReqId());

			// A null map throws here and reaches the caller as a GPRException; an empty map still
			// sends a request holding only the id.
			for (Map.Entry<String, String> entry : param.entrySet()) {
			    userData.put(entry.getKey(), entry.getValue());
			}

			jsonResponse = HttpClientUtil.sendHttpPost("https://i.referralapp.example/api/profile/update/delta", token, userData);
			// Both "status" and "message" must be in the response; a missing one throws
			// JSONException, which the catch below wraps.
			String returnCode = jsonResponse.getString("status");
			String returnMsg = jsonResponse.getString("message");

			// The match ignores case, so "error" also fails the save; any other status counts as
			// success.
			if ("ERROR".equalsIgnoreCase(returnCode)) {
				returnVal = Boolean.valueOf(false);
				throw new GPRException(GPRException.ExceptionType.SEVERE , CLASS_NAME, "getParseJson",
						"Profile save unsuccessful : " + returnMsg);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			returnVal = Boolean.valueOf(false);
			// This also catches the GPRException thrown above, so the caller receives it wrapped
			// inside a second one.
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		// This is reached only when no exception was thrown, so a normal return is always true.
		return returnVal;

	}

}
