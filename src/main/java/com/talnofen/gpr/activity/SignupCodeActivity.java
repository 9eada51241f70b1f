package com.talnofen.gpr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.talnofen.gpr.asynctasks.CodeVerifyTask;
import com.talnofen.gpr.domain.CodeRequest;
import com.talnofen.gpr.domain.CodeResponse;
import com.ixnorel.R;

/**
 * The Class SignupCodeActivity.
 */
public class SignupCodeActivity extends Activity implements
		CodeVerifyTask.CodeVerifyCallback {

	/** The m context. */
	private Context mContext;

	/** Contains the code. */
	private EditText mCode;

	/**
	 * TAG for logging
	 */
	private static final String TAG = "SignupCodeActivity";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_code);

		mContext = this;

		mCode = (EditText) findViewById(R.id.code);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.signup_code, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * On skip click.
	 * 
	 * @param view
	 *            the view
	 */
	public void onSkipClick(View view) {
		// Now open the phone screen

		finish();
		Intent intent = new Intent(this, SignupPhoneActivity.class);
		startActivity(intent);
	}

	/**
	 * Called when the user taps the Next button
	 * 
	 * @param view
	 *            the view
	 */
	public void onNextClick(View view) {
		String code = mCode.getText().toString();

		// An empty code shows an error on the field and sends no request.
		if (code.length() > 0) {
			CodeRequest request = new CodeRequest();
			request.setCode(code);

			// Now fire asynctask for verifying code
			CodeVerifyTask verifyTask = new CodeVerifyTask();
			verifyTask.setCallback(SignupCodeActivity.this);
			verifyTask.execute(request);

		} else {
			mCode.setError("Invalid Code");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnofen.gpr.asynctasks.CodeVerifyTask.CodeVerifyCallback#onComplete
	 * (com.talnofen.gpr.domain.CodeResponse)
	 */
	@Override
	public void onComplete(CodeResponse response) {
		Log.i(TAG, "onComplete: " + response.getType());

		// A response without a type means the code was not accepted.
		if (response.getType() == null) {
			mCode.setError("Invalid Code");
		} else {
			Intent intent = new Intent(this, SignupPhoneActivity.class);
			// The whole response goes to the phone step, so that step knows what the code matched.
			intent.putExtra("com.bostonnh.gpr.extra.CODE_RESPONSE", response);
			// Finishing first removes this screen from the back stack, so Back will not return to
			// the code entry.
			finish();
			startActivity(intent);
		}
	}
}
