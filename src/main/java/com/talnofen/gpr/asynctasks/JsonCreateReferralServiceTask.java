/*
 * Sends one referral built from a Referral through CreateReferralService, with a horizontal
 * progress toast that moves from 20 to 100 as the send goes on. onPreExecute shows the toast,
 * doInBackground passes nine referral fields as strings and returns the parsed responses, and
 * onPostExecute looks only at the first response. A CREATED status clears the form and reports
 * success to the callback; any other status shows the server message. A single progress toast is
 * shared by all phases and dismissed in onPostExecute or onCancelled. A separate button toast can
 * refill the form from the same Referral.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.CreateResponse;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.CreateReferralService;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.ixnorel.R;

import java.util.List;

public class JsonCreateReferralServiceTask extends AsyncTask<String, String, List<CreateResponse>> {
	
	private Activity activity;
	/**
	 * Read by both the background send and the refill listener, so it must stay set for the task's
	 * lifetime.
	 */
	private Referral currentReferral;
	private CreateReferralCallback callback;
	public static final String CLASS_NAME = "JsonCreateReferralServiceTask";
	private SuperActivityToast superActivityToast;
	
	// Restores the referral form fields from the current referral
	 OnClickWrapper onClickWrapper = new OnClickWrapper("superactivitytoast", new SuperToast.OnClickListener() {
		 
        @Override
        public void onClick(View view, Parcelable token) {
        	// Each lookup assumes the new-referral fragment is in the activity's current layout; a
        	// missing view would make the later setText calls throw NullPointerException.
        	View root = JsonCreateReferralServiceTask.this.activity.findViewById(R.id.fragment_new_referral);
        	TextView textPatient = (TextView)root.findViewById(R.id.text_patient);
        	textPatient.setText(CommonUtils.makeBlank(currentReferral.getPatientName()));
        	TextView textAddress = (TextView)root.findViewById(R.id.text_patient_address);
        	textAddress.setText(CommonUtils.makeBlank(currentReferral.getPatientContactAddress()));
        	TextView textPhone = (TextView)root.findViewById(R.id.text_patient_phone);
        	textPhone.setText(CommonUtils.makeBlank(currentReferral.getPatientContactPhone()));
        	TextView textEmail = (TextView)root.findViewById(R.id.text_patient_email);
        	textEmail.setText(CommonUtils.makeBlank(currentReferral.getPatientContactEmail()));
        	TextView textReason = (TextView)root.findViewById(R.id.text_reason);
        	textReason.setText(CommonUtils.makeBlank(currentReferral.getReason()));
        	TextView textAge = (TextView)root.findViewById(R.id.text_age);
        	textAge.setText(CommonUtils.makeBlank(currentReferral.getPatientAge()));
        	// Urgency is either ASAP, which checks the toggle, or a count of days.
        	String urgency = currentReferral.getUrgency();
        	if (urgency.equalsIgnoreCase("ASAP")) {
        		ToggleButton asapButton = (ToggleButton)root.findViewById(R.id.toggleAsap);
        		asapButton.setChecked(true);
        	} else {
        		// parseInt throws NumberFormatException for any other text.
        		int intUrgency = Integer.parseInt(urgency);
	        	Spinner daysSpinner = (Spinner)root.findViewById(R.id.spinnerDays);
	        	// Days 30, 60 and 90 map to spinner positions 1, 2 and 3; any other number, such
	        	// as 45, leaves the spinner as it is.
	        	switch (intUrgency) {
	        	case 30:
	        		daysSpinner.setSelection(1);
	        		break;
	        	case 60:
	        		daysSpinner.setSelection(2);
	        		break;
	        	case 90:
	        		daysSpinner.setSelection(3);
	        		break;
	        	}
        	}
        }
    });
	 
	public JsonCreateReferralServiceTask(Activity activity, Referral currentReferral) {
		this.activity = activity;
		this.currentReferral = currentReferral;
		// Built once per task and reused by onPreExecute, doInBackground, onPostExecute and
		// onCancelled.
		this.superActivityToast = new SuperActivityToast(activity, SuperToast.Type.PROGRESS_HORIZONTAL);
	}

	@Override
	protected void onPreExecute() {
		Log.i("onPreExecute", "Sending referral...");
        superActivityToast.setText("Sending...");
        superActivityToast.setIndeterminate(true);
        // Progress is counted out of 100 here and later raised to 40, 60 and 100.
        superActivityToast.setMaxProgress(100);
        superActivityToast.setProgress(20);
        superActivityToast.setAnimations(SuperToast.Animations.POPUP);
        superActivityToast.show();
	}

	@Override
	protected List<CreateResponse> doInBackground(String... param) {
		Log.i("doInBackground", "Attempting to send referral");
		// Unlike the other progress steps, this one runs on the background thread.
		superActivityToast.setProgress(40);
		publishProgress(param);
		List<CreateResponse> list = null;
		try {
			CreateReferralService service = new CreateReferralService(
                    CredentialManager.getInstance().get(null));
			list = service.getParseJson(
					Long.toString(currentReferral.getReferringTo().getId()),
					currentReferral.getPatientName(),
					currentReferral.getUrgency(),
					String.valueOf(currentReferral.getPatientAge()),
					currentReferral.getPatientContactPhone(),
					currentReferral.getPatientContactEmail(),
					currentReferral.getPatientContactAddress(),
					currentReferral.getReason(),
					currentReferral.getReferringTo().getFullName());
			// Reached only when the service call returns without throwing.
			superActivityToast.setProgress(60);
		} catch (Exception e) {
			GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            ex.takeAction("Send Failed!", activity);
            list = null;
		}
		return list;
	}
	
	@Override
	protected void onPostExecute(List<CreateResponse> ret) {
		Log.i("onPostExecute", "Successfully completed sending referral");
		// A null list and an empty list both give the generic failure toast.
		if (ret != null && !ret.isEmpty()) {
			CreateResponse response = ret.get(0);
			// Only the first response is checked, and its status comparison ignores case.
			if ("CREATED".equalsIgnoreCase(response.getStatus())) {
				if (callback != null) {
					// The Referral Sent toast appears only when a callback is set.
					callback.onClearForm();
					Toast.makeText(activity, "Referral Sent", Toast.LENGTH_SHORT).show();
				}
				if (callback != null) {
					callback.onSuccess(response);
				}
			} else {
				// Any status other than CREATED shows the server's message as given.
				Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, "Failed to send referral!", Toast.LENGTH_LONG).show();
			Log.e("onPostExecute",
					"Failed to send referral!");
		}

        // The progress toast closes on every outcome that reaches onPostExecute.
        superActivityToast.setProgress(100);
        superActivityToast.dismiss();
	}

    private void showToast(String messageLabel, String buttonActionLabel) {
        // A BUTTON toast with an undo icon that stays up for the extra long duration.
        SuperActivityToast toast = new SuperActivityToast(activity, SuperToast.Type.BUTTON);
        // Its undo button refills the form from currentReferral through onClickWrapper.
        toast.setDuration(SuperToast.Duration.EXTRA_LONG);
        toast.setText(messageLabel);
        toast.setButtonIcon(SuperToast.Icon.Dark.UNDO, buttonActionLabel);
        toast.setOnClickWrapper(onClickWrapper);
        toast.show();
    }

	@Override
	protected void onCancelled(List<CreateResponse> result) {
		super.onCancelled(result);
		// On cancel the progress is reset to zero before the toast is dismissed.
		superActivityToast.setProgress(0);
		superActivityToast.dismiss();
	}
	
	/**
	 * Without a callback, a CREATED reply neither clears the form nor shows Referral Sent.
	 */
	public void setCallback(CreateReferralCallback callback) {
		this.callback = callback;
	}

}
