/*
 * Gives the fragment-hosting screens the network check and the switch to the login screen.
 * onSigninClick may be called from any thread, because all of its work is posted to the UI thread.
 */
package com.talnofen.gpr.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talnofen.gpr.common.utilities.CommonUtils;

/**
 * Base of the screens that host support fragments, with what they use of BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public boolean isNetworkConnected(Context ctx) {
		return CommonUtils.isNetworkConnected(ctx);
	}

	/***
	 * Event handler for sign in view. The fragments' tasks call it with null from a worker
	 * thread when the token is refused, so the switch runs on the UI thread.
	 */
	public void onSigninClick(View v) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This screen is finished before the login starts, so it is not left running once
				// the task has been cleared.
				finish();
				Intent loginIntent = new Intent(BaseFragmentActivity.this, LoginActivity.class);
				// An emptied task: Back cannot return to any screen behind the login.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
			}
		});
	}
}
