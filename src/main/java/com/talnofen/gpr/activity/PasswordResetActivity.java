/*
 * Completes a reset started in ForgotPasswordActivity. It reads the mobile number and verification
 * id from the launching intent, checks the typed code and new password, and sends all four to
 * PasswordResetTask. On SUCCESS it logs in with the same number and the new password. A user with
 * a token is stored and MainActivity opens on a cleared task; any other outcome returns to
 * LoginActivity.
 */
package com.talnofen.gpr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.PasswordResetTask;
import com.talnofen.gpr.asynctasks.UserLoginTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.ForgotPasswordResponse;
import com.talnofen.gpr.domain.User;
import com.talnofen.gpr.manager.CredentialManager;
import com.ixnorel.R;

public class PasswordResetActivity extends BaseActivity {
	private static final String TAG = "PasswordResetActivity";
	/**
	 * The mobile number passed as the USER_ID extra, used as the login name; null if the intent
	 * lacks it.
	 */
	private String username;
	private String verificationId;
	private EditText mResetCode;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
		CommonUtils.track(this, "PasswordResetActivity");
		username = getIntent().getStringExtra(
				"com.bostonnh.gpr.extra.USER_ID");
		verificationId = getIntent().getStringExtra(
				"com.bostonnh.gpr.extra.VERIFICATION_ID");

		mResetCode = (EditText) findViewById(R.id.code);
		mPassword = (EditText) findViewById(R.id.password);
	}

	/**
	 * Checks run in order; only the first failure is shown, and its field gets focus.
	 */
	public void onSubmitClick(View v) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.ok, null).create();

		if (mResetCode.length() == 0) {
			alertDialog
					.setMessage(getString(R.string.password_reset_code_required));
			alertDialog.show();
			mResetCode.requestFocus();
		} else if (mPassword.length() < 4) {
			alertDialog.setMessage(getString(R.string.password_required));
			alertDialog.show();
			mPassword.requestFocus();
		} else {
			PasswordResetTask task = new PasswordResetTask(this);
			task.setCallback(new GenericCallback<ForgotPasswordResponse>() {

				@Override
				public void onError(ForgotPasswordResponse response,
						GPRException gprException) {

				}

				@Override
				public void onComplete(ForgotPasswordResponse response) {
					if (response != null) {
						// Statuses compare case-insensitively; a null response or any other status
						// leaves the screen unchanged.
						if ("ERROR".equalsIgnoreCase(response.getStatus())) {
							alertDialog.setMessage(response.getMessage());
							alertDialog.show();
						} else if ("SUCCESS".equalsIgnoreCase(response
								.getStatus())) {
							reLogin();
						}
					}
				}

				@Override
				public void onCancel() {

				}
			});
			// The task receives username, verification id, reset code and new password in that
			// order.
			task.execute(username, verificationId, mResetCode.getText()
					.toString(), mPassword.getText().toString());
		}
	}

	/**
	 * Logs in with the intent's username and the password still in mPassword, the one just set by
	 * the reset.
	 */
	private void reLogin() {
		final ProgressDialog dialog = CommonUtils
				.createProgressDialog(PasswordResetActivity.this);
		UserLoginTask task = new UserLoginTask();
		task.setCallback(new GenericCallback<User>() {
			@Override
			public void onError(User response, GPRException gprException) {
				if (dialog != null) {
					dialog.dismiss();
				}
				PasswordResetActivity.this.finish();
				Intent intent = new Intent(PasswordResetActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}

			@Override
			public void onComplete(User user) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// An empty token counts as a failed login and falls through to the login screen.
				if (user != null && !TextUtils.isEmpty(user.getToken())) {
					// Clears CredentialManager's stored value before GPRContext records the new
					// user.
					CredentialManager.getInstance().remove();
					GPRContext.getInstance().setCurrentUser(
							PasswordResetActivity.this, user);
					PasswordResetActivity.this.finish();
					Intent intent = new Intent(PasswordResetActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					// open the login screen again
					PasswordResetActivity.this.finish();
					Intent intent = new Intent(PasswordResetActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}

			@Override
			public void onCancel() {
				if (dialog != null) {
					dialog.dismiss();
				}
				// open the login screen again
				PasswordResetActivity.this.finish();
				Intent intent = new Intent(PasswordResetActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		task.execute(username, mPassword.getText().toString());
	}
}
