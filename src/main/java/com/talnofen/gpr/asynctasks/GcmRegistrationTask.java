/*
 * Registers a push registration id and the app version with the server under the stored
 * credentials. execute takes the id first and the version second; the result is true only when the
 * reply's status is exactly SUCCESS. The callback gets that result, or onCancel if the task is
 * cancelled.
 */
package com.talnofen.gpr.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.manager.CredentialManager;

import org.json.JSONObject;

public class GcmRegistrationTask extends AsyncTask<String, Void, Boolean> {
	
	private static final String TAG = "GcmRegistrationTask";
	private Context mContext;
	private GenericCallback<Boolean> callback;

	public GcmRegistrationTask(Context context) {
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean registered;
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("registrationId", params[0]);
			requestObject.put("registrationType", "GCM");
			requestObject.put("appVersion", params[1]);
			
			JSONObject response = HttpClientUtil.sendHttpPost("https://api.referral-service.example/api/settings/register/notification", 
					CredentialManager.getInstance().get(mContext), requestObject);
			
			// A null reply, a missing status or any other value gives false; equals is case
			// sensitive, so a lower-case success also gives false.
			registered = response != null && response.has("status") ? "SUCCESS".equals(response.get("status")) : false;
		} catch (Exception e) {
			Log.e(TAG, ""+e);
			// Errors are logged and reported as false, so the callback cannot tell a failure from
			// a refusal.
			registered = false;
		}
		return registered;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			callback.onComplete(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	public void setCallback(GenericCallback<Boolean> callback) {
		this.callback = callback;
	}
	
}
