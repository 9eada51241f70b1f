/*
 * Checks the user id and password on the UI thread, then hands them to UserLoginTask. Its callback
 * decides the outcome: a user with a token becomes the current user in GPRContext and MainActivity
 * replaces this screen. Any other result, an error or a cancel restores the form. The progress
 * view and the form are swapped by showProgress, and every callback path hides the progress again.
 */
package com.talnofen.gpr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.UserLoginTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.User;
import com.talnofen.gpr.manager.CredentialManager;
import com.ixnorel.R;

/**
 * Sign-in screen: user id and password, with links to sign up and to the password reset.
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";
	/** Shortest user id and password that are sent. */
	private static final int MIN_LENGTH = 4;

	private EditText mUserId;
	private EditText mPassword;
	private View mLoginForm;
	private View mLoginStatus;
	private TextView mLoginStatusMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		CommonUtils.track(this, TAG);

		mUserId = (EditText) findViewById(R.id.userId);
		mPassword = (EditText) findViewById(R.id.password);
		mLoginForm = findViewById(R.id.login_form);
		mLoginStatus = findViewById(R.id.login_status);
		mLoginStatusMessage = (TextView) findViewById(R.id.login_status_message);

		// The stored username, when StartupActivity passes one.
		String userId = getIntent().getStringExtra("com.bostonnh.gpr.extra.USER_ID");
		if (userId != null) {
			mUserId.setText(userId);
		}

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}

	/**
	 * Checks the fields and signs in. The first field in error gets the message and the focus.
	 */
	private void attemptLogin() {
		// Errors from an earlier attempt are cleared first, so only the current problems are
		// shown.
		mUserId.setError(null);
		mPassword.setError(null);
		String userId = mUserId.getText().toString();
		String password = mPassword.getText().toString();

		View focusView = null;
		// The password is checked before the user id so that, when both fail, the user id's focus
		// is set last and wins. For example, an empty user id and the password "abc" (3 <
		// MIN_LENGTH) show both errors, and the focus lands on the user id.
		if (TextUtils.isEmpty(password)) {
			mPassword.setError(getString(R.string.error_field_required));
			focusView = mPassword;
		} else if (password.length() < MIN_LENGTH) {
			mPassword.setError(getString(R.string.error_invalid_password));
			focusView = mPassword;
		}
		if (TextUtils.isEmpty(userId)) {
			mUserId.setError(getString(R.string.error_field_required));
			focusView = mUserId;
		} else if (userId.length() < MIN_LENGTH) {
			mUserId.setError(getString(R.string.error_invalid_userid));
			focusView = mUserId;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}
		// Connectivity is checked only after the fields pass, so a bad form is reported even when
		// offline.
		if (!isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			return;
		}

		// The form is hidden before the task starts; onComplete, onError and onCancel each call
		// showProgress(false), so none of them leaves the form hidden.
		showProgress(true);
		UserLoginTask task = new UserLoginTask();
		task.setCallback(new GenericCallback<User>() {
			@Override
			public void onComplete(User user) {
				showProgress(false);
				// Only a user with a non-empty token counts as signed in.
				if (user != null && !TextUtils.isEmpty(user.getToken())) {
					// remove() runs before the new user is made current, and both happen before
					// this screen finishes.
					CredentialManager.getInstance().remove();
					GPRContext.getInstance().setCurrentUser(LoginActivity.this, user);
					// Finishing before MainActivity starts keeps the login screen out of the back
					// stack.
					finish();
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
				} else {
					Toast.makeText(LoginActivity.this, getString(R.string.invalid_login),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(User result, GPRException aException) {
				showProgress(false);
				Toast.makeText(LoginActivity.this, getString(R.string.invalid_login),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				showProgress(false);
			}
		});
		// The order of the arguments matters: the user id goes first, then the password.
		task.execute(userId, password);
	}

	/**
	 * Shows the status line in place of the form while signing in.
	 */
	private void showProgress(boolean show) {
		// The status text is set on every call, even when hiding, so it is always the signing-in
		// message.
		mLoginStatusMessage.setText(R.string.login_progress_signing_in);
		mLoginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Event handler for the forgot password link.
	 */
	public void onForgotPasswordClick(View v) {
		startActivity(new Intent(this, ForgotPasswordActivity.class));
	}
}
