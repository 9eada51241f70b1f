/*
 * Loads a page of the outgoing referral list by handing its path and ReferralType.OUTGOING to
 * IncomingReferralService.fetchPage. That shared method does the request, parsing and paging
 * bookkeeping.
 */
package com.talnofen.gpr.service;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.domain.ReferralType;

import java.util.List;

/**
 * Loads one page of the referrals the signed-in user sent, newest first, marks them OUTGOING
 * and records the paging values in DataHolder's outgoing ListMetaData.
 */
public class OutgoingReferralService {

	private String token;

	public OutgoingReferralService(String authToken) {
		this.token = authToken;
	}

	/**
	 * fetchTime (optional) asks only for referrals created after it; offset is optional (0).
	 */
	public List<Referral> getParseJson(String fetchTime, String offset, String limit)
			throws GPRException, AuthenticationException {
		// OUTGOING makes fetchPage mark the referrals and update the outgoing ListMetaData rather
		// than the incoming one.
		return IncomingReferralService.fetchPage("https://i.referralapp.example/api/referral/outgoing",
				token, ReferralType.OUTGOING, fetchTime, offset, limit);
	}
}
