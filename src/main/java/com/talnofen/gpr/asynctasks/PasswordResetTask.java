/*
 * Sends a password reset request on a worker thread and returns the server's status and message to
 * a callback. A progress dialog is created in onPreExecute and dismissed on completion or
 * cancellation. Any failure, from missing arguments to a malformed reply, is handed to
 * GPRException.takeAction and reaches the callback as a null response.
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

public class PasswordResetTask extends
		AsyncTask<String, String, ForgotPasswordResponse> {

	public static final String CLASS_NAME = "PasswordResetTask";

	private Activity mActivity;
	private GenericCallback<ForgotPasswordResponse> callback;

	private ProgressDialog dialog;

	public PasswordResetTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected ForgotPasswordResponse doInBackground(String... params) {
		ForgotPasswordResponse ret = null;
		try {
			JSONObject jsonRequest = new JSONObject();
			// Arguments are positional: username, verification id, code, new password; fewer than
			// four throws and lands in the catch below.
			jsonRequest.put("username", params[0]);
			jsonRequest.put("verificationId", params[1]);
			jsonRequest.put("code", params[2]);
			jsonRequest.put("password", params[3]);
			String serviceUrl = "https://api.backend.example/api/settings/password/reset";
			JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost(
					serviceUrl, jsonRequest);
			if (jsonResponse != null) {
				ret = new ForgotPasswordResponse();
				// getString throws when status or message is missing, so a reply lacking either
				// also ends as null.
				ret.setStatus(jsonResponse.getString("status"));
				ret.setMessage(jsonResponse.getString("message"));
			}
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e,
					CLASS_NAME, "doInBackground");
			ex.takeAction("Error resetting password", mActivity);
			ret = null;
		}
		return ret;
	}

	@Override
	protected void onPostExecute(ForgotPasswordResponse ret) {
		if (dialog != null)
			dialog.dismiss();
		if (callback != null) {
			// Called on failure too, with null, so the callback must check the response.
			callback.onComplete(ret);
		}
	}

	@Override
	protected void onCancelled(ForgotPasswordResponse result) {
		// Cancellation only dismisses the dialog; the callback is not told.
		if (dialog != null)
			dialog.dismiss();
	}

	public void setCallback(GenericCallback<ForgotPasswordResponse> callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (dialog == null)
			dialog = CommonUtils.createProgressDialog(mActivity);
	}
}
