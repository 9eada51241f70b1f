/*
 * Saves a full profile by mapping the caller's field map onto a fixed set of JSON fields and
 * posting them to the profile update endpoint. Specialty, super-specialty and country arrive as
 * display names and are swapped for numeric ids found in the DataHolder filter maps, so those maps
 * must be filled before the call. Every failure, from an unknown name to a server ERROR status,
 * reaches the caller as a GPRException, and a normal return is true.
 */
package com.talnofen.gpr.service;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.DataHolder;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles saving profile details.
 * 
 */
public class SaveProfileDetailsService extends AbstractDataRESTService {
	/**
	 * These keys serve both for reading the input map and for naming the outgoing JSON fields;
	 * unlike the delta service, map entries whose keys are not copied below are dropped.
	 */
	public static final String CLASS_NAME = "SaveProfileDetailsService";
	public static final String DESCRIPTION_ABOUT_ME = "description";
	public static final String STATUS_MSG = "statusMessage";
	public static final String REQ_ID = "requestId";
	public static final String FULL_NAME = "fullName";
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
	public static final String CITY= "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String CELL_NUM = "cellPhoneNumber";
	public static final String WORK_NUM = "workPhoneNumber";
	public static final String FAX_NUM = "faxNumber";
	public static final String MED_SCHOOL = "medicalSchoolAttended";
	public static final String GRAD_YR = "graduationYear";
	public static final String LIC_NUM = "licensureNumber";
	public static final String LIC_STATE = "licensureState";
	public static final String RESIDENCY_TRN = "residencyTraining";
	public static final String FORWARD_EMAIL = "forwardEmailAddress";
	
	
	public SaveProfileDetailsService(String authToken) throws GPRException {
		this.token = authToken;
		
	}

	public Boolean getParseJson(Map<String, String> param) throws GPRException {
		Log.d("getParseJson", "Start getParseJson method");
		JSONObject jsonResponse ;
		Boolean returnVal = Boolean.valueOf(true);
		
		try {
			// If the map holds a specialty name that is absent from the filter map, or holds no
			// specialty at all, get returns null and getId throws, so no request is sent; the same
			// holds for the next two lookups.
			int specialtyId = DataHolder.getSpecialityFilterMap().get(param.get(SPECIALTY)).getId();
			int superSpecialtyId = DataHolder.getSuperSpecialityFilterMap().get(param.get(SUPER_SPECIALTY)).getId();
			int countryId = DataHolder.getCountryFilterMap().get(param.get(COUNTRY)).getId();
		    
			JSONObject userData = new JSONObject();
			// Uses the inherited requestId rather than a freshly generated id as the delta service
			// does.
			userData.put(REQ_ID,requestId);
			// A field missing from param comes through as null, and JSONObject.put with a null
			// value leaves that key out of the request rather than sending it empty.
			userData.put(FULL_NAME,param.get(FULL_NAME));
			userData.put(DEGREE,param.get(DEGREE));
			userData.put(REG_NUM,param.get(REG_NUM));
			userData.put(TITLE,param.get(TITLE));
			userData.put(DEPT,param.get(DEPT));
			// The ids looked up above replace the names the caller supplied for specialty,
			// super-specialty and, further down, country.
			userData.put(SPECIALTY,specialtyId);
			userData.put(SUPER_SPECIALTY,superSpecialtyId);
			userData.put(HOSPITAL_AFFLN,param.get(HOSPITAL_AFFLN));
			userData.put(CELL_NUM,param.get(CELL_NUM));
			userData.put(WORK_NUM,param.get(WORK_NUM));
			userData.put(FAX_NUM,param.get(FAX_NUM));
			
			//addressline 1
			userData.put(STREET_ADDRESS_1,param.get(STREET_ADDRESS_1));
			//addressline 2
			userData.put(STREET_ADDRESS_2,param.get(STREET_ADDRESS_2));
			userData.put(CITY,param.get(CITY));
			
			userData.put(STATE,param.get(STATE));
			userData.put(POSTAL_CODE,param.get(POSTAL_CODE));			
			userData.put(COUNTRY, countryId);
            userData.put(MED_SCHOOL, param.get(MED_SCHOOL));
            userData.put(GRAD_YR, param.get(GRAD_YR));
            
			userData.put(GENDER,param.get(GENDER));
			
			userData.put(LIC_NUM,param.get(LIC_NUM));
			userData.put(LIC_STATE,param.get(LIC_STATE));
			userData.put(RESIDENCY_TRN,param.get(RESIDENCY_TRN));
			userData.put(FORWARD_EMAIL,param.get(FORWARD_EMAIL));	
			userData.put(DESCRIPTION_ABOUT_ME,param.get(DESCRIPTION_ABOUT_ME));	
			userData.put(STATUS_MSG,param.get(STATUS_MSG));
			
			
			jsonResponse = HttpClientUtil.sendHttpPost("https://i.referralapp.example/api/profile/update", token, userData);
			// As in the delta service, a missing "status" or "message" throws and is wrapped as a
			// SEVERE GPRException.
			String returnCode = jsonResponse.getString("status");
			String returnMsg = jsonResponse.getString("message");
			
			// A case-insensitive "ERROR" status fails the save with the server's message; the
			// catch below then wraps this exception again.
			if ("ERROR".equalsIgnoreCase(returnCode)) {
				returnVal = Boolean.valueOf(false);
				throw new GPRException(GPRException.ExceptionType.SEVERE , CLASS_NAME, "getParseJson",
						"Profile save unsuccessful : " + returnMsg);	
				
			}
			
		} catch (Exception e) {
			returnVal = Boolean.valueOf(false);
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		// This is reached only without an exception, so the value returned here is always true.
		return returnVal;

	}

}
