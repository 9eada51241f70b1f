/*
 * Loads one physician's profile on a worker thread and fills this screen's text views when it
 * arrives. onCreate starts JsonPhyDetailServiceTask with the stored token and the id from the
 * intent. The task calls back setPhysician on the UI thread, and only with a non-null physician.
 * Offline, only a toast is shown and the fields stay as the layout left them.
 */
package com.talnofen.gpr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.asynctasks.JsonPhyDetailServiceTask;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.common.utilities.ImageUtilities;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.manager.CredentialManager;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one physician's profile. The caller puts the physician's id as a Long under "physician".
 */
public class PhysicianDetailActivity extends Activity implements
		JsonPhyDetailServiceTask.PhyDetailAsyncCallback {

	private static final String TAG = "PhysicianDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physician_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		CommonUtils.track(this, TAG);

		// A missing extra gives 0, which is still sent as the id.
		long physicianId = getIntent().getLongExtra("physician", 0);
		if (CommonUtils.isNetworkConnected(this)) {
			JsonPhyDetailServiceTask task = new JsonPhyDetailServiceTask(this);
			task.setPhysicianCallback(this);
			// The argument order matches the task's parameters: the token comes first (param[0]),
			// then the id as a string (param[1]), which the task parses back to a long.
			task.execute(CredentialManager.getInstance().get(this),
					String.valueOf(physicianId));
		} else {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setPhysician(Physician phy) {
		// The image URL is built from the physician's base URL and file name, and ImageLoader
		// loads it into the view asynchronously.
		ImageLoader.getInstance().displayImage(
				ImageUtilities.formUrl(phy.getImageBaseUrl(), phy.getImageFileName()),
				(ImageView) findViewById(R.id.detail_phy_image));
		setText(R.id.detail_physicianName, phy.getFullName());
		setText(R.id.detail_degree, phy.getDegree());
		setText(R.id.detail_status, phy.getStatusMessage());
		setText(R.id.detail_about_me, phy.getDescription());
		setText(R.id.detail_hostpital_affiliation, phy.getHospitalAffiliation());
		setText(R.id.detail_department, phy.getDepartment());
		setText(R.id.detail_title, phy.getTitle());
		setText(R.id.detail_insurance_accepted, phy.getInsuranceAccepted());
		setText(R.id.detail_appt_hotline, phy.getAppointmentHotline());
		setText(R.id.detail_speciality, phy.getSpecialityName());
		setText(R.id.detail_super_speciality, phy.getSuperSpecialityName());
		setText(R.id.detail_medical_school_attended, phy.getMedicalSchoolAttended());
		setText(R.id.detail_graduation_year, phy.getGraduationYear());
		setText(R.id.detail_city, phy.getCity());
		setText(R.id.detail_state, phy.getState());
		setText(R.id.detail_country, phy.getCountryName());
		setText(R.id.detail_postal_code, phy.getPostalCode());
	}

	/**
	 * Passing every value through makeBlank means a field the server left null shows as empty
	 * text.
	 */
	private void setText(int id, String value) {
		((TextView) findViewById(id)).setText(CommonUtils.makeBlank(value));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home (up) button only closes this screen, returning to whatever opened
		// it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
