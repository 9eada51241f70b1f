/*
 * Fetches a named lookup list (countries, specialities or super-specialities) from the backend on
 * a worker thread, turns it into domain objects and hands it to DataHolder and a callback on the
 * UI thread. doInBackground takes the lookup name as its first argument and keeps it in the type
 * field. It reuses the JSON saved in default shared preferences under that name when the copy is
 * less than a day old; otherwise it posts to the lookup endpoint and saves the reply.
 * parseResponse picks one of three parsers by that name, and onPostExecute uses the same name to
 * cast the list and choose the DataHolder setter.
 */
package com.talnofen.gpr.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.Country;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.domain.Speciality;
import com.talnofen.gpr.domain.SuperSpeciality;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class LookupRetrievalTask
 */
public class LookupRetrievalTask extends AsyncTask<String, Void, List<? extends ServiceReturn>> {
	
	/** The Constant TAG. */
	private static final String TAG = "LookupRetrievalTask";
	
	/**
	 * May be null; then no preferences are read or written and every run goes to the network.
	 */
	private Context mContext;
	/**
	 * Set from the first execute argument in doInBackground and read again in onPostExecute, so
	 * both steps agree on which lookup is being handled.
	 */
	private String type = null;
	/**
	 * Read only in onPostExecute, so it must be set before the task finishes; when it is null the
	 * list still reaches DataHolder.
	 */
	private GenericCallback<List<? extends ServiceReturn>> callback;
	/** A failure of doInBackground, handed to the callback's onError on the UI thread. */
	private GPRException error;
	
	public LookupRetrievalTask(Context context) {
		super();
		this.mContext = context;
	}
	
	public void setCallback(GenericCallback<List<? extends ServiceReturn>> callback) {
		this.callback = callback;
	}

	@Override
	protected List<? extends ServiceReturn> doInBackground(String... params) {
		List<? extends ServiceReturn> result = null;
		
		// With no arguments nothing is fetched and null is returned, which onPostExecute passes
		// over without any callback.
		if (params.length > 0) {
			type = params[0];
			Log.i(TAG, type);
			SharedPreferences preferences = null;
			try {
				// One timestamp serves both the freshness check and the new cache stamp.
				long now = new Date().getTime();
				JSONObject jsonResponse = null;
				// A cached lookup younger than one day is reused instead of calling the server
		    	if (mContext != null) {
		    		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		    		// A missing stamp reads as 0, so now minus 0 is far above DAY_IN_MILLIS and
		    		// the first run always fetches. A copy stored 23 hours ago (82,800,000 ms,
		    		// under 86,400,000) is reused; one stored 25 hours ago is not.
		    		long lastUpdated = preferences.getLong(type + "_lastupdate", 0);
		    		if ((now - lastUpdated) < DateUtils.DAY_IN_MILLIS) {
		    			String saved = preferences.getString(type, null);
			    		if (!TextUtils.isEmpty(saved)) {
			    			try {
								// Unparseable cached text is only printed; jsonResponse stays null
								// and the network fetch below takes its place.
								jsonResponse = new JSONObject(saved);
							} catch (JSONException e) {
								e.printStackTrace();
							}
			    		}
		    		}
		    	}
		    	if (jsonResponse == null) {
		    		// Posts an empty JSON body; the lookup name is the last path segment of the
		    		// endpoint.
		    		jsonResponse = HttpClientUtil.sendNoAuthHttpPost
		    				("https://api.backend.example/api/lookup/" + type, new JSONObject());
		    		// Only a non-null reply is saved, so a failed request leaves the previous
		    		// entry and its stamp in place.
		    		if (jsonResponse != null && preferences != null) {
		    			SharedPreferences.Editor editor = preferences.edit();
		    			editor.putLong(type + "_lastupdate", now);
		    			editor.putString(type, jsonResponse.toString());
		    			// The stamp and the data go into one synchronous commit on this worker
		    			// thread, so they are updated together.
		    			editor.commit();
		    		}
		    	}
				// The whole response object is what gets saved, so a cached copy goes through the
				// same parser as a fresh one.
				result = parseResponse(type, jsonResponse);
			} catch (GPRException e1) {
				Log.e(TAG, e1.toString());
				// Keeping the exception lets onPostExecute report it on the UI thread; result
				// stays null here.
				error = e1;
			}
		}
		return result;
	}
	
