/*
 * Asks the server, without credentials, to send a password reset code for one username and turns
 * the reply into a ForgotPasswordResponse. A progress dialog is created in onPreExecute and
 * dismissed in onPostExecute or onCancelled. The callback's onComplete receives the response, or
 * null when the POST returned null or any step failed.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.ForgotPasswordResponse;

import org.json.JSONObject;

public class ForgotPasswordTask extends AsyncTask<String, String, ForgotPasswordResponse> {
	
	private ProgressDialog dialog;
	private Activity mActivity;
	public static final String CLASS_NAME = "ForgotPasswordTask";

	public ForgotPasswordTask(Activity activity) {
		this.mActivity = activity;
	}

	private GenericCallback<ForgotPasswordResponse> callback;
	
	@Override
	protected ForgotPasswordResponse doInBackground(String... param) {
		ForgotPasswordResponse ret = null;
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("username", param[0]);
			
			JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost("https://api.referral-service.example/api/settings/forgot/password", jsonRequest);
			if (jsonResponse != null) {
				ret = new ForgotPasswordResponse();
				// getString throws if status, message or verificationId is absent, so a reply
				// missing any of them ends in the catch block and yields null.
				ret.setStatus(jsonResponse.getString("status"));
				ret.setMessage(jsonResponse.getString("message"));
				ret.setVerificationId(jsonResponse.getString("verificationId"));
			}
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            // Failures are reported through GPRException with a fixed text, whatever the cause.
            ex.takeAction("Error sending password reset code", mActivity);
            ret = null;
		} 
		return ret;
	}
	
	@Override
	protected void onPostExecute(ForgotPasswordResponse ret) {
		//stopping ProgressDialog
        if(dialog != null) {
            dialog.dismiss();
        }

        // Also called with null on failure, so the callback has to check the value.
        if(callback != null) {
            callback.onComplete(ret);
        }
	}

	@Override
	protected void onCancelled(ForgotPasswordResponse result) {
		if(dialog != null) {
            dialog.dismiss();
        }
	}

    public void setCallback(GenericCallback<ForgotPasswordResponse> callback) {
        this.callback = callback;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(dialog == null) {
			dialog = CommonUtils.createProgressDialog(mActivity);
		}	
	}
}
