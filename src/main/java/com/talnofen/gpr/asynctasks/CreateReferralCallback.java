/*
 * Success hooks for a referral send: clear the form, then receive the created response.
 */
package com.talnofen.gpr.asynctasks;

import com.talnofen.gpr.domain.CreateResponse;

public interface CreateReferralCallback {
    void onClearForm();

	void onSuccess(CreateResponse response);
}
