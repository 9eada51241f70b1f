/*
 * Lets a signed-in user change their password. The submit handler validates three fields, runs
 * ChangePasswordTask, and on a true result logs in again through UserLoginTask with the current
 * username and the new password. A successful re-login stores the returned user in GPRContext and
 * restarts at MainActivity on a cleared task. An error, a cancel or a missing token sends the user
 * to LoginActivity instead. The EditText fields bound in onCreate are read both on submit and
 * again during re-login.
 */
package com.talnofen.gpr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talnofen.gpr.asynctasks.ChangePasswordTask;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.UserLoginTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.User;
import com.talnofen.gpr.manager.CredentialManager;
import com.ixnorel.R;

public class ChangePasswordActivity extends BaseActivity {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mOldPassword = (EditText) findViewById(R.id.old_password);
		mNewPassword = (EditText) findViewById(R.id.new_password);
		mConfirmPassword = (EditText) findViewById(R.id.confirm_password);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so this screen's action bar shows no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow enabled in onCreate just closes this screen; the event still passes to
			// the superclass.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * change password submit button click event handler
	 */
	public void onPasswordChangeSubmitClick(View v) {
		// The online check comes first, so no validation dialog appears when the request could not
		// be sent anyway.
		if (!isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		} else {
			// One OK-only dialog is reused for whichever message applies. Fields are checked in
			// screen order, so only the first failing field is reported and focused.
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setPositiveButton(R.string.ok, null).create();

			if (TextUtils.isEmpty(mOldPassword.getText())) {
				alertDialog
						.setMessage(getString(R.string.old_password_required));
				alertDialog.show();
				mOldPassword.requestFocus();
			} else if (TextUtils.isEmpty(mNewPassword.getText())
					|| mNewPassword.length() < 4) {
				alertDialog
						.setMessage(getString(R.string.new_password_required));
				alertDialog.show();
				mNewPassword.requestFocus();
			} else if (TextUtils.isEmpty(mConfirmPassword.getText())
					|| !(mConfirmPassword.getText().toString().equals(mNewPassword
							.getText().toString()))) {
				alertDialog
						.setMessage(getString(R.string.confirm_password_required));
				alertDialog.show();
				mConfirmPassword.requestFocus();
			} else {
				ChangePasswordTask task = new ChangePasswordTask(this);
				task.setCallback(new GenericCallback<Boolean>() {

					@Override
					public void onError(Boolean response,
							GPRException gprException) {
					}

					@Override
					public void onComplete(Boolean response) {
						// Only an explicit TRUE triggers re-login; false or null leaves the user
						// on this screen with nothing shown.
						if (Boolean.TRUE.equals(response)) {
							reLogin();
						}
					}

					@Override
					public void onCancel() {
					}
				});
				// The task receives old, new and confirmation passwords in that order.
				task.execute(mOldPassword.getText().toString(), mNewPassword
						.getText().toString(), mConfirmPassword.getText()
						.toString());
			}

		}
	}

	/**
	 * Reads the new password back from mNewPassword, so that field must still hold the submitted
	 * value when this runs.
	 */
	private void reLogin() {
		final ProgressDialog dialog = CommonUtils
				.createProgressDialog(ChangePasswordActivity.this);
		UserLoginTask task = new UserLoginTask();
		task.setCallback(new GenericCallback<User>() {
			@Override
			public void onError(User response, GPRException gprException) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ChangePasswordActivity.this.finish();
				Intent intent = new Intent(ChangePasswordActivity.this,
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
				// A user whose token is empty counts as a failed login and falls through to the
				// login screen.
				if (user != null && !TextUtils.isEmpty(user.getToken())) {
					// Clears whatever CredentialManager holds before GPRContext records the
					// freshly logged-in user.
					CredentialManager.getInstance().remove();
					GPRContext.getInstance().setCurrentUser(
							ChangePasswordActivity.this, user);
					ChangePasswordActivity.this.finish();
					Intent intent = new Intent(ChangePasswordActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					// open the login screen again
					ChangePasswordActivity.this.finish();
					Intent intent = new Intent(ChangePasswordActivity.this,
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
				ChangePasswordActivity.this.finish();
				Intent intent = new Intent(ChangePasswordActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		// The username comes from the user GPRContext currently holds, so a current user must
		// exist at this point.
		task.execute(GPRContext.getInstance().getCurrentUser(
				ChangePasswordActivity.this).getUsername(), mNewPassword
				.getText().toString());
	}
}
