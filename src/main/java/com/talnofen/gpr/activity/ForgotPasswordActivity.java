/*
 * Starts a password reset from a mobile number. The submit handler runs ForgotPasswordTask. On a
 * SUCCESS status it passes the number and the returned verification id to PasswordResetActivity.
 * An ERROR status shows the server's message in a dialog and keeps this screen open.
 */
package com.talnofen.gpr.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talnofen.gpr.asynctasks.ForgotPasswordTask;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.domain.ForgotPasswordResponse;
import com.ixnorel.R;

/**
 * Forgot password activity
 */
public class ForgotPasswordActivity extends BaseActivity {

	private EditText mMobileNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		mMobileNumber = (EditText) findViewById(R.id.mobile_number);
	}

	/**
	 * reset submit button click event handler
	 */
	public void onSubmitClick(View v) {
		if (!isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		} else {
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setPositiveButton(R.string.ok, null).create();
			// Only emptiness is checked; the number is sent exactly as typed.
			if (mMobileNumber.length() == 0) {
				alertDialog.setMessage(getString(R.string.mobile_number_required));
				alertDialog.show();
				mMobileNumber.requestFocus();
			} else {
				ForgotPasswordTask task = new ForgotPasswordTask(this);
				task.setCallback(new GenericCallback<ForgotPasswordResponse>() {

					@Override
					public void onError(ForgotPasswordResponse response,
							GPRException gprException) {
					}

					@Override
					public void onComplete(ForgotPasswordResponse response) {
						// Statuses compare case-insensitively; a null response or any other status
						// does nothing.
						if (response != null) {
							if ("ERROR".equalsIgnoreCase(response.getStatus())) {
								alertDialog.setMessage(response.getMessage());
								alertDialog.show();
							} else if ("SUCCESS".equalsIgnoreCase(response
									.getStatus())) {
								// A toast, since this screen finishes at once and a dialog would go with it.
								Toast.makeText(ForgotPasswordActivity.this,
										"Password reset code sent to SMS", Toast.LENGTH_LONG).show();
								showPasswordResetActivity(response);
							}
						}
					}

					@Override
					public void onCancel() {
					}
				});
				task.execute(mMobileNumber.getText().toString());
			}
		}
	}

	private void showPasswordResetActivity(ForgotPasswordResponse response) {
		Intent intent = new Intent(this, PasswordResetActivity.class);
		// These extra keys must match the ones PasswordResetActivity reads in onCreate; there the
		// mobile number becomes the username.
		intent.putExtra("com.bostonnh.gpr.extra.USER_ID", mMobileNumber
				.getText().toString());
		intent.putExtra("com.bostonnh.gpr.extra.VERIFICATION_ID",
				response.getVerificationId());
		// Finishing before starting removes this screen, so Back from the reset screen does not
		// come back here.
		ForgotPasswordActivity.this.finish();
		startActivity(intent);
	}
}
