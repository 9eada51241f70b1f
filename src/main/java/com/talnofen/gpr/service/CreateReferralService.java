/*
 * Builds a JSON request from the referral form values and posts it with the bearer token. It reads
 * status and message from the answer into a single CreateResponse. A rejected token is passed up
 * as AuthenticationException, and every other failure becomes a SEVERE GPRException.
 */
package com.talnofen.gpr.service;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.CreateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends a new referral. The result holds one CreateResponse: status CREATED, or ERROR with the
 * backend's message.
 */
public class CreateReferralService {
	public static final String CLASS_NAME = "CreateReferralService";

	private String token;

	public CreateReferralService(String authToken) {
		this.token = authToken;
	}

	/**
	 * recipientId is the enrollment id, 0 for someone not registered (then recipientFullName
	 * names them).
	 */
	public List<CreateResponse> getParseJson(String recipientId, String patientName, String urgency,
			String age, String phone, String email, String address, String reason,
			String recipientFullName) throws GPRException, AuthenticationException {
		Log.d("getParseJson", "Start getParseJson method");
		List<CreateResponse> listData = new ArrayList<CreateResponse>();
		try {
			JSONObject request = new JSONObject();
			// "42" is sent as 42, while null, "" or "abc" fall back to 0, the not-registered case.
			request.put("referringTo", ExtractFromJsonServiceUtil.toLong(recipientId, 0));
			request.put("referringToName", recipientFullName);
			request.put("patientName", patientName);
			request.put("urgency", urgency);
			request.put("patientAge", age);
			request.put("patientContactPhone", phone);
			request.put("patientContactEmail", email);
			request.put("patientContactAddress", address);
			request.put("reason", reason);

			// The call blocks until the backend answers, so it must not run on the UI thread.
			JSONObject jsonResponse = HttpClientUtil.sendHttpPost(
					"https://i.referralapp.example/api/referral/create", token, request);

			CreateResponse response = new CreateResponse();
			// text gives null when the answer has no status or a JSON null, and the same holds for
			// message.
			response.setStatus(ExtractFromJsonServiceUtil.text(jsonResponse, "status"));
			response.setMessage(ExtractFromJsonServiceUtil.text(jsonResponse, "message"));
			listData.add(response);
		} catch (AuthenticationException e) {
			// Caught first, so a rejected token reaches the caller unwrapped and is not turned
			// into a generic failure.
			throw e;
		} catch (Exception e) {
			// Network, JSON and parsing errors alike end here, and no partial list is returned.
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return listData;
	}
}
