/*
 * Stateless helpers on top of platform services. They check connectivity and validate input, and
 * they read and write two groups of values in the default SharedPreferences. One group is the push
 * registration id, stored together with the versionCode it was made for, so an upgrade invalidates
 * it. The other is the last search filter, which is read back with defaults of 0 and "".
 */
package com.talnofen.gpr.common.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;

import com.talnofen.gpr.domain.SearchFilter;

/**
 * Small helpers shared by the screens and tasks. All members are static.
 */
public class CommonUtils {

	public static final String TAG = "CommonUtils";

	/**
	 * A registration id and the versionCode it was made for are always written together by
	 * storeRegistrationId.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * These keys hold the search filter written by saveSearchPreferences and read by
	 * getSavedSearchPreferences.
	 */
	private static final String SEARCH_SPECIALITY = "search_speciality_id";
	private static final String SEARCH_SUPER_SPECIALITY = "search_super_speciality_id";
	private static final String SEARCH_COUNTRY = "search_country_id";
	private static final String SEARCH_STATE = "search_state";

	/**
	 * Creates and shows an indeterminate progress dialog. Callers that call show() again only
	 * show the same dialog.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		// The dialog is shown before it is returned, and it cannot be cancelled by the user, so
		// the caller must dismiss it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage("Loading...");
		dialog.show();
		return dialog;
	}

	/** No active network counts as offline. */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isValidEmailAddress(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isEmpty(String value) {
		// A string of only whitespace, such as "   ", counts as empty.
		return value == null || value.trim().length() == 0;
	}

	/** Turns null into "" so the result can go straight to setText. */
	public static String makeBlank(String value) {
		return value == null ? "" : value;
	}

	/** Analytics cannot be had here: the screen name is only logged. */
	public static void track(Context context, String screenName) {
		Log.i(TAG, "track: " + screenName);
	}

	/** Analytics cannot be had here: the referral event is only logged. */
	public static void trackReferral(Context context, String screenName) {
		Log.i(TAG, "trackReferral: " + screenName);
	}

	/**
	 * The stored push registration id, or "" when none is stored or it was made for another app
	 * version (a new version must register again).
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// A real versionCode is positive, so an id stored without a version never matches and is
		// treated as missing.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		if (registeredVersion != getAppVersion(context)) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/** Stores the registration id together with the app version it was made for. */
	public static void storeRegistrationId(Context context, String regId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the id and the version are on disk before this returns.
		prefs.edit().putString(PROPERTY_REG_ID, regId)
				.putInt(PROPERTY_APP_VERSION, getAppVersion(context)).commit();
	}

	/** The app's versionCode from its package. */
	@SuppressWarnings("deprecation")
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An app's own package always exists, so this path is turned into an unchecked
			// exception rather than a return value.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/** The last advanced-search filter; ids are 0 and the state "" when nothing was saved. */
	public static SearchFilter getSavedSearchPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SearchFilter filter = new SearchFilter();
		// Missing keys read back as 0 and "", the same values getSavedSearchPreferences documents
		// for a filter that was never saved.
		filter.setSpecialityId(prefs.getLong(SEARCH_SPECIALITY, 0));
		filter.setSuperSpecialityId(prefs.getLong(SEARCH_SUPER_SPECIALITY, 0));
		filter.setCountryId(prefs.getLong(SEARCH_COUNTRY, 0));
		filter.setState(prefs.getString(SEARCH_STATE, ""));
		return filter;
	}

	public static void saveSearchPreferences(Context context, SearchFilter filter) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// makeBlank stores "" for a null state, so a later read gives the same "" as when nothing
		// was saved.
		prefs.edit().putLong(SEARCH_SPECIALITY, filter.getSpecialityId())
				.putLong(SEARCH_SUPER_SPECIALITY, filter.getSuperSpecialityId())
				.putLong(SEARCH_COUNTRY, filter.getCountryId())
				.putString(SEARCH_STATE, makeBlank(filter.getState())).commit();
	}
}
