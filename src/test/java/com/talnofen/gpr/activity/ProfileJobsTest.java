/*
 * Drives the own-profile screens end to end against the stub backend. ProfileMainActivity shows
 * the signed-in physician, and each Edit button starts ProfileEditActivity for one section; the
 * test hands that screen's result back so the profile reloads. The edit screen's save refuses
 * incomplete input with a dialog. The photo path goes through a chooser, the CropImage screen and
 * an upload. Where a spinner needs them, the country and speciality lookup lists are loaded first.
 */
package com.talnofen.gpr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Physician;

import eu.janmuller.android.simplecropimage.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Own profile: view, edit by section, photo, and the edit rules they rest on. */
public class ProfileJobsTest extends JobScreens {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs in and opens the profile with no physician held, so it loads the full record itself. */
	private ProfileMainActivity openProfile(String user, String password) throws Exception {
		signIn(user, password);
		// Clearing the held physician makes the profile fetch the full record, and the wait on
		// first_name shows that the fetch has been displayed.
		DataHolder.setLoggedInUser(null);
		ProfileMainActivity profile = open(ProfileMainActivity.class, new Intent());
		waitFor(() -> text(profile, R.id.first_name).length() > 0);
		return profile;
	}

	private static void loadLookups() throws Exception {
		// Each list is cleared so its init call fetches it again; the wait for all three to be
		// non-null shows that every fetch ended.
		DataHolder.setCountries(null);
		DataHolder.setSpecialities(null);
		DataHolder.setSuperSpecialities(null);
		// The edit screen is opened only to serve as the Context that the init calls take.
		ProfileEditActivity any = open(ProfileEditActivity.class, new Intent());
		DataHolder.initCountries(any, null);
		DataHolder.initSpecialities(any, null);
		DataHolder.initSuperSpecialities(any, null);
		waitFor(() -> DataHolder.getCountries() != null && DataHolder.getSpecialities() != null
				&& DataHolder.getSuperSpecialities() != null);
	}

