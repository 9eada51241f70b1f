/*
 * Saves a map of changed profile fields on a worker thread through SaveProfileDetailsDeltaService,
 * using the credentials CredentialManager returns for the activity. A true result shows a toast
 * and reaches the callback. False, null or an exception only logs, and an exception is also handed
 * to GPRException.takeAction.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.SaveProfileDetailsDeltaService;

import java.util.Map;

public class SaveProfileDetailsDeltaServiceTask extends
		AsyncTask<String, String, Boolean> {

	public static final String CLASS_NAME = "SaveProfileDetailsServiceTask";
	private Map<String, String> profileData;
	private Activity activity;
	private GenericCallback<Boolean> callback;

	public SaveProfileDetailsDeltaServiceTask(
			Map<String, String> profileDataMap, Activity activity) {
		profileData = profileDataMap;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		Log.i("onPreExecute", "Saving Profile...");
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		Boolean saved;
		Log.i("doInBackground", "Attempting to Save Profile");

		// No onProgressUpdate is overridden, so the execute arguments are published to no effect
		// and are otherwise unused.
		publishProgress(params);

		try {
			SaveProfileDetailsDeltaService saveProfileDetailsDeltaService = new SaveProfileDetailsDeltaService(
					CredentialManager.getInstance().get(activity));
			saved = saveProfileDetailsDeltaService
					.getParseJson(profileData);
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e,
					CLASS_NAME, "doInBackground");
			ex.takeAction("Save Profile Failed!", activity);
			saved = null;
		}
		return saved;

	}

	@Override
	protected void onPostExecute(Boolean ret) {

		// The null check runs first, so the comparison never unboxes a null Boolean; both null and
		// false take the failure branch.
		if (null == ret || ret != true) {

			Log.e("onPostExecute", "Failed to save profile!");

		} else {

			Log.i("onPostExecute", "Successfully saved profile!");
			Toast.makeText(activity, "Profile Saved", Toast.LENGTH_LONG).show();
			if (callback != null) {
				// The callback only ever receives true; a failed save leaves it uncalled.
				callback.onComplete(ret);
			}
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
	}

	public void setCallback(GenericCallback<Boolean> callback) {
		this.callback = callback;
	}

}
