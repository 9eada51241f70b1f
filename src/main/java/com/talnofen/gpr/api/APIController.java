/*
 * Builds the JSON for the login and token-check calls, posts them through HttpClientUtil, and maps
 * any reply into a User with toUser. A reply that is null or whose status is "ERROR" becomes null.
 * For validateToken, an AuthenticationException also becomes null; other GPRExceptions reach the
 * caller. The single instance holds no state beyond the fixed host.
 */
package com.talnofen.gpr.api;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.LoginRequest;
import com.talnofen.gpr.domain.User;
import com.talnofen.gpr.service.ExtractFromJsonServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in calls to the backend. Both return null when the backend refuses (status ERROR or 401).
 */
public class APIController {

	private static final String HOST = "https://api.referral-service.example";

	/**
	 * This is created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static APIController instance;

	private APIController() {
	}

	/**
	 * Synchronization keeps two threads from each creating an instance on the first call.
	 */
	public static synchronized APIController getInstance() {
		if (instance == null) {
			instance = new APIController();
		}
		return instance;
	}

	public User loginUser(LoginRequest request) throws GPRException, JSONException {
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("username", request.getUserId());
		jsonRequest.put("password", request.getPassword());
		// Login uses the call without a token, because the token is what this request obtains.
		return toUser(HttpClientUtil.sendNoAuthHttpPost(HOST + "/api/auth/login", jsonRequest));
	}

	public User validateToken(String token) throws GPRException {
		try {
			// The token is sent as the credential, with an empty JSON body.
			return toUser(HttpClientUtil.sendHttpPost(HOST + "/api/auth/validate", token, new JSONObject()));
		} catch (AuthenticationException e) {
			return null;
		}
	}

	private static User toUser(JSONObject json) {
		// The status comparison ignores case. A reply with no status gives "" from optString and
		// is treated as success.
		if (json == null || "ERROR".equalsIgnoreCase(json.optString("status"))) {
			return null;
		}
		User user = new User();
		user.setToken(ExtractFromJsonServiceUtil.text(json, "token"));
		user.setUsername(ExtractFromJsonServiceUtil.text(json, "username"));
		user.setFullName(ExtractFromJsonServiceUtil.text(json, "fullName"));
		// A missing enrollment id becomes 0 instead of failing.
		user.setEnrollmentId(json.optLong("enrollmentId", 0));
		user.setProfileImage(ExtractFromJsonServiceUtil.text(json, "profileImage"));
		user.setImageUrlPrefix(ExtractFromJsonServiceUtil.text(json, "imageUrlPrefix"));
		return user;
	}
}
