/*
 * Posts a signup request without credentials, copying nine fields from a CreateUserRequest into
 * the JSON body. The reply's optional status and message go into a CreateUserResponse that reaches
 * the callback's onComplete on the UI thread. When the POST returns null or any step throws, the
 * error is only logged and onComplete receives null; onError is never called.
 */
package com.talnofen.gpr.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.CreateUserRequest;
import com.talnofen.gpr.domain.CreateUserResponse;

import org.json.JSONObject;

public class CreateUserTask extends AsyncTask<CreateUserRequest, Void, CreateUserResponse> {
	
	private static final String TAG = "CreateUserTask";
	
	private GenericCallback<CreateUserResponse> callback;

	public void setCallback(GenericCallback<CreateUserResponse> callback) {
		this.callback = callback;
	}

	@Override
	protected CreateUserResponse doInBackground(CreateUserRequest... params) {
		CreateUserResponse response = null;
		try {
			Log.i(TAG, "Params length: " + params.length);
			// Only the first request is read; an empty call throws and lands in the catch block.
			CreateUserRequest request = params[0];
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("username", request.getUsername());
			jsonRequest.put("usernameType", request.getUsernameType());
			jsonRequest.put("firstName", request.getFirstName());
			jsonRequest.put("lastName", request.getLastName());
			jsonRequest.put("speciality", request.getSpeciality());
			jsonRequest.put("registrationNumber", request.getRegistrationNumber());
			jsonRequest.put("password", request.getPassword());
			// Put as a boolean, so the server sees a JSON true or false, not a string.
			jsonRequest.put("medicalStudent", request.isMedicalStudent());
			jsonRequest.put("countryCode", request.getCountryCode());
			JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost(
					"https://api.referral-service.example/api/signup/create/lite", jsonRequest);
			
			if (jsonResponse != null) {
				response = new CreateUserResponse();
				// Each field is copied only when present and non-null, so a partial reply still
				// gives a response object.
				if (!jsonResponse.isNull("status")) {
					response.setStatus(jsonResponse.getString("status"));
				}
				if (!jsonResponse.isNull("message")) {
					response.setMessage(jsonResponse.getString("message"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		return response;
		
	}

	@Override
	protected void onPostExecute(CreateUserResponse result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onComplete(result);
		}
	}

}
