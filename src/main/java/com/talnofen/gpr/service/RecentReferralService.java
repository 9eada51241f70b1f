/*
 * Posts a limit with the bearer token and reads the physicians array of the answer into
 * SimpleEnrollment objects. It handles failures like the other services.
 */
package com.talnofen.gpr.service;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.SimpleEnrollment;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads the physicians the signed-in user referred to most recently, newest first.
 */
public class RecentReferralService {
	public static final String CLASS_NAME = "RecentReferralService";

	private String token;

	public RecentReferralService(String authToken) {
		this.token = authToken;
	}

	public List<SimpleEnrollment> getParseJson(String limit) throws GPRException, AuthenticationException {
		Log.d("getParseJson", "Start getParseJson method");
		List<SimpleEnrollment> listData;
		try {
			JSONObject request = new JSONObject();
			// A missing or unparsable limit asks for 10.
			request.put("limit", ExtractFromJsonServiceUtil.toLong(limit, 10));

			JSONObject jsonResponse = HttpClientUtil.sendHttpPost(
					"https://i.referralapp.example/api/referral/recent", token, request);

			// A missing physicians array or a non-object element throws and ends as a
			// GPRException.
			listData = ExtractFromJsonServiceUtil.extractEnrollments(jsonResponse.getJSONArray("physicians"));
		} catch (AuthenticationException e) {
			// Kept separate so a rejected token reaches the caller as AuthenticationException.
			throw e;
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return listData;
	}
}
