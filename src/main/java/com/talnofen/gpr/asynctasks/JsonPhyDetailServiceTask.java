/*
 * Posts the token and the physician's enrollment id from a worker thread, and turns the JSON reply
 * into a Physician with ExtractFromJsonServiceUtil. The activity passed to the constructor is used
 * only to show the failure toast. The callback is optional; when it is not set, the result is
 * dropped.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.service.ExtractFromJsonServiceUtil;

import org.json.JSONObject;

/**
 * Loads one physician's full profile. execute(token, enrollmentId); on success the callback's
 * setPhysician runs on the UI thread. A failure is reported through GPRException.takeAction and
 * the callback is not called.
 */
public class JsonPhyDetailServiceTask extends AsyncTask<String, String, Physician> {

	public static final String CLASS_NAME = "JsonPhyDetailServiceTask";

	private Activity activity;
	private PhyDetailAsyncCallback callback;

	public interface PhyDetailAsyncCallback {
		void setPhysician(Physician physician);
	}

	public JsonPhyDetailServiceTask(Activity activity) {
		this.activity = activity;
	}

	public void setPhysicianCallback(PhyDetailAsyncCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Physician doInBackground(String... param) {
		Log.i("doInBackground", "Attempting to load physician details");
		try {
			JSONObject request = new JSONObject();
			// The id string is trimmed before parsing, so " 42 " becomes 42L. A string that does
			// not parse throws NumberFormatException, which the catch below handles like any other
			// failure.
			request.put("enrollmentId", Long.parseLong(param[1].trim()));
			JSONObject jsonResponse = HttpClientUtil.sendHttpPost(
					"https://i.referralapp.example/api/physician/detail", param[0], request);
			return ExtractFromJsonServiceUtil.extractPhysician(jsonResponse);
		} catch (Exception e) {
			// Every failure, whether parsing, HTTP or JSON, is wrapped the same way and reported
			// through the activity.
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
			ex.takeAction("Failed to Load Physician Details!", activity);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Physician physician) {
		// A null result means the failure was already reported, so the callback is skipped.
		if (physician != null && callback != null) {
			callback.setPhysician(physician);
		}
	}
}