	@Test
	public void mainMenuOpensProfileWithEverySection() throws Exception {
		signIn("alice@example.com", "alice123");
		MainActivity main = open(MainActivity.class, new Intent());
		// Waits for MainActivity's load of the physician, so the profile opens on a full record.
		waitFor(() -> "Alice".equals(DataHolder.getLoggedInUser().getFirstName()));
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_profile_image));
		ProfileMainActivity profile = next(main, ProfileMainActivity.class);
		assertEquals("Alice Morgan", text(profile, R.id.full_name));
		assertEquals("Cardiology", text(profile, R.id.prof_speciality));
		assertEquals("Interventional Cardiology", text(profile, R.id.super_speciality));
		assertEquals("Female", text(profile, R.id.gender));
		assertEquals("Boston", text(profile, R.id.city));
		assertEquals("United States", text(profile, R.id.country));
		assertEquals("alice@example.com", text(profile, R.id.email_address));
		assertEquals("Harbor General Hospital", text(profile, R.id.hospital_affiliation));
		assertEquals("MD", text(profile, R.id.degree));
		assertEquals("12 Harbor Street", text(profile, R.id.street1));
	}

	@Test
	public void eachEditButtonSavesItsSectionAndProfileReloads() throws Exception {
		loadLookups();
		ProfileMainActivity profile = openProfile("dana@example.com", "dana1234");
		// handler, section shown, field typed into, value, where the profile shows it
		Object[][] steps = { { "onBasicEditClick", R.id.basic_container, R.id.first_name, "Dani", R.id.first_name },
				{ "onGeneralEditClick", R.id.general_container, R.id.status, "On leave", R.id.status },
				{ "onProfessionalEditClick", R.id.professional_container, R.id.department, "Knees", R.id.department },
				{ "onEducationEditClick", R.id.education_container, R.id.degree, "MD PhD", R.id.degree },
				{ "onContactEditClick", R.id.contact_container, R.id.fax_number, "+49 30 1234", R.id.fax_number },
				{ "onLocationEditClick", R.id.location_container, R.id.city, "Potsdam", R.id.city } };
		// For each section: tap its Edit handler, open the started edit screen and check that its
		// section container is visible. Then type one value, save, and wait for the edit screen to
		// finish with RESULT_OK. Finally, pass that result to the profile and wait until the
		// profile shows the value.
		for (Object[] step : steps) {
			tap(profile, (String) step[0]);
			Intent intent = started(profile, ProfileEditActivity.class);
			ProfileEditActivity edit = open(ProfileEditActivity.class, intent);
			assertEquals(View.VISIBLE, edit.findViewById((Integer) step[1]).getVisibility());
			type(edit, (Integer) step[2], (String) step[3]);
			tap(edit, "onSaveClick");
			waitFor(edit::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
			// receiveResult delivers to the profile's onActivityResult with the same intent that
			// started the edit, which is what makes the profile reload.
			shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
			waitFor(() -> step[3].equals(text(profile, (Integer) step[4])));
		}
		Physician held = DataHolder.getLoggedInUser();
		// The full name joins the edited first name with the last name stored before.
		assertEquals("Dani Fischer", held.getFullName());
		// the spinners kept their stored choices
		assertEquals("Germany", held.getCountryName());
		assertEquals("Orthopaedics", held.getSpecialityName());
		assertEquals("Sports Medicine", held.getSuperSpecialityName());
	}

	@Test
	public void editShowsSectionValidationMessages() throws Exception {
		loadLookups();
		signIn("bruno@example.com", "bruno123");
		// An empty Physician leaves every field blank, so each section's first required check
		// fires.
		DataHolder.setLoggedInUser(new Physician());
		// The codes 100, 102, 104 and 105 select the basic, professional, contact and location
		// sections used here.
		ProfileEditActivity basic = edit(100);
		tap(basic, "onSaveClick");
		assertEquals(basic.getString(R.string.first_name_required), alert());
		type(basic, R.id.first_name, "Bruno");
		tap(basic, "onSaveClick");
		assertEquals(basic.getString(R.string.last_name_required), alert());

		ProfileEditActivity contact = edit(104);
		tap(contact, "onSaveClick");
		// Neither mobile nor email is set, so the rule asking for one of them fires first; a
		// malformed email comes next, then a malformed forward address.
		assertEquals(contact.getString(R.string.mobile_number_or_email_required), alert());
		type(contact, R.id.email_address, "not-an-address");
		tap(contact, "onSaveClick");
		assertEquals(contact.getString(R.string.email_invalid), alert());
		type(contact, R.id.email_address, "b@example.com");
		type(contact, R.id.forward_address, "nope");
		tap(contact, "onSaveClick");
		assertEquals(contact.getString(R.string.forward_invalid), alert());

		ProfileEditActivity professional = edit(102);
		tap(professional, "onSaveClick");
		assertEquals(professional.getString(R.string.speciality_required), alert());
		((Spinner) professional.findViewById(R.id.speciality)).setSelection(3);
		// Position 3 holds a real speciality, so saving now stops at the missing registration
		// number.
		tap(professional, "onSaveClick");
		assertEquals(professional.getString(R.string.reg_num_required), alert());

		ProfileEditActivity location = edit(105);
		// The country spinner is filled from the loaded lookup with five entries, yet none counts
		// as chosen, so save asks for a country.
		assertEquals(5, ((Spinner) location.findViewById(R.id.country)).getCount());
		tap(location, "onSaveClick");
		assertEquals(location.getString(R.string.country_required), alert());
		// A refused save never finishes the screen.
		for (ProfileEditActivity a : new ProfileEditActivity[] { basic, contact, professional, location }) {
			assertFalse(a.isFinishing());
		}
	}

	private static ProfileEditActivity edit(int section) {
		// Resetting drops earlier dialogs, so alert() reads only the messages raised on this
		// screen.
		ShadowAlertDialog.reset();
		return open(ProfileEditActivity.class,
				new Intent().putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", section));
	}

	@Test
	public void genderSpinnerPositionZeroClearsGender() throws Exception {
		openProfile("bruno@example.com", "bruno123");
		ProfileEditActivity basic = edit(100);
		Spinner gender = (Spinner) basic.findViewById(R.id.gender);
		// Physician 1002's stored gender shows as Male; choosing position 0 then saves an empty
		// gender on the backend.
		assertEquals("Male", gender.getSelectedItem());
		gender.setSelection(0);
		tap(basic, "onSaveClick");
		waitFor(basic::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(basic).getResultCode());
		assertEquals("", backend.physician(1002).optString("gender"));
	}

	@Test
	public void pickedPhotoIsCroppedAndUploaded() throws Exception {
		ProfileMainActivity profile = openProfile("919800000001", "chitra123");
		String before = backend.physician(1003).optString("imageFileName");
		File picked = File.createTempFile("picked", ".jpg");
		// The image is 300×200, not square, so the square output checked below comes from the
		// crop.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", picked);

		tap(profile, "onProfileImageEditClick");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // choose a photo
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		// The chooser result carries the picked file's uri, and the profile responds by starting
		// the crop.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// Only create() is needed: the asserts show that CropImage sets RESULT_OK and writes the
		// cropped file to IMAGE_PATH during it.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		BufferedImage cropped = ImageIO.read(new File(crop.intent.getStringExtra(CropImage.IMAGE_PATH)));
		assertEquals(cropped.getWidth(), cropped.getHeight());
		// Handing back the crop result with no data leads to the upload of the file at IMAGE_PATH.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// The upload changes the backend's imageFileName, and the held physician then catches up
		// to that same name.
		waitFor(() -> !before.equals(backend.physician(1003).optString("imageFileName")));
		String stored = backend.physician(1003).optString("imageFileName");
		waitFor(() -> stored.equals(DataHolder.getLoggedInUser().getImageFileName()));
	}
}
