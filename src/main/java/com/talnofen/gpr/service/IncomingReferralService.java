/*
 * Posts the paging request with the bearer token to the incoming path and turns the referrals
 * array into Referral objects. fetchPage does the work and is also used for the outgoing list,
 * where the ReferralType chooses both the marking and which DataHolder ListMetaData gets the
 * paging values.
 */
package com.talnofen.gpr.service;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.domain.ReferralType;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads one page of the referrals sent to the signed-in user, newest first, marks them INCOMING
 * and records the paging values in DataHolder's incoming ListMetaData.
 */
public class IncomingReferralService {
	public static final String CLASS_NAME = "IncomingReferralService";

	private String token;

	public IncomingReferralService(String authToken) {
		this.token = authToken;
	}

	/**
	 * fetchTime (optional) asks only for referrals created after it; offset is optional (0).
	 */
	public List<Referral> getParseJson(String fetchTime, String offset, String limit)
			throws GPRException, AuthenticationException {
		// Passes INCOMING, so the paging values land in the incoming ListMetaData.
		return fetchPage("https://i.referralapp.example/api/referral/incoming", token,
				ReferralType.INCOMING, fetchTime, offset, limit);
	}

	/**
	 * Loads one page of a referral list, marks the referrals with the type and records the paging
	 * values in that type's ListMetaData. Shared with OutgoingReferralService.
	 */
	static List<Referral> fetchPage(String url, String token, ReferralType type, String fetchTime,
			String offset, String limit) throws GPRException, AuthenticationException {
		Log.d("getParseJson", "Start getParseJson method");
		List<Referral> listData;
		try {
			// "1700" gives 1700, and null, "0" or "x" give 0; the parsed value is also what
			// ListMetaData stores as the previous fetch time.
			long prevFetchTime = ExtractFromJsonServiceUtil.toLong(fetchTime, 0);
			JSONObject request = new JSONObject();
			// A zero or negative value leaves fetchTime out, so the backend answers from the start
			// of the list instead of only newer referrals.
			if (prevFetchTime > 0) {
				request.put("fetchTime", prevFetchTime);
			}
			request.put("offset", ExtractFromJsonServiceUtil.toLong(offset, 0));
			// A missing or unparsable limit asks for 10 referrals, and offset defaults to 0.
			request.put("limit", ExtractFromJsonServiceUtil.toLong(limit, 10));

			JSONObject jsonResponse = HttpClientUtil.sendHttpPost(url, token, request);

			// Parsing comes first, so if referrals is missing the exception leaves ListMetaData
			// untouched; fetchTime is read with getLong and must be present, while offset, limit
			// and totalCount default to 0. Any type other than INCOMING updates the outgoing
			// metadata.
			listData = ExtractFromJsonServiceUtil.extractReferrals(
					jsonResponse.getJSONArray("referrals"), type);
			(type == ReferralType.INCOMING ? DataHolder.getIncomingListMetaData()
					: DataHolder.getOutgoingListMetaData()).setValues(prevFetchTime,
					jsonResponse.getLong("fetchTime"), jsonResponse.optInt("offset"),
					jsonResponse.optInt("limit"), jsonResponse.optInt("totalCount"));
		} catch (AuthenticationException e) {
			// Passed up unwrapped so the caller can tell a rejected token from other failures.
			throw e;
		} catch (Exception e) {
			// Every other failure, including a missing fetchTime, becomes a SEVERE GPRException.
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return listData;
	}
}
