/*
 * Posts a signup code without credentials and copies the optional type, emailAddress and
 * phoneNumber fields of the JSON reply into a CodeResponse. The callback gets that response on the
 * UI thread, or null when the POST returned null or any step threw.
 */
package com.talnofen.gpr.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.CodeRequest;
import com.talnofen.gpr.domain.CodeResponse;

import org.json.JSONObject;

public class CodeVerifyTask extends AsyncTask<CodeRequest, Void, CodeResponse> {
	
	private static final String TAG = "CodeVerifyTask";
	
	private CodeVerifyCallback callback;
	
	public interface CodeVerifyCallback {
		void onComplete(CodeResponse result);
	}
	
	public void setCallback(CodeVerifyCallback callback) {
		this.callback = callback;
	}

	@Override
	protected CodeResponse doInBackground(CodeRequest... params) {
		// Stays null on every failure path, so the callback must accept null.
		CodeResponse response = null;
		try {
			Log.i(TAG, "Params length: " + params.length);
			// Only the first request is used; calling execute with none throws here and is caught
			// below.
			CodeRequest request = params[0];
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("code", request.getCode());
			JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost(
					"https://api.referral-service.example/api/signup/code", jsonRequest);
			
			if (jsonResponse != null) {
				response = new CodeResponse();
				// isNull is true for an absent key as well as JSON null, so a missing field leaves
				// that property unset instead of throwing.
				if (!jsonResponse.isNull("type")) {
					response.setType(jsonResponse.getString("type"));
				}
				if (!jsonResponse.isNull("emailAddress")) {
					response.setEmailAddress(jsonResponse.getString("emailAddress"));
				}
				if (!jsonResponse.isNull("phoneNumber")) {
					response.setPhoneNumber(jsonResponse.getString("phoneNumber"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		return response;

	}

	@Override
	protected void onPostExecute(CodeResponse result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onComplete(result);
		}
	}

}
