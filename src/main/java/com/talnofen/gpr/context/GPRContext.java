/*
 * Keeps the signed-in user and a shared map of fragments in one lazily created process-wide
 * instance obtained through getInstance. The user is cached in memory and mirrored into the
 * default SharedPreferences, so setCurrentUser persists it and a later getCurrentUser can rebuild
 * it after the in-memory copy is lost. Clearing the user writes blank values rather than removing
 * keys, which getCurrentUser then treats as signed out.
 */
package com.talnofen.gpr.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talnofen.gpr.domain.User;

import java.util.HashMap;
import java.util.Map;

public class GPRContext{
	
	private static final String TAG = "GPRContext";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private  static GPRContext instance; 
	private User currentUser;
	
	private Map<String, Fragment> fragments = new HashMap<String, Fragment>();
		
	private GPRContext() {
	}
	
	/**
	 * Returns the cached user, or rebuilds it from preferences only when the stored token is
	 * present and non-empty; otherwise returns null.
	 */
	public User getCurrentUser(Context context) {

		if(currentUser == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A blank token, as written by setCurrentUser(context, null), fails this check, so no
			// user is restored.
			if(prefs.contains("token") &&
					!TextUtils.isEmpty(prefs.getString("token", null))) {
				currentUser = new User();
				currentUser.setToken(prefs.getString("token", null));
				currentUser.setUsername(prefs.getString("username", null));
				currentUser.setFullName(prefs.getString("fullName", null));
				// Defaults to 0 when no enrollment id was ever saved.
				currentUser.setEnrollmentId(prefs.getLong("enrollmentId", 0));
				currentUser.setProfileImage(prefs.getString("profileImage", null));
				currentUser.setImageUrlPrefix(prefs.getString("imageUrlPrefix", null));
			}
		}
		return currentUser;
	}

	/**
	 * Updates the in-memory user first, then writes the matching preference values asynchronously
	 * through apply.
	 */
	public void setCurrentUser(Context context, User user) {
		this.currentUser = user;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		if(currentUser != null) {
			editor.putString("token", user.getToken());
			editor.putString("username", user.getUsername());
			editor.putString("fullName", user.getFullName());
			editor.putLong("enrollmentId", user.getEnrollmentId());
			editor.putString("profileImage", user.getProfileImage());
			editor.putString("imageUrlPrefix", user.getImageUrlPrefix());
		} else {
			editor.putString("token", "");
			editor.putString("username", "");
			editor.putString("fullName", "");
			editor.putLong("enrollmentId", 0);
			editor.putString("profileImage", "");
			editor.putString("imageUrlPrefix", "");
		}
		
		editor.apply();
	}

	/**
	 * Creates the single instance on first use; the check-then-create is not synchronized.
	 */
	public static GPRContext getInstance() {
		
	      if(instance == null) {
		         instance = new GPRContext();
		      }
		      return instance;
	}

	public Map<String, Fragment> getFragments() {
		return fragments;
	}

	public void setFragments(Map<String, Fragment> fragments) {
		this.fragments = fragments;
	}
}
