/*
 * Saves a map of profile fields on a worker thread through SaveProfileDetailsService, using the
 * activity's credentials from CredentialManager. The outcome is shown only as a toast on success
 * or a log line on failure. There is no callback, so callers cannot learn the result.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.SaveProfileDetailsService;

import java.util.Map;

public class SaveProfileDetailsServiceTask extends
		AsyncTask<String, String, Boolean> {

	public static final String CLASS_NAME = "SaveProfileDetailsServiceTask";
	private Map<String, String> profileData;
	private Activity activity;

	public SaveProfileDetailsServiceTask(Map<String, String> profileDataMap,
			Activity activity) {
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

		// The execute arguments are published, but onProgressUpdate only calls the empty default,
		// so they have no effect.
		publishProgress(params);

		try {
			SaveProfileDetailsService saveProfileDetailsService = new SaveProfileDetailsService(
					CredentialManager.getInstance().get(activity));
			saved = saveProfileDetailsService.getParseJson(profileData);
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e,
					CLASS_NAME, "doInBackground");
			ex.takeAction("Save Profile Failed!", activity);
			// An exception is passed to takeAction with the activity and turned into null, which
			// onPostExecute treats like false.
			saved = null;
		}					
		return saved;

	}

	@Override
	protected void onProgressUpdate(final String... values) {

		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(Boolean ret) {

		if (null == ret || ret != true) {

			Log.e("onPostExecute", "Failed to save profile!");

		} else {

			Log.i("onPostExecute", "Successfully saved profile!");
			Toast.makeText(activity, "Saved!", Toast.LENGTH_LONG).show();

		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
	}

}
