/*
 * A static welcome screen for someone not signed in: three buttons named in the layout lead to the
 * sign-in and sign-up flows. Only the invitation-code path is handled here.
 */
package com.talnofen.gpr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnofen.gpr.common.utilities.CommonUtils;
import com.ixnorel.R;

/**
 * Welcome screen for someone not signed in: sign in, sign up, or sign up with an invitation code.
 * Sign in and sign up are BaseActivity's onSigninClick and onSignupClick, named in the layout.
 */
public class SignupWelcomeActivity extends BaseActivity {

	private static final String TAG = "SignupWelcomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_welcome);
		CommonUtils.track(this, TAG);
	}

	/***
	 * Event handler for sign up with an invitation code
	 */
	public void onSignupWithCodeClick(View v) {
		// Finishing first keeps this welcome screen out of the back stack once the code screen
		// opens.
		this.finish();
		startActivity(new Intent(this, SignupCodeActivity.class));
	}
}