	/**
	 * Names match case-insensitively, so "Countries" selects the country parser; an unknown name
	 * yields null.
	 */
	private List<? extends ServiceReturn> parseResponse(String type, JSONObject jsonResponse) {
		List<? extends ServiceReturn> result = null;
		if ("countries".equalsIgnoreCase(type)) {
			result = parseCountries(jsonResponse);
		} else if ("specialities".equalsIgnoreCase(type)) {
			result = parseSpecialities(jsonResponse);
		} else if ("superspecialities".equalsIgnoreCase(type)) {
			result = parseSuperSpecialities(jsonResponse);
		}
		return result;
	}

	/**
	 * Returns null when the response is null or lacks the "specialities" array, otherwise a list,
	 * empty for an empty array. Each element becomes a Speciality, with id and name copied only
	 * when present. A JSONException partway through is logged, and the entries added before it are
	 * still returned.
	 */
	private List<? extends ServiceReturn> parseSpecialities(JSONObject jsonResponse) {
		List<Speciality> result = null;
		if (jsonResponse != null && jsonResponse.has("specialities")) {
			try {
				result = new ArrayList<Speciality>();
				JSONArray array = jsonResponse.getJSONArray("specialities");
				JSONObject o = null;
				Speciality speciality = null;
				int len = array.length();
				for (int i = 0; i < len; i++) {
					o = array.getJSONObject(i);
					if (o != null) {
						speciality = new Speciality();
						if (o.has("id")) {
							speciality.setId(o.getLong("id"));
						}
						if (o.has("specialityName")) {
							speciality.setName(o.getString("specialityName"));
						}
						result.add(speciality);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Same scheme as parseSpecialities, but the array key is the camel-cased "superSpecialities"
	 * while the lookup name is all lower case, and the name field is "superSpecialityName".
	 */
	private List<? extends ServiceReturn> parseSuperSpecialities(JSONObject jsonResponse) {
		List<SuperSpeciality> result = null;
		if (jsonResponse != null && jsonResponse.has("superSpecialities")) {
			try {
				result = new ArrayList<SuperSpeciality>();
				JSONArray array = jsonResponse.getJSONArray("superSpecialities");
				JSONObject o = null;
				SuperSpeciality superSpeciality = null;
				int len = array.length();
				for (int i = 0; i < len; i++) {
					o = array.getJSONObject(i);
					if (o != null) {
						superSpeciality = new SuperSpeciality();
						if (o.has("id")) {
							superSpeciality.setId(o.getLong("id"));
						}
						if (o.has("superSpecialityName")) {
							superSpeciality.setName(o.getString("superSpecialityName"));
						}
						result.add(superSpeciality);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Same scheme again, copying id, code, name and isd, each only when present; a field absent
	 * from the JSON stays at the Country default.
	 */
	private List<? extends ServiceReturn> parseCountries(JSONObject jsonResponse) {
		List<Country> result = null;
		if (jsonResponse != null && jsonResponse.has("countries")) {
			try {
				result = new ArrayList<Country>();
				JSONArray array = jsonResponse.getJSONArray("countries");
				JSONObject o = null;
				Country country = null;
				int len = array.length();
				for (int i = 0; i < len; i++) {
					o = array.getJSONObject(i);
					if (o != null) {
						country = new Country();
						if (o.has("id")) {
							country.setId(o.getLong("id"));
						}
						if (o.has("code")) {
							country.setCode(o.getString("code"));
						}
						if (o.has("name")) {
							country.setName(o.getString("name"));
						}
						if (o.has("isd")) {
							country.setIsd(o.getString("isd"));
						}
						result.add(country);
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<? extends ServiceReturn> result) {
		super.onPostExecute(result);
		// The error goes out with null as the first argument; result is null in that case, so no
		// onComplete follows.
		if (error != null && callback != null) {
			callback.onError(null, error);
		}
		// Any other null result skips delivery entirely, so the callback gets neither onComplete
		// nor onError. The unchecked casts hold because parseResponse picked the parser by the same
		// type string.
		if (result != null) {
			if ("countries".equalsIgnoreCase(type)) {
				List<Country> countries = (List<Country>) result;
				// The list goes to DataHolder before the callback runs, and also when no callback
				// is set.
				DataHolder.setCountries(countries);
				if (callback != null) {
					callback.onComplete(countries);
				}
			} else if ("specialities".equalsIgnoreCase(type)) {
				List<Speciality> specialities = (List<Speciality>) result;
				DataHolder.setSpecialities(specialities);
				if (callback != null) {
					callback.onComplete(specialities);
				}
			} else if ("superspecialities".equalsIgnoreCase(type)) {
				List<SuperSpeciality> superSpecialities = (List<SuperSpeciality>) result;
				DataHolder.setSuperSpecialities(superSpecialities);
				if (callback != null) {
					callback.onComplete(superSpecialities);
				}
			}
		}
	}
}
