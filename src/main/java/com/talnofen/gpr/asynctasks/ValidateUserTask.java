/*
 * Posts the username and username type from the CreateUserRequest passed to execute to the signup
 * validation endpoint on a worker thread. It hands the reply's status and message to the callback,
 * with a progress dialog up around the call.
 */
package com.talnofen.gpr.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.CreateUserRequest;
import com.talnofen.gpr.domain.ValidateUserResponse;

import org.json.JSONObject;

/**
 * The class ValidateUserTask
 */
public class ValidateUserTask extends AsyncTask<CreateUserRequest, Void, ValidateUserResponse> {

	/** The Constant TAG. */
	private static final String TAG = "ValidateUserTask";

	ProgressDialog dialog;
	Context mContext;
	private GenericCallback<ValidateUserResponse> callback;
	
	public ValidateUserTask(Context context) {
		super();
		this.mContext = context;
	}
	
	public void setCallback(GenericCallback<ValidateUserResponse> callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is created on first use; an existing one is shown again.
		if(dialog == null)
			dialog = CommonUtils.createProgressDialog(mContext);
		else 
			dialog.show();
	}
	
	@Override
	protected ValidateUserResponse doInBackground(CreateUserRequest... params) {
		ValidateUserResponse response = null;
		
		try {
			Log.i(TAG, "Params length: " + params.length);
			CreateUserRequest request = params[0];
			
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("username", request.getUsername());
			jsonRequest.put("usernameType", request.getUsernameType());

			String serviceUrl = "https://api.backend.example/api/signup/validate/user";
			JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost(
					serviceUrl, jsonRequest);
			if (jsonResponse != null) {
				response = new ValidateUserResponse();
				// The isNull checks let a reply with a missing or JSON-null status or message
				// still produce a response, with that field left unset.
				if (!jsonResponse.isNull("status")) {
					response.setStatus(jsonResponse.getString("status"));
				}
				if (!jsonResponse.isNull("message")) {
					response.setMessage(jsonResponse.getString("message"));
				}
			}

		} catch (Exception e) {
			// Any exception, including one from an empty argument list, is logged and yields a
			// null response for the callback.
			Log.e(TAG, "" + e);

		}
		return response;

	}

	@Override
	protected void onPostExecute(ValidateUserResponse result) {
		super.onPostExecute(result);
		if (callback != null) {
			// The callback runs before the dialog is dismissed.
			callback.onComplete(result);
		}
		dialog.dismiss();
	}
	@Override
	protected void onCancelled() {
		// Cancellation closes the dialog but does not notify the callback.
		dialog.cancel();
	}
}
