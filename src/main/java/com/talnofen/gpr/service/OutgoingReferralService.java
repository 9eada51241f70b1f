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
 * Loads one page of the referrals the signed-in user sent, newest first, marks them OUTGOING
 * and records the paging values in DataHolder's outgoing ListMetaData.
 */
public class OutgoingReferralService {
	public static final String CLASS_NAME = "OutgoingReferralService";

	private String token;

	public OutgoingReferralService(String authToken) {
		this.token = authToken;
	}

	/**
	 * fetchTime (optional) asks only for referrals created after it; offset is optional (0).
	 */
	public List<Referral> getParseJson(String fetchTime, String offset, String limit)
			throws GPRException, AuthenticationException {
		Log.d("getParseJson", "Start getParseJson method");
		List<Referral> listData;
		try {
			long prevFetchTime = ExtractFromJsonServiceUtil.toLong(fetchTime, 0);
			JSONObject request = new JSONObject();
			if (prevFetchTime > 0) {
				request.put("fetchTime", prevFetchTime);
			}
			request.put("offset", ExtractFromJsonServiceUtil.toLong(offset, 0));
			request.put("limit", ExtractFromJsonServiceUtil.toLong(limit, 10));

			JSONObject jsonResponse = HttpClientUtil.sendHttpPost(
					"https://i.referralapp.example/api/referral/outgoing", token, request);

			listData = ExtractFromJsonServiceUtil.extractReferrals(
					jsonResponse.getJSONArray("referrals"), ReferralType.OUTGOING);
			DataHolder.getOutgoingListMetaData().setValues(prevFetchTime,
					jsonResponse.getLong("fetchTime"), jsonResponse.optInt("offset"),
					jsonResponse.optInt("limit"), jsonResponse.optInt("totalCount"));
		} catch (AuthenticationException e) {
			throw e;
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return listData;
	}
}
