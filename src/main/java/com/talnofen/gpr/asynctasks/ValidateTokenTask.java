/*
 * Checks the token given as the first execute argument through APIController on a worker thread.
 * It passes the resulting User, or null on any failure, to the callback's onComplete; cancellation
 * calls onCancel instead.
 */
package com.talnofen.gpr.asynctasks;

import android.os.AsyncTask;

import com.talnofen.gpr.api.APIController;
import com.talnofen.gpr.domain.User;

public class ValidateTokenTask extends AsyncTask<String, Void, User> {
	private GenericCallback<User> callback;

	@Override
	protected User doInBackground(String... params) {
		User user = null;
		try {
			user = APIController.getInstance().validateToken(params[0]);

		} catch (Exception e) {
			// A failed validation leaves the user null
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

	public void setCallback(GenericCallback<User> callback) {
		this.callback = callback;
	}
}
