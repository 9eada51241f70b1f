/*
 * Logs a user in on a worker thread through APIController, taking the user id and then the
 * password as execute arguments. It reports the User, or null on any failure, to the callback's
 * onComplete; a cancelled task calls onCancel instead.
 */
package com.talnofen.gpr.asynctasks;

import android.os.AsyncTask;

import com.talnofen.gpr.api.APIController;
import com.talnofen.gpr.domain.LoginRequest;
import com.talnofen.gpr.domain.User;

/**
 * The class UserLoginTask
 */
public class UserLoginTask extends AsyncTask<String, Void, User> {
	
	private GenericCallback<User> callback;

	@Override
	protected User doInBackground(String... params) {
		User user = null;
		try {
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.setUserId(params[0]);
			loginRequest.setPassword(params[1]);
			user = APIController.getInstance().loginUser(loginRequest);
		} catch (Exception e) {
			// A failed login leaves the user null
		}
		return user;
	}

	@Override
	protected void onPostExecute(User user) {
		if (callback != null) {
			callback.onComplete(user);
		}
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	/**
	 * Must be set before the task finishes for either outcome to be reported.
	 */
	public void setCallback(GenericCallback<User> callback) {
		this.callback = callback;
	}
}
