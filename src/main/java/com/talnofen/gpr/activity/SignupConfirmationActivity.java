/*
 * Shows the account just created and lets the user sign straight in with it. onCreate reads the
 * create-user request from the launching intent, puts its username in a label and keeps its
 * password in a field, showing a tap hint in place of the password. onPasswordClick toggles that
 * label between the hint and the password. onAutoSigninClick sends the label's username and the
 * kept password to a login task; every outcome of that task closes this screen and opens either
 * the main or the login screen.
 */
package com.talnofen.gpr.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.UserLoginTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.CreateUserRequest;
import com.talnofen.gpr.domain.User;
import com.talnofen.gpr.manager.CredentialManager;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.ixnorel.R;

public class SignupConfirmationActivity extends BaseActivity {
	
	private static final String TAG = "SignupConfirmationActivity"; 
	
	private ProgressDialog dialog;
	/**
	 * True only while the password label holds the real password rather than the tap hint;
	 * onPasswordClick flips it.
	 */
	private boolean passwordShown = false;
	private TextView mUsername;
	private TextView mPassword;
	/**
	 * Plain-text password from the request; it stays null if the intent carried no request, and is
	 * then passed as null to the login task.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_confirmation);
		CommonUtils.track(this, "SignupConfirmationActivity");
		
		mUsername = (TextView) findViewById(R.id.username);
		mPassword = (TextView) findViewById(R.id.password);
		
		// When the extra is absent the username label keeps its layout text and no password is
		// stored.
		if (getIntent().hasExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST")){
			CreateUserRequest createUserRequest = (CreateUserRequest) getIntent().getSerializableExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST");
			if(createUserRequest!=null){
				mUsername.setText(createUserRequest.getUsername());
				mPassword.setText(getResources().getText(R.string.tap_to_see_password));
				password = createUserRequest.getPassword();
				passwordShown = false;
			}
		}
	}
	
	public void onAutoSigninClick(View button){
		if (!isNetworkConnected(this)){
			SuperActivityToast.create(this, "No internet connection", SuperToast.Duration.EXTRA_LONG).show();
		}
		else {		
			// Created once and reused for later taps; each of the three callbacks below dismisses
			// it.
			if (dialog == null) {
				dialog = CommonUtils.createProgressDialog(this);
			}
			UserLoginTask task = new UserLoginTask();
			task.setCallback(new GenericCallback<User>() {
				@Override
				public void onComplete(User user) {					
					if(dialog != null){
						dialog.dismiss();
					}					
					// Success needs both a user and a non-empty token; a user without a token goes
					// to the login screen just like an error or cancel.
					if (user != null && !TextUtils.isEmpty(user.getToken())) {
						// The saved credential entry is cleared before the new user becomes the
						// current user.
						CredentialManager.getInstance().remove();
						GPRContext.getInstance().setCurrentUser(SignupConfirmationActivity.this, user);						
						// finish() only schedules closing, so the startActivity on the next line
						// still runs and this screen is not left behind on the back stack.
						finish();
						startActivity(new Intent(SignupConfirmationActivity.this, MainActivity.class));				
					}
					else {
						finish();
						startActivity(new Intent(SignupConfirmationActivity.this, LoginActivity.class));
					}
				}
				@Override
				public void onError(User result, GPRException aException) {
					if(dialog != null){
						dialog.dismiss();
					}
					finish();
					startActivity(new Intent(SignupConfirmationActivity.this, LoginActivity.class));
				}
				@Override
				public void onCancel() {
					if(dialog != null){
						dialog.dismiss();
					}
					finish();
					startActivity(new Intent(SignupConfirmationActivity.this, LoginActivity.class));
				}			
			});
			// The username is read back from the label, so it is whatever onCreate placed there.
			task.execute(mUsername.getText().toString(), password);
		}		
	}
	
	public void onPasswordClick(View label){
		if (passwordShown){
			mPassword.setText(getResources().getText(R.string.tap_to_see_password));
			passwordShown = false;
		}
		else{
			mPassword.setText(password);
			passwordShown = true;
		}
	}

}
