/*
 * Shows the logged-in physician's profile and lets the user change the profile photo or open the
 * editors for each section. onCreate renders whatever Physician DataHolder holds, and when its
 * first name is empty it also fetches the full details in the background and renders again.
 * refresh repeats that fetch after a photo upload completes or an editor returns RESULT_OK. The
 * photo path runs camera or gallery, then a square crop, then an upload, then refresh, all routed
 * through onActivityResult by request code. Each step reads the one file path that createImageFile
 * stores in mCurrentPhotoPath, so that method must run before a crop or upload starts.
 */
package com.talnofen.gpr.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.JsonPhyDetailServiceTask;
import com.talnofen.gpr.asynctasks.ProfileImageUpdateTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.common.utilities.ImageUtilities;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.manager.CredentialManager;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;

/**
 * The Class ProfileMainActivity.
 */
public class ProfileMainActivity extends BaseActivity {

	/** The cameraphoto. */
	static final int REQUEST_IMAGE_CAPTURE = 1;

	/** The cropimage. */
	static final int REQUEST_CROP_IMAGE = 2;

	/** The pick image. */
	static final int REQUEST_PICK_IMAGE = 3;

	/** The current photo path. */
	private String mCurrentPhotoPath;

	/**
	 * Logger.
	 */
	private static final String TAG = "ProfileMainActivity";

	/**
	 * For Profile image.
	 */
	private ImageView profileImage;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		CommonUtils.track(this, TAG);

		Physician physician = DataHolder.getLoggedInUser();

