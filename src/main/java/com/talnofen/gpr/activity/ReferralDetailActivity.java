/*
 * Displays one referral passed in the starting intent as a serializable extra. fillDetail shows
 * the physician on the other side of the referral, the patient fields and the sent date. It also
 * records that physician's id in physicianId, which onPhysicianDetailClick later uses to open the
 * physician's details. The action bar's up arrow closes the screen, and the profile image item
 * opens the user's own profile.
 */
package com.talnofen.gpr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.domain.ReferralType;
import com.talnofen.gpr.domain.SimpleEnrollment;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ReferralDetailActivity extends Activity {

	/**
	 * Stays 0 unless fillDetail finds an incoming or outgoing referral. A value of 0 stops
	 * onPhysicianDetailClick from opening anything.
	 */
	long physicianId;
	private static final String TAG = "ReferralDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral_detail);
		CommonUtils.track(this, TAG);
		// The referral must be put under the "referral" key by the starting activity, because
		// fillDetail dereferences it without a check.
		Referral referral = (Referral) getIntent().getSerializableExtra(
				"referral");
		fillDetail(referral);
		setupActionBar();
	}

	/**
	 * Set referral details to the designated views.
	 * 
	 * @param referral
	 *            {@link Referral} object that holds the entire referral
	 *            information.
	 */
	private void fillDetail(Referral referral) {

		TextView physicianName = (TextView) findViewById(R.id.detail_physicianName);
		ImageView physicianImage = (ImageView) findViewById(R.id.detail_phy_image);
		TextView speciality = (TextView) findViewById(R.id.detail_speciality);
		TextView location = (TextView) findViewById(R.id.detail_location);
		SimpleEnrollment otherPhysician;
		// For an incoming referral the header shows the sender, and for an outgoing one the
		// recipient. Any other type leaves the header views as the layout set them and physicianId
		// at 0.
		if (referral.getReferralType() == ReferralType.INCOMING) {
			otherPhysician = referral.getReferringFrom();
			physicianName.setText(otherPhysician.getFullName());
			ImageLoader.getInstance().displayImage(otherPhysician.getProfileImageUrl(),
					physicianImage);
			physicianId = otherPhysician.getId();
			speciality.setText(otherPhysician.getSpeciality());
			location.setText(otherPhysician.getLocation());
		} else if (referral.getReferralType() == ReferralType.OUTGOING) {
			otherPhysician = referral.getReferringTo();
			physicianName.setText(otherPhysician.getFullName());
			ImageLoader.getInstance().displayImage(otherPhysician.getProfileImageUrl(),
					physicianImage);
			physicianId = otherPhysician.getId();
			speciality.setText(otherPhysician.getSpeciality());
			location.setText(otherPhysician.getLocation());
		}

		// patient name
		TextView textPatientName = (TextView) findViewById(R.id.detail_patient_name);
		// Each patient field follows the same steps: set the text, then make the view visible only
		// when the text is not empty. Otherwise the view keeps the visibility the layout gave it.
		textPatientName.setText(CommonUtils.makeBlank(referral
				.getPatientName()));

		if (!CommonUtils.isEmpty(textPatientName.getText().toString())) {
			textPatientName.setVisibility(View.VISIBLE);
		}

		// patient age
		TextView textPatientAge = (TextView) findViewById(R.id.detail_patient_age);
		textPatientAge.setText(CommonUtils.makeBlank(referral.getPatientAge()));

		if (!CommonUtils.isEmpty(textPatientAge.getText().toString())) {
			textPatientAge.setVisibility(View.VISIBLE);
		}

		// urgency
		TextView textUrgency = (TextView) findViewById(R.id.detail_urgency);
		textUrgency.setText(CommonUtils.makeBlank(referral.getUrgency()));

		if (!CommonUtils.isEmpty(textUrgency.getText().toString())) {
			textUrgency.setVisibility(View.VISIBLE);
		}

		// patient reason
		TextView textPatientReason = (TextView) findViewById(R.id.detail_patient_reason);
		textPatientReason.setText(CommonUtils.makeBlank(referral.getReason()));

		if (!CommonUtils.isEmpty(textPatientReason.getText().toString())) {
			textPatientReason.setVisibility(View.VISIBLE);
		}

		// patient phone
		TextView textPatientPhone = (TextView) findViewById(R.id.detail_patient_phone);
		textPatientPhone.setText(CommonUtils.makeBlank(referral
				.getPatientContactPhone()));

		if (!CommonUtils.isEmpty(textPatientPhone.getText().toString())) {
			textPatientPhone.setVisibility(View.VISIBLE);
		}

		// patient email
		TextView textPatientEmail = (TextView) findViewById(R.id.detail_patient_email);
		textPatientEmail.setText(CommonUtils.makeBlank(referral
				.getPatientContactEmail()));

		if (!CommonUtils.isEmpty(textPatientEmail.getText().toString())) {
			textPatientEmail.setVisibility(View.VISIBLE);
		}

		// patient address
		TextView textPatientAddress = (TextView) findViewById(R.id.detail_patient_address);
		textPatientAddress.setText(CommonUtils.makeBlank(referral
				.getPatientContactAddress()));

		if (!CommonUtils.isEmpty(textPatientAddress.getText().toString())) {
			textPatientAddress.setVisibility(View.VISIBLE);
		}

		// sent date
		Time createdOn = new Time("TIMEZONE_UTC");
		createdOn.set(referral.getCreatedOn());
		TextView textReferralDate = (TextView) findViewById(R.id.detail_sent_on);
		if (createdOn != null) {
			// The sent date comes from the referral's millisecond timestamp, read in the device's
			// default time zone and locale. It is then formatted with the user's system date
			// format.
			Calendar cal = new GregorianCalendar(TimeZone.getDefault(),
					getResources().getConfiguration().locale);
			cal.setTimeInMillis(referral.getCreatedOn());

			DateFormat df = android.text.format.DateFormat
					.getDateFormat(ReferralDetailActivity.this);

			textReferralDate.setText(df.format(cal.getTime()));
		}
	}

	/**
	 * Called when the user clicks on the physician shown in this
	 * referral; opens the physician's details.
	 * 
	 * @param view
	 *            Selected view.
	 */
	public void onPhysicianDetailClick(View view) {
		// A physicianId of 0 means no other physician was found, so the tap does nothing.
		if (0 != physicianId) {
			// open physician profile activity
			Intent phyDetailInfo = new Intent(this,
					PhysicianDetailActivity.class);
			Bundle b = new Bundle();
			// The id is autoboxed to a Long and sent under the "physician" key.
			b.putSerializable("physician", physicianId);
			phyDetailInfo.putExtras(b);
			startActivity(phyDetailInfo);
		}
	}

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Open profile activity.
	 */
	private void openProfileActivity() {
		Intent profileIntent = new Intent(this,
				ProfileMainActivity.class);
		startActivity(profileIntent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		// The up arrow only finishes this screen and returns to whatever opened it. The profile
		// image item opens the user's own ProfileMainActivity.
		if (item.getItemId() == android.R.id.home) {
			// open previous activity
			finish();
		} else if (item.getItemId() == R.id.action_profile_image) {
			// open profile image
			openProfileActivity();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

}
