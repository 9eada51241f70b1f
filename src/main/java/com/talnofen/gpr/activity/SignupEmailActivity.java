/*
 * Collects an email address as the first signup step and asks the server whether it can be used.
 * onContinueClick needs a connection and a valid-looking address, then fills a create-user request
 * with the address as username and EMAIL as its type and hands it to a validation task with this
 * activity as callback. onComplete receives the verdict: an ERROR status or a null response shows
 * an alert, any other status opens the user-detail screen carrying the same request.
 */
package com.talnofen.gpr.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.ValidateUserTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.CreateUserRequest;
import com.talnofen.gpr.domain.ValidateUserResponse;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.ixnorel.R;

public class SignupEmailActivity extends BaseActivity implements GenericCallback<ValidateUserResponse> {
	
	private static final String TAG = "SignupEmailActivity";

	private EditText mEmail;
	/**
	 * Built anew on each accepted tap and read again in onComplete, so the request passed on is
	 * the one from the latest tap.
	 */
	private CreateUserRequest createUserRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_email);
		
		mEmail = (EditText) findViewById(R.id.email_address);
	}
	
	public void onSignupWithPhoneClick(View button){
		// Closes this screen before opening phone signup, so the two signup screens replace each
		// other rather than stacking.
		finish();
		startActivity(new Intent(this, SignupPhoneActivity.class));
	}
	
	public void onContinueClick(View button){
		if (!isNetworkConnected(this)){
			SuperActivityToast.create(this, "No internet connection", SuperToast.Duration.EXTRA_LONG).show();
		}
		else {
			if (! CommonUtils.isValidEmailAddress(mEmail.getText().toString())) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setPositiveButton(getResources().getText(R.string.ok), null);
				alertBuilder.setMessage("Invalid Email Address").create().show();
				// Focus returns to the email field so the user can correct the address.
				mEmail.requestFocus();
			}
			else {
				createUserRequest = new CreateUserRequest();
				createUserRequest.setUsername(mEmail.getText().toString());
				createUserRequest.setUsernameType("EMAIL");
		
				ValidateUserTask task = new ValidateUserTask(SignupEmailActivity.this);
				task.setCallback(this);
				task.execute(createUserRequest);
			}
		}
	}

	@Override
	public void onComplete(ValidateUserResponse response) {
		if (response != null){			
			Log.i(TAG, response.getStatus()+":"+response.getMessage());
			// Compared without case, so "error" and "Error" both count; any other status,
			// including null, takes the success branch.
			if ("ERROR".equalsIgnoreCase(response.getStatus())){
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setPositiveButton(getResources().getText(R.string.ok), null);
				alertBuilder.setMessage(response.getMessage()).create().show();
			} else {
				Intent intent = new Intent(this, SignupUserDetailActivity.class);
				intent.putExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST", createUserRequest);
				// This screen is not finished here, so going back from the detail screen returns
				// to it.
				startActivity(intent);
			}
		}
		else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setPositiveButton(getResources().getText(R.string.ok), null);
			alertBuilder.setMessage(getResources().getText(R.string.error_validate_user_null_response)).create().show();
		}
	}

	@Override
	public void onError(ValidateUserResponse result, GPRException aException) {
		
	}

	@Override
	public void onCancel() {
		
	}

}
