/*
 * Lets the logged-in physician edit one section of their profile, chosen by an integer request
 * code in the launching intent. onCreate stores that code, reveals the matching container and
 * fills its fields from the cached user. onSaveClick uses the same code to pick a validator. Each
 * validator either shows an error in one shared dialog or builds a map of field names to text and
 * hands it to saveProfile. saveProfile runs the save task, and that task's callback finishes the
 * activity with a result intent.
 */
package com.talnofen.gpr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.SaveProfileDetailsDeltaServiceTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.Country;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.domain.Speciality;
import com.talnofen.gpr.domain.SuperSpeciality;
import com.ixnorel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileEditActivity extends BaseActivity {

	/**
	 * Cached logged-in user; every handle method reads it to prefill the visible fields.
	 */
	private Physician mPhysician;
	private static final String TAG = "ProfileEditActivity";
	private View mSave;

	private View mCancel;

	/**
	 * Kept from the intent so onSaveClick can dispatch to the validator that matches the section
	 * onCreate revealed.
	 */
	private int requestCode;
	/**
	 * These lists are filled only by the handle method of their section and are read again at save
	 * time. A spinner position indexes the same list the adapter was built from.
	 */
	List<Country> countries;
	List<Speciality> specialities;
	List<SuperSpeciality> superSpecialities;
	/**
	 * Created lazily by createAlertDialog and reused for every validation error; only its message
	 * changes between uses.
	 */
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_profile_edit);
		CommonUtils.track(this, "ProfileEditActivity");
		// Inflating through the action bar's themed context gives the custom bar view the action
		// bar's styling rather than the activity's.
		LayoutInflater inflater =   (LayoutInflater) this.getActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View customActionBarView = inflater.inflate(
				R.layout.profile_edit_mode, null);
		final ActionBar actionBar = getActionBar();
		// The mask covers custom, title and home, but only custom is set, so the title and home
		// areas are hidden and the custom view replaces them.
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		mPhysician = DataHolder.getLoggedInUser();
		if(mPhysician == null) {
			Toast.makeText(this, "Invalid logged in user",Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
		mSave = this.findViewById(R.id.save);
		mCancel = this.findViewById(R.id.cancel);

		// Codes 100 to 105 each reveal one container. Any other value, including the default 0,
		// shows no section, and onSaveClick then does nothing.
		requestCode = this.getIntent().getIntExtra(
				"com.bostonnh.gpr.extra.REQUEST_CODE", 0);
		switch (requestCode) {
		case 100:
			handleBasicEdit();

			break;
		case 101:
			handleGeneralEdit();
			break;
		case 102:
			handleProfessionalEdit();
			break;
		case 103:
			handleEducationEdit();
			break;
		case 104:
			handleContactEdit();
			break;
		case 105:
			handleLocationEdit();
			break;
		}

	}

	private void handleLocationEdit() {
		this.setTitle(R.string.edit_location_info);
		// Refetched on each entry. Validation treats an entry whose id is not positive as no
		// country chosen.
		countries = DataHolder.getCountriesWithHint(this, "");
		findViewById(R.id.location_container).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.street1)).setText(mPhysician
				.getStreetAddress1());
		((TextView) findViewById(R.id.street2)).setText(mPhysician
				.getStreetAddress2());
		((TextView) findViewById(R.id.city)).setText(mPhysician.getCity());
		((TextView) findViewById(R.id.state)).setText(mPhysician.getState());
		((TextView) findViewById(R.id.postal_code)).setText(mPhysician
				.getPostalCode());
		Spinner country = (Spinner) findViewById(R.id.country);
		ArrayAdapter<Country> countryAdapter = new ArrayAdapter<Country>(this,
				android.R.layout.simple_spinner_item, countries);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(countryAdapter);
		// The stored country id is a string, so each numeric id is turned into text before
		// comparing. If nothing matches, the spinner keeps its default position.
		if(mPhysician.getCountryId() != null) {
			Log.i(TAG, mPhysician.getCountryId());
			for(int i = 0; i < countries.size(); i++) {
				if(mPhysician.getCountryId().equals(""+countries.get(i).getId())) {
					country.setSelection(i);
					break;
				} 
				 
			}
		 
		}
		
	}

	private void handleContactEdit() {
		this.setTitle(R.string.edit_contact_info);
		findViewById(R.id.contact_container).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.mobile_number))
				.setText(mPhysician.getCellPhoneNumber());
		((TextView) findViewById(R.id.email_address)).setText(mPhysician
				.getEmailAddress());
		((TextView) findViewById(R.id.forward_address)).setText(mPhysician
				.getForwardEmailAddress());
		((TextView) findViewById(R.id.work_number)).setText(mPhysician
				.getWorkPhoneNumber());
		((TextView) findViewById(R.id.fax_number)).setText(mPhysician
				.getFaxNumber());
		((TextView) findViewById(R.id.appt_hotline)).setText(mPhysician
				.getAppointmentHotline());
	}

	private void handleEducationEdit() {
		this.setTitle(R.string.edit_education_info);
		findViewById(R.id.education_container).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.degree)).setText(mPhysician.getDegree());
		((TextView) findViewById(R.id.medical_school_attended))
				.setText(mPhysician.getMedicalSchoolAttended());
		((TextView) findViewById(R.id.graduation_year)).setText(mPhysician
				.getGraduationYear());
		((TextView) findViewById(R.id.residency_training)).setText(mPhysician
				.getResidencyTraining());
	}

	private void handleProfessionalEdit() {
		this.setTitle(R.string.edit_professional_info);
		// Both lists come from DataHolder with an empty hint argument. At save time, an entry with
		// a non-positive id counts as not selected.
		specialities = DataHolder.getSpecialitiesWithHint(this, "");
		superSpecialities = DataHolder.getSuperSpecialitiesWithHint(this, "");
		this.findViewById(R.id.professional_container).setVisibility(View.VISIBLE);
		Spinner speciality = (Spinner) findViewById(R.id.speciality);
		ArrayAdapter<Speciality> specialityAdapter = new ArrayAdapter<Speciality>(this, android.R.layout.simple_spinner_item, specialities);
		specialityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speciality.setAdapter(specialityAdapter);
		// Selects the stored speciality by comparing its string id with each entry's id as text;
		// the loop stops at the first match.
		if(mPhysician.getSpecialityId() != null) {
			Log.i(TAG, mPhysician.getSpecialityId());
			for(int i = 0; i < specialities.size(); i++) {
				if(mPhysician.getSpecialityId().equals(""+specialities.get(i).getId())) {
					speciality.setSelection(i);
					break;
				} 
				 
			}
		} 
		
		 
		Spinner superSpeciality = (Spinner) findViewById(R.id.super_speciality);
ArrayAdapter<SuperSpeciality> superSpecialityAdapter = new ArrayAdapter<SuperSpeciality>(
				this, android.R.layout.simple_spinner_item, superSpecialities);
		superSpecialityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		superSpeciality.setAdapter(superSpecialityAdapter);
		// Same string-id lookup for the optional super speciality; a null stored id leaves the
		// default selection.
		if(mPhysician.getSuperSpecialityId() != null) {
			Log.i(TAG, mPhysician.getSuperSpecialityId());
			for(int i = 0; i < superSpecialities.size(); i++) {
				if(mPhysician.getSuperSpecialityId().equals(""+superSpecialities.get(i).getId())) {
					superSpeciality.setSelection(i);
					break;
				} 
				 
			}
		} 
		((TextView) findViewById(R.id.hospital_affiliation))
				.setText(mPhysician.getHospitalAffiliation());
		((TextView) findViewById(R.id.title)).setText(mPhysician.getTitle());
		((TextView) findViewById(R.id.department)).setText(mPhysician
				.getDepartment());
		((TextView) findViewById(R.id.reg_num)).setText(mPhysician
				.getRegistrationNumber());
		((TextView) findViewById(R.id.insurance_accepted))
				.setText(mPhysician.getInsuranceAccepted());
	}

	private void handleGeneralEdit() {
		this.setTitle(R.string.edit_general_info);
		findViewById(R.id.general_container).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.status)).setText(mPhysician
				.getStatusMessage());
		((TextView) findViewById(R.id.about_me)).setText(mPhysician
				.getDescription());
	}

	private void handleBasicEdit() {
		
		this.setTitle(R.string.edit_basic_info);
		findViewById(R.id.basic_container).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.first_name)).setText(mPhysician
				.getFirstName());
		((TextView) findViewById(R.id.last_name)).setText(mPhysician
				.getLastName());
		// The spinner is preselected from the resource array rather than from an adapter built
		// here. A case-insensitive match from index 0 is used, so a stored value of "male" selects
		// "Male".
		Spinner gender = (Spinner) findViewById(R.id.gender);
		String[] genderArray = getResources().getStringArray(R.array.gender_array);
		for (int i = 0, size = genderArray.length; i < size; i++) {
			if (genderArray[i].equalsIgnoreCase(mPhysician.getGender())) {
				gender.setSelection(i);
				break;
			}
		}
		
	 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty but still treated as shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The home button finishes without setting a result, the same as cancelling.
		case android.R.id.home:
			this.finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void onCancelClick(View view) {
		this.finish();
	}

	/**
	 * Uses the request code saved in onCreate. Because each code revealed only one container, only
	 * that section's fields are read.
	 */
	public void onSaveClick(View view) {
		switch (requestCode) {
		case 100:
			validateAndSaveBasicEdit();
			break;
		case 101:
			validateAndSaveGeneralEdit();
			break;
		case 102:
			validateAndSaveProfessionalEdit();
			break;
		case 103:
			validateAndSaveEducationEdit();
			break;
		case 104:
			validateAndSaveContactEdit();
			break;
		case 105:
			validateAndSaveLocationEdit();
			break;
		}

	}

	private void validateAndSaveContactEdit() {

		// Ensures the shared dialog exists before any branch sets its message.
		createAlertDialog();
		TextView mobileNumber = ((TextView) findViewById(R.id.mobile_number));
		TextView email = ((TextView) findViewById(R.id.email_address));
		boolean validateError = false;
		// At least one of mobile or email is required. Email format is checked only when email is
		// filled. The forward address is checked only if both earlier checks pass. Example: mobile
		// "555", email empty and forward "x" passes the first two checks and then fails on the
		// forward address.
		if(TextUtils.isEmpty(mobileNumber.getText()) && TextUtils.isEmpty(email.getText())) {
			mAlertDialog.setMessage(getString(R.string.mobile_number_or_email_required));
			mAlertDialog.show();
			mobileNumber.requestFocus();
			validateError = true;
		} else if(!TextUtils.isEmpty(email.getText()) && !CommonUtils.isValidEmailAddress(email.getText().toString())) {
			mAlertDialog.setMessage(getString(R.string.email_invalid));
			mAlertDialog.show();
			email.requestFocus();
			validateError = true;
		} else {
			TextView forward = ((TextView) findViewById(R.id.forward_address));
			if(!TextUtils.isEmpty(forward.getText()) && !CommonUtils.isValidEmailAddress(forward.getText().toString())){
				mAlertDialog.setMessage(getString(R.string.forward_invalid));
				mAlertDialog.show();
				forward.requestFocus();
				validateError =true;
			}
		}
		
		// All six fields are sent, including empty ones, so cleared values are passed on as empty
		// strings.
		if(!validateError) {
			HashMap<String, String> input = new HashMap<String, String>(5);
			input.put("cellPhoneNumber", mobileNumber.getText().toString());
			input.put("emailAddress", email.getText().toString());
			input.put("forwardEmailAddress", ((TextView) findViewById(R.id.forward_address)).getText().toString());
			input.put("workPhoneNumber", ((TextView) findViewById(R.id.work_number)).getText().toString());
			input.put("faxNumber", ((TextView) findViewById(R.id.fax_number)).getText().toString());
			input.put("patientAppointmentHotline", ((TextView) findViewById(R.id.appt_hotline)).getText().toString());
			saveProfile(input);
		}
	}

	private void validateAndSaveLocationEdit() {
		
		createAlertDialog();
		Spinner country = (Spinner) findViewById(R.id.country);
		
		// The selected position indexes countries directly, because the adapter was built from
		// this same list in handleLocationEdit.
		final Country selectedCountry = countries.get(country.getSelectedItemPosition());
		// A non-positive id counts as no choice and blocks saving with the country-required
		// message.
		if(selectedCountry != null && selectedCountry.getId() > 0) {
			HashMap<String, String> input = new HashMap<String, String>(6);
			input.put("streetAddress1", ((TextView) findViewById(R.id.street1)).getText().toString());
			input.put("streetAddress2", ((TextView) findViewById(R.id.street2)).getText().toString());
			input.put("city", ((TextView) findViewById(R.id.city)).getText().toString());
			input.put("state", ((TextView) findViewById(R.id.state)).getText().toString());
			input.put("postalCode", ((TextView) findViewById(R.id.postal_code)).getText().toString());
			input.put("country", selectedCountry.getId()+"");
			saveProfile(input);			
		} else {
			mAlertDialog.setMessage(getString(R.string.country_required));
			mAlertDialog.show();
			
		}
		
	}

	private void validateAndSaveEducationEdit() {
		// No validation is done for this section; all four fields are sent as typed.
		HashMap<String, String> input = new HashMap<String, String>(4);
		input.put("degree", ((TextView) findViewById(R.id.degree)).getText().toString());
		input.put("medicalSchoolAttended", ((TextView) findViewById(R.id.medical_school_attended)).getText().toString());
		input.put("graduationYear", ((TextView) findViewById(R.id.graduation_year)).getText().toString());
		input.put("residencyTraining", ((TextView) findViewById(R.id.residency_training)).getText().toString());
		saveProfile(input);
	}

	private void validateAndSaveProfessionalEdit() {

		createAlertDialog();
		boolean validateError = false;
		Spinner speciality = (Spinner) findViewById(R.id.speciality);
		final Speciality selectedSpeciality = specialities.get(speciality.getSelectedItemPosition());
		// The registration number is only checked once a real speciality is chosen, so at most one
		// error dialog is shown per click.
		if(selectedSpeciality != null && selectedSpeciality.getId() > 0) {
			TextView regNum = ((TextView) findViewById(R.id.reg_num));
			if(TextUtils.isEmpty(regNum.getText())) {
				mAlertDialog.setMessage(getString(R.string.reg_num_required));
				mAlertDialog.show();
				regNum.requestFocus();
				validateError = true;
			}
			
		} else {
			mAlertDialog.setMessage(getString(R.string.speciality_required));
			mAlertDialog.show();
			validateError = true;
		}	
		if(!validateError) {
			Spinner superSpeciality = (Spinner) findViewById(R.id.super_speciality);
			final SuperSpeciality selectedSuperSpeciality = superSpecialities.get(superSpeciality.getSelectedItemPosition());
			
			HashMap<String, String> input = new HashMap<String, String>(6);
			input.put("speciality", selectedSpeciality.getId()+"");
			// The super speciality is optional. A non-positive or missing choice is sent as a null
			// value under its key rather than being left out of the map.
			input.put("superSpeciality", (selectedSuperSpeciality != null && selectedSuperSpeciality.getId() > 0) ? selectedSuperSpeciality.getId()+"" : null);
			input.put("hospitalAffiliation", ((TextView) findViewById(R.id.hospital_affiliation)).getText().toString());
			input.put("title", ((TextView) findViewById(R.id.title)).getText().toString());
			input.put("department", ((TextView) findViewById(R.id.department)).getText().toString());
			input.put("registrationNumber", ((TextView) findViewById(R.id.reg_num)).getText().toString());
			input.put("insuranceAccepted", ((TextView) findViewById(R.id.insurance_accepted)).getText().toString());
			saveProfile(input);
		}
		
	}

	private void validateAndSaveGeneralEdit() {
		TextView status = ((TextView) findViewById(R.id.status));

		TextView description = ((TextView) findViewById(R.id.about_me));

		// Status and description are sent without checks, and empty text is allowed.
		HashMap<String, String> input = new HashMap<String, String>(2);
		input.put("statusMessage", status.getText().toString());
		input.put("description", description.getText().toString());
		saveProfile(input);
	}

	private void validateAndSaveBasicEdit() {
		createAlertDialog();
		TextView firstName = ((TextView) findViewById(R.id.first_name));

		 
		
		// Errors are checked in the order first name, then last name; the first empty field gets
		// focus and stops the save.
		if (TextUtils.isEmpty(firstName.getText())) {
			mAlertDialog.setMessage(getString(R.string.first_name_required));
			mAlertDialog.show();
			firstName.requestFocus();
		 
		} else {
			TextView lastName = ((TextView) findViewById(R.id.last_name));
			 
			if(TextUtils.isEmpty(lastName.getText())) {
				mAlertDialog.setMessage(getString(R.string.last_name_required));
				mAlertDialog.show();
				lastName.requestFocus();
			}else {
				Spinner gender = (Spinner) findViewById(R.id.gender);
				String genderValue = "";
				String[] genderArray = getResources().getStringArray(R.array.gender_array);
				// Starting at 1 means position 0 leaves genderValue as "". Example: position 2
				// sends genderArray[2], while position 0 sends an empty gender. Positions past the
				// array end also leave it empty.
				for(int i = 1; i < genderArray.length; i++) {
					if(i == gender.getSelectedItemPosition()) {
						genderValue = genderArray[i];
					} 
				}
				HashMap<String, String> input = new HashMap<String, String>(3);
				input.put("firstName", firstName.getText().toString());
				input.put("lastName", lastName.getText().toString());
				input.put("gender", genderValue);
				saveProfile(input);
			}
		}
	}

	/**
	 * With no connection it only shows a toast, so the activity stays open and the user can retry.
	 */
	private void saveProfile(Map<String,String> input) {
		if(!isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		} else {
			// Buttons are disabled before the task starts and stay disabled, since every callback
			// path finishes the activity.
			disableButtons();
			SaveProfileDetailsDeltaServiceTask task = new SaveProfileDetailsDeltaServiceTask(input,this);
			task.setCallback(new GenericCallback<Boolean>() {
				
				// An error still passes the task's response flag, but with RESULT_CANCELED so the
				// caller can tell failure from success.
				@Override
				public void onError(Boolean response, GPRException exception) {
					finishWithResult(Activity.RESULT_CANCELED, response);
				  
				}
				
				@Override
				public void onComplete(Boolean response) {
					finishWithResult(Activity.RESULT_OK, response);
				}

				@Override
				public void onCancel() {
					// A cancelled task reports FALSE because no response value exists on this
					// path.
					finishWithResult(Activity.RESULT_CANCELED, Boolean.FALSE);
					 				
				}
			});
			task.execute();
		}
		
	}
	/**
	 * Blocks a second save or a cancel while the save task is running.
	 */
	private void disableButtons() {
		mSave.setEnabled(false);
		mCancel.setEnabled(false);
	}
	
	/**
	 * The caller receives the task's Boolean under the RESULT extra key along with the result
	 * code; finish() follows so the result is delivered at once.
	 */
	private void finishWithResult(int resultCode, Boolean result) {
		Intent intent = new Intent();
		intent.putExtra("com.bostonnh.gpr.extra.RESULT", result);
		this.setResult(resultCode, intent);
		this.finish();
	}	
	
	/**
	 * Builds the dialog once with a single OK button that only dismisses it; later calls reuse the
	 * same instance.
	 */
	private void createAlertDialog() {
		if(mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", null)
			.create();
		}
	}

}
