/*
 * Shared base for the app's simple activities. It provides a connectivity check, a string-resource
 * lookup and two click handlers that leave the current screen for login or sign-up. Subclasses
 * call isNetworkConnected before they start any network task.
 */
package com.talnofen.gpr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.talnofen.gpr.domain.DataHolder;

public class BaseActivity extends Activity {

	public boolean isNetworkConnected(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// False both when there is no active network (null) and when one exists but is not
		// connected.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public String getResourceString(int resid) {
		return this.getResources().getString(resid);
	}

	/***
	 * Event handler for sign in view
	 */
	public void onSigninClick(View v) {
		this.finish();
		Intent loginIntent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK empties the back stack, so Back from login cannot reach an
		// earlier screen.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(loginIntent);
	}

	/***
	 * Event handler for sign up view
	 */
	public void onSignupClick(View v) {
		// Countries load at most once, only when online; null means not loaded yet.
		if (isNetworkConnected(this) && DataHolder.getCountries() == null) {
			DataHolder.initCountries(this, null);
		}
		this.finish();
		Intent intent = new Intent(this, SignupPhoneActivity.class);
		startActivity(intent);
	}

}
