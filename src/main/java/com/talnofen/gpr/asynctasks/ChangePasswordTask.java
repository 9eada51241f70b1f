/*
 * Sends the old password and the new password with its confirmation as a JSON POST under the
 * stored credentials on a background thread, then reports the outcome on the UI thread.
 * onPreExecute creates a progress dialog, doInBackground turns the reply's status into true, false
 * or null, and onPostExecute or onCancelled dismisses the dialog. Only a true result shows a toast
 * and reaches the callback, and only if one was set before execute.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.manager.CredentialManager;

import org.json.JSONObject;

public class ChangePasswordTask extends AsyncTask<String,String,Boolean> {
	
	private ProgressDialog dialog;
    private Activity mActivity;
    public static final String CLASS_NAME = "ChangePasswordTask";

    public ChangePasswordTask(Activity activity) {
        this.mActivity = activity;
    }

    private GenericCallback<Boolean> callback;
	
	@Override
	protected Boolean doInBackground(String... param) {
		// Stays false only when the POST returns null; any exception, including an ERROR status,
		// turns the result into null instead.
		Boolean ret = false;
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("oldPassword", param[0]);
			jsonRequest.put("password", param[1]);
			jsonRequest.put("confirmPassword", param[2]);
			
			JSONObject jsonResponse = HttpClientUtil.sendHttpPost("https://api.referral-service.example/api/settings/password/update", 
					CredentialManager.getInstance().get(mActivity), jsonRequest); 

			if (jsonResponse != null) {
				String returnCode = jsonResponse.getString("status");
                String returnMsg = jsonResponse.getString("message");
				// An ERROR status, in any case, is thrown so that the catch block shows the
				// server's message; any other status value counts as success.
				if ("ERROR".equalsIgnoreCase(returnCode)) {
					ret = false; 
                    throw new Exception(returnMsg);
				} else {
					ret = true;
				}
			}
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            // Falls back to a fixed text when the exception carries no message.
            ex.takeAction((e!=null && e.getMessage() != null)? e.getMessage()  : "Change Password Failed", mActivity);
            ret = null;
		}
		return ret;
	}
	
	@Override
	protected void onPostExecute(Boolean ret) {
		//stopping ProgressDialog
        if(dialog != null) {
            dialog.dismiss();
        }

        // Both null and false take the failure branch, so the callback never hears about a failed
        // change.
        if(ret != null && true == ret) {
        	Toast.makeText(mActivity, "Password Changed", Toast.LENGTH_LONG).show();
            if(callback != null) {
                callback.onComplete(ret);
            }
		} else {
			Log.e("onPostExecute", "Failed to change password");
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		if(dialog != null) {
            dialog.dismiss();
        }
	}

    public void setCallback(GenericCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The check keeps the task to one dialog even if onPreExecute runs again.
        if(dialog == null) {
            dialog = CommonUtils.createProgressDialog(mActivity);
        }
    }
}