		// The early return is needed because every later step dereferences physician.
		if (physician == null) {
			/*
			 * If no user is logged in then just close this activity
			 */

			Toast.makeText(ProfileMainActivity.this,
					"Invalid logged in user", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// An empty first name is taken to mean only partial data is loaded. The fetch runs in the
		// background while the partial data is rendered below right away, so the screen fills in
		// twice.
		if (TextUtils.isEmpty(physician.getFirstName())) {
			// Profile data is not ready, perhaps loggedin user was set only
			// from
			// the list data.

			/* Get all physician Data and then load the UI */
			JsonPhyDetailServiceTask task = new JsonPhyDetailServiceTask(this);

			task.setPhysicianCallback(new JsonPhyDetailServiceTask.PhyDetailAsyncCallback() {

				@Override
				public void setPhysician(Physician phy) {
					DataHolder.setLoggedInUser(phy);
					// reloadUI draws the photo into the profileImage field, so the view is looked
					// up before rendering the fetched physician.
					profileImage = (ImageView) findViewById(R.id.profile_image);
					reloadUI(phy);
				}
			});

			// The fetch needs the stored credentials and the current user's enrollment id as a
			// string.
			task.execute(
					CredentialManager.getInstance().get(this),
					GPRContext.getInstance().getCurrentUser(this)
							.getEnrollmentId().toString());
		}
		// Load basic details
		profileImage = (ImageView) findViewById(R.id.profile_image);
		reloadUI(physician);
		// Registering here lets onProfileImageEditClick open the photo menu through
		// showContextMenu. This line is reached only when a user is logged in.
		registerForContextMenu(profileImage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getString(R.string.select_photo));
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profile_image_edit, menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The two photo actions count as handled; any other item is left to the superclass.
		boolean result = true;

		if (item.getItemId() == R.id.action_take_photo) {
			dispatchTakePictureIntent();
		} else if (item.getItemId() == R.id.action_choose_photo) {
			choosePhoto();
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Reload ui.
	 * 
	 * @param physician
	 *            the physician
	 */
	private void reloadUI(Physician physician) {
		// The literal "2x" is appended to the physician's image base URL before it is joined with
		// the file name.
		ImageLoader.getInstance().displayImage(
				ImageUtilities.formUrl(physician.getImageBaseUrl() + "2x",
						physician.getImageFileName()), profileImage);

		/* Load basic info */
		TextView fullName = (TextView) findViewById(R.id.full_name);
		fullName.setText(physician.getFullName());

		TextView speciality = (TextView) findViewById(R.id.speciality);
		speciality.setText(physician.getSpecialityName());

		TextView location = (TextView) findViewById(R.id.location);
		location.setText(physician.getLocation());

		// General Info
		TextView firstName = (TextView) findViewById(R.id.first_name);
		firstName.setText(physician.getFirstName());

		TextView lastName = (TextView) findViewById(R.id.last_name);
		lastName.setText(physician.getLastName());

		TextView gender = (TextView) findViewById(R.id.gender);
		gender.setText(physician.getGender());

		TextView status = (TextView) findViewById(R.id.status);
		status.setText(physician.getStatusMessage());

		TextView about = (TextView) findViewById(R.id.description);
		about.setText(physician.getDescription());

		// Professional

		TextView profSpeciality = (TextView) findViewById(R.id.prof_speciality);
		profSpeciality.setText(physician.getSpecialityName());

		TextView superSpeciality = (TextView) findViewById(R.id.super_speciality);
		superSpeciality.setText(physician.getSuperSpecialityName());

		TextView hospitalAffiliation = (TextView) findViewById(R.id.hospital_affiliation);
		hospitalAffiliation.setText(physician.getHospitalAffiliation());

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(physician.getTitle());

		TextView department = (TextView) findViewById(R.id.department);
		department.setText(physician.getDepartment());

		// Registration

		TextView regNum = (TextView) findViewById(R.id.registration_number);
		regNum.setText(physician.getRegistrationNumber());

		TextView insuranceAccepted = (TextView) findViewById(R.id.insurance_accepted);
		insuranceAccepted.setText(physician.getInsuranceAccepted());

		// Education and Training

		TextView degree = (TextView) findViewById(R.id.degree);
		degree.setText(physician.getDegree());

		TextView medSchoolAttended = (TextView) findViewById(R.id.medical_school_attended);
		medSchoolAttended.setText(physician.getMedicalSchoolAttended());

		TextView gradYear = (TextView) findViewById(R.id.graduation_year);
		gradYear.setText(physician.getGraduationYear());

		TextView residencyTraining = (TextView) findViewById(R.id.residency_training);
		residencyTraining.setText(physician.getResidencyTraining());

		// Contact Info

		TextView mobileNumber = (TextView) findViewById(R.id.mobile_number);
		mobileNumber.setText(physician.getCellPhoneNumber());

		TextView emailAddress = (TextView) findViewById(R.id.email_address);
		emailAddress.setText(physician.getEmailAddress());

		TextView forwardAddress = (TextView) findViewById(R.id.forward_address);
		forwardAddress.setText(physician.getForwardEmailAddress());

		TextView workNumber = (TextView) findViewById(R.id.work_number);
		workNumber.setText(physician.getWorkPhoneNumber());

		TextView faxNumber = (TextView) findViewById(R.id.fax_number);
		faxNumber.setText(physician.getFaxNumber());

		TextView apptHotline = (TextView) findViewById(R.id.appt_hotline);
		apptHotline.setText(physician.getAppointmentHotline());

		// Location

		TextView street1 = (TextView) findViewById(R.id.street1);
		street1.setText(physician.getStreetAddress1());

		TextView street2 = (TextView) findViewById(R.id.street2);
		street2.setText(physician.getStreetAddress2());

		TextView city = (TextView) findViewById(R.id.city);
		city.setText(physician.getCity());

		TextView state = (TextView) findViewById(R.id.state);
		state.setText(physician.getState());

		TextView postCode = (TextView) findViewById(R.id.postal_code);
		postCode.setText(physician.getPostalCode());

		TextView country = (TextView) findViewById(R.id.country);
		country.setText(physician.getCountryName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so this screen adds no option items of its own.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {

		// The action bar's up arrow, enabled in onCreate, just closes this screen.
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	/**
	 * On profile image edit click.
	 * 
	 * @param view
	 *            the view
	 */
	public void onProfileImageEditClick(View view) {
		// Open context menu
		profileImage.showContextMenu();
	}

	/**
	 * Dispatch take picture intent.
	 */
	private void dispatchTakePictureIntent() {
		// The camera app writes the full-size photo to the file URI passed as EXTRA_OUTPUT, not
		// into the result intent, so onActivityResult reads the path saved by createImageFile.
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			// If no camera activity resolves the intent, nothing happens and no message is shown.
			// The file is created only after that check passes.
			try {
				photoFile = createImageFile();
				if (photoFile == null) {
					return;
				}
			} catch (IOException ex) {
				// Error occurred while creating the File
				Toast.makeText(ProfileMainActivity.this, "Cannot create photo",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The camera result returns to onActivityResult under REQUEST_IMAGE_CAPTURE.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent,
					REQUEST_IMAGE_CAPTURE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful capture leads straight into cropping the file at mCurrentPhotoPath. A
		// cancelled capture leaves the old photo in place.
		if (requestCode == REQUEST_IMAGE_CAPTURE) {

			if (resultCode == Activity.RESULT_OK) {
				runCropImage(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_CROP_IMAGE) {

			// After cropping, the image at mCurrentPhotoPath is uploaded only when a network is
			// available; otherwise the user gets a toast and nothing is sent.
			if (resultCode == Activity.RESULT_OK) {

				if (!isNetworkConnected(this)) {
					Toast.makeText(ProfileMainActivity.this,
							getString(R.string.no_internet), Toast.LENGTH_SHORT)
							.show();
				} else {

					ProfileImageUpdateTask task = new ProfileImageUpdateTask(
							this, mCurrentPhotoPath);
					// Only a completed upload refreshes the profile; errors and cancellation are
					// ignored.
					task.setCallback(new GenericCallback<Boolean>() {

						@Override
						public void onError(Boolean response, GPRException ex) {
						}

						@Override
						public void onComplete(Boolean response) {
							refresh();
						}

						@Override
						public void onCancel() {
						}
					});

					task.execute(CredentialManager.getInstance().get(this));
				}
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {

				// The gallery hands back a content URI, while the crop screen takes a file path,
				// so the picked image is first copied into the local file from createImageFile.
				Uri uri = data.getData();

				Log.i(TAG, uri.toString());

				try {
					File imageFile = createImageFile();

					if (imageFile != null) {

						// Copy the Uri stream to a file
						ImageUtilities.copyImage(getContentResolver()
								.openInputStream(uri), imageFile);

						// Crop image
						runCropImage(mCurrentPhotoPath);
					}
				} catch (IOException e) {
					// A failure to create or copy the file shows a toast and skips cropping.
					Toast.makeText(ProfileMainActivity.this,
							"Cannot create photo", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode >= 100 && requestCode <= 105) {
			if (resultCode == Activity.RESULT_OK) {
				refresh();
			}
		}
	}

	/**
	 * Refresh.
	 */
	private void refresh() {
		// Without a network connection the current data stays on screen and only a toast is shown.
		if (!isNetworkConnected(ProfileMainActivity.this)) {
			Toast.makeText(ProfileMainActivity.this,
					getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		} else {

			JsonPhyDetailServiceTask task = new JsonPhyDetailServiceTask(this);

			task.setPhysicianCallback(new JsonPhyDetailServiceTask.PhyDetailAsyncCallback() {

				@Override
				public void setPhysician(Physician phy) {
					// The fetched physician replaces the cached user before it is rendered, so
					// other screens that read DataHolder see the same data.
					DataHolder.setLoggedInUser(phy);
					reloadUI(phy);
				}
			});

			task.execute(
					CredentialManager.getInstance().get(this),
					GPRContext.getInstance().getCurrentUser(this)
							.getEnrollmentId().toString());
		}
	}

	/**
	 * Run crop image.
	 * 
	 * @param filePath
	 *            the path of the image to crop
	 */
	private void runCropImage(String filePath) {
		// image path
		Intent i = new Intent(this, CropImage.class);
		// The crop screen is opened on the same file path that the capture or pick step wrote to.
		i.putExtra(CropImage.IMAGE_PATH, filePath);

		// set scale to fit in frame
		i.putExtra(CropImage.SCALE, true);

		// set aspect ratio
		i.putExtra(CropImage.ASPECT_X, 1);
		// An aspect ratio of 1 by 1 limits the crop to a square.
		i.putExtra(CropImage.ASPECT_Y, 1);

		startActivityForResult(i, REQUEST_CROP_IMAGE);
	}

	/**
	 * Creates the image file.
	 * 
	 * @return the file
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		File imageDir = ImageUtilities.getImageDirectory();
		// A single fixed file name is reused, so only one photo is in progress at a time and each
		// new capture or pick overwrites the last.
		File image = new File(imageDir, "image.jpg");

		if (image.exists()) {
			// Deleting the old file before createNewFile leaves an empty file, since createNewFile
			// does nothing when the file already exists.
			image.delete();
		}

		image.createNewFile();

		// Remember the absolute path of the file
		mCurrentPhotoPath = image.getAbsolutePath();
		// Callers depend on mCurrentPhotoPath being set by this point, because onActivityResult
		// reads it after the external activity returns.
		return image;
	}

	private void choosePhoto() {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser lists every app that can return an image of any type, and its result arrives
		// under REQUEST_PICK_IMAGE.
		startActivityForResult(Intent.createChooser(intent,
				getString(R.string.select_photo)), REQUEST_PICK_IMAGE);

	}

	public void onBasicEditClick(View view) {
		// The section code is sent both as an intent extra and as the request code. The extra
		// tells the editor which section to edit, and the request code is what onActivityResult
		// matches in its 100 to 105 range.
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 100);
		startActivityForResult(intent, 100);
	}

	public void onGeneralEditClick(View view) {
		// Same pattern as the basic section, using code 101.
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 101);
		startActivityForResult(intent, 101);
	}

	public void onProfessionalEditClick(View view) {
		// Same pattern, using code 102.
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 102);
		startActivityForResult(intent, 102);
	}

	public void onEducationEditClick(View view) {
		// Same pattern, using code 103.
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 103);
		startActivityForResult(intent, 103);
	}

	public void onContactEditClick(View view) {
		// Same pattern, using code 104.
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 104);
		startActivityForResult(intent, 104);
	}

	public void onLocationEditClick(View view) {
		// Same pattern, using code 105.
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 105);
		startActivityForResult(intent, 105);
	}
}
