/*
 * Collects the user's personal and professional details and submits the finished signup request to
 * the server. onCreate fills the speciality spinner from the held list with a hint entry and takes
 * the create-user request passed from the previous screen, or starts an empty one. onSubmitClick
 * checks the fields in order, copying each accepted value into that request and stopping at the
 * first failure with an alert, then runs a create-user task with this activity as callback.
 * onComplete shows the server's error or, on SUCCESS, hands the completed request to the
 * confirmation screen and closes this one.
 */
package com.talnofen.gpr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.talnofen.gpr.asynctasks.CreateUserTask;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.CreateUserRequest;
import com.talnofen.gpr.domain.CreateUserResponse;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Speciality;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.ixnorel.R;

import java.util.List;

public class SignupUserDetailActivity extends BaseActivity implements GenericCallback<CreateUserResponse> {
	
	private static final String TAG = "SignupUserDetailActivity";
	
	private EditText mFirstName;
	private EditText mLastName;
	private CheckBox mMedicalStudent;
	private Spinner mSpeciality;
	private EditText mRegNum;
	private EditText mPassword;
	
	/**
	 * Same list the spinner adapter shows, so a spinner position indexes it directly.
	 */
	List<Speciality> specialities;
	/**
	 * Created lazily by getAlertBuilder and reused; each use only replaces its message.
	 */
	private AlertDialog.Builder alertBuilder = null;
	private CreateUserRequest createUserRequest = null;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_user_detail);
		CommonUtils.track(this, "SignupUserDetailActivity");
		
		mFirstName = (EditText) findViewById(R.id.first_name);
		mLastName = (EditText) findViewById(R.id.last_name);
		mSpeciality = (Spinner) findViewById(R.id.speciality);
		mRegNum = (EditText) findViewById(R.id.reg_num);
		mPassword = (EditText) findViewById(R.id.password);
		mMedicalStudent = (CheckBox) findViewById(R.id.medical_student);
		mPassword.setTypeface(Typeface.DEFAULT);
				
		specialities = DataHolder.getSpecialitiesWithHint(this, "Select Speciality ...");
		
		ArrayAdapter<Speciality> adapter = new ArrayAdapter<Speciality>(this, android.R.layout.simple_spinner_item, specialities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpeciality.setAdapter(adapter);
		
		// Without the extra an empty request is used, so its username and username type stay
		// unset.
		if (getIntent().hasExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST")){
			createUserRequest = (CreateUserRequest) getIntent().getSerializableExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST");
		}
		else {
			createUserRequest = new CreateUserRequest();
		}
	}
	
	public void onSubmitClick(View button){
		Log.i(TAG, "onSubmitClick");
		if (!isNetworkConnected(this)){
			SuperActivityToast.create(this, "No internet connection", SuperToast.Duration.EXTRA_LONG).show();
		}	
		else {			
			// Checks run in field order and each accepted value is written into the request before
			// the next check, so a later failure leaves earlier values already set on the request;
			// a second tap simply overwrites them.
			if (mFirstName.getText().toString().trim().length()==0){
				getAlertBuilder().setMessage(getResources().getText(R.string.first_name_required)).create().show();
				return;
			}
			
			createUserRequest.setFirstName(mFirstName.getText().toString());
			
			if (mLastName.getText().toString().trim().length()==0){
				getAlertBuilder().setMessage(getResources().getText(R.string.last_name_required)).create().show();
				return;
			}
			
			createUserRequest.setLastName(mLastName.getText().toString());
			
			// Position 0 is treated as no choice and rejected; any other position picks the list
			// entry whose id is stored.
			if(mSpeciality.getSelectedItemPosition()==0){
				getAlertBuilder().setMessage(getResources().getText(R.string.select_speciality)).create().show();
				return;
			}
			
			createUserRequest.setSpeciality(specialities.get(mSpeciality.getSelectedItemPosition()).getId());
			createUserRequest.setMedicalStudent(mMedicalStudent.isChecked());
			
			// A registration number is required only when the medical-student box is unchecked; it
			// is stored either way, possibly blank.
			if(!createUserRequest.isMedicalStudent() && mRegNum.getText().toString().trim().length()==0){
				getAlertBuilder().setMessage(getResources().getText(R.string.reg_num_required)).create().show();
				return;
			}
			
			createUserRequest.setRegistrationNumber(mRegNum.getText().toString());
			
			// At least 4 characters are required after trimming, yet the untrimmed text is what
			// gets stored, so "  abcd " passes and keeps its spaces.
			if(mPassword.getText().toString().trim().length()<4){
				getAlertBuilder().setMessage(getResources().getText(R.string.password_required)).create().show();
				return;
			}
			
			createUserRequest.setPassword(mPassword.getText().toString());
			
			// Created once and reused for later submits; onComplete, onError and onCancel each
			// dismiss it.
			if (dialog == null) {
				dialog = CommonUtils.createProgressDialog(this);
			}		
			
			CreateUserTask task = new CreateUserTask();
			task.setCallback(this);
			task.execute(createUserRequest);	
		}
	}
	
	private AlertDialog.Builder getAlertBuilder() {
		if(alertBuilder==null){
			alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setPositiveButton(getResources().getText(R.string.ok), null);
		}
		return alertBuilder;
	}

	@Override
	public void onComplete(CreateUserResponse result) {
		Log.i(TAG, "onComplete");
		// Dismissed first so that no outcome below leaves the progress dialog up.
		if(dialog != null){
			dialog.dismiss();
		}

		if (result == null) {
			getAlertBuilder().setMessage(getResources().getText(R.string.error_create_user_null_response)).create().show();
		}
		else {
			Log.i(TAG, result.getStatus()+":"+result.getMessage());
			// Compared without case; a status that is neither ERROR nor SUCCESS, including null,
			// shows nothing and leaves the form as it is.
			if ("ERROR".equalsIgnoreCase(result.getStatus())){
				getAlertBuilder().setMessage(result.getMessage()).create().show();
			}
			else if ("SUCCESS".equalsIgnoreCase(result.getStatus())){
				Intent intent = new Intent(this, SignupConfirmationActivity.class);
				// The request now also holds the password, which the confirmation screen reads
				// back for its sign-in and password display.
				intent.putExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST", createUserRequest);
				// finish() only schedules closing, so startActivity still runs and the filled form
				// is not kept on the back stack.
				finish();
				startActivity(intent);
			}
		}
	}

	@Override
	public void onError(CreateUserResponse result, GPRException aException) {
		// Errors and cancels only dismiss the progress dialog; the form and the request keep their
		// values.
		if(dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	public void onCancel() {
		if(dialog != null){
			dialog.dismiss();
		}
	}
}
