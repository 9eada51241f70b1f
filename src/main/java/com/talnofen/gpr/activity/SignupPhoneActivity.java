/*
 * Collects a country code and mobile number as the phone signup step and asks the server whether
 * the account can be created. onCreate starts loading specialities when online and none are held
 * yet, so the detail screen can list them. onContinueClick checks the field lengths, builds a
 * create-user request with the joined code and number as username and PHONE as type, and runs a
 * validation task whose result returns to onComplete. An ERROR status or null response shows an
 * alert through one shared builder; any other status opens the user-detail screen with the
 * request.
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
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ValidateUserResponse;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.ixnorel.R;

public class SignupPhoneActivity extends BaseActivity implements GenericCallback<ValidateUserResponse> {
	
	private static final String TAG = "SignupPhoneActivity"; 
	
	private EditText mCountryCode;
	private EditText mPhoneNumber;
	private CreateUserRequest createUserRequest = null;
	/**
	 * Created lazily by getAlertBuilder and reused; each use only replaces its message.
	 */
	private AlertDialog.Builder alertBuilder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_phone);
		CommonUtils.track(this, "SignupPhoneActivity");
		
		mCountryCode = (EditText) findViewById(R.id.country_code);
		mPhoneNumber = (EditText) findViewById(R.id.phone_number);	
		mCountryCode.requestFocus();
		
		if (isNetworkConnected(this))
		{
			// Only started when online and when no specialities are held yet, so revisiting this
			// screen does not reload them.
			if(DataHolder.getSpecialities()==null)  DataHolder.initSpecialities(this, null); 
		}		
	}
	
	public void onSignupWithEmailClick(View button){
		finish();
		startActivity(new Intent(this, SignupEmailActivity.class));
	}
	
	public void onUseEmailClick(View button){
		
	}
	
	public void onContinueClick(View button){
		if (!isNetworkConnected(this)){
			SuperActivityToast.create(this, "No internet connection", SuperToast.Duration.EXTRA_LONG).show();
		}
		else {
			String countryCode = mCountryCode.getText().toString().trim();
			String phoneNumber = mPhoneNumber.getText().toString().trim();
			
			// The trimmed country code must be 1 to 3 characters; for example "91" passes while ""
			// and "1234" fail. Only length is checked, not whether the characters are digits.
			if(countryCode.length() < 1 || countryCode.length() > 3){
				getAlertBuilder().setMessage("Invalid Country Code").create().show();
				mCountryCode.requestFocus();
			}
			else if(phoneNumber.length() < 4){
				getAlertBuilder().setMessage("Invalid Mobile Number").create().show();
				mPhoneNumber.requestFocus();
			}
			else {
				createUserRequest = new CreateUserRequest();
				// Code and number are joined with no separator, so "91" and "9876543210" give
				// "919876543210"; the code is also kept in its own field.
				createUserRequest.setUsername(countryCode+phoneNumber);
				createUserRequest.setUsernameType("PHONE");
				createUserRequest.setCountryCode(countryCode);
		
				ValidateUserTask task = new ValidateUserTask(SignupPhoneActivity.this);
				task.setCallback(this);
				task.execute(createUserRequest);
			}
		}
	}

	@Override
	public void onComplete(ValidateUserResponse response) {
		if (response != null){			
			Log.i(TAG, response.getStatus()+":"+response.getMessage());
			// Compared without case; any other status, including null, counts as success and moves
			// on.
			if ("ERROR".equalsIgnoreCase(response.getStatus())){
				getAlertBuilder().setMessage(response.getMessage()).create().show();
			} else {
				Intent intent = new Intent(this, SignupUserDetailActivity.class);
				intent.putExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST", createUserRequest);
				startActivity(intent);
			}
		}
		else {
			getAlertBuilder().setMessage(getResources().getText(R.string.error_validate_user_null_response)).create().show();
		}
	}

	@Override
	public void onError(ValidateUserResponse result, GPRException aException) {
		
	}
	
	/**
	 * Builds the builder on first use with an OK button whose null listener just closes the
	 * dialog, then returns that same instance on every later call.
	 */
	private AlertDialog.Builder getAlertBuilder() {
		if(alertBuilder==null){
			alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setPositiveButton(getResources().getText(R.string.ok), null);
		}
		return alertBuilder;
	}

	@Override
	public void onCancel() {

	}

}
