/*
 * Runs the profile wizard opened from MainActivity's menu. Pages are filled in order, with text
 * views typed and spinners chosen by label, and Next is pressed after each page. The review list
 * is then checked, the Finish press is confirmed in a dialog, and the stub backend's physician
 * record is compared field by field. The second test checks which fields keep Next disabled.
 */
package com.talnofen.gpr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.domain.DataHolder;

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile wizard (from MainActivity's menu): six pages, review, confirm, save; and its Next rule. */
public class ProfileWizardJobTest extends JobScreens {

	/** Opens the wizard once its filter lists (the spinners' choices) have arrived. */
	private ProfileDetailsActivity openWizard(String user, String password) throws Exception {
		signIn(user, password);
		// Empty maps let the wait below tell when the wizard's own fetch has filled them: 6
		// specialities, 4 super specialities and 4 countries.
		DataHolder.setSpecialityFilterMap(new TreeMap<>());
		DataHolder.setSuperSpecialityFilterMap(new TreeMap<>());
		DataHolder.setCountryFilterMap(new TreeMap<>());
		MainActivity main = open(MainActivity.class, new Intent());
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_profile_details));
		ProfileDetailsActivity wizard = next(main, ProfileDetailsActivity.class);
		waitFor(() -> DataHolder.getSpecialityFilterMap().size() == 6 && DataHolder.getCountryFilterMap().size() == 4
				&& DataHolder.getSuperSpecialityFilterMap().size() == 4);
		return wizard;
	}

	private static Button button(ProfileDetailsActivity wizard, int id) {
		return (Button) wizard.findViewById(id);
	}

	@Test
	public void wizardSavesEveryPageToTheProfile() throws Exception {
		ProfileDetailsActivity wizard = openWizard("dana@example.com", "dana1234");
		// page by page: view, value, the profile field the backend stores it under
		Object[][][] pages = {
				{ { R.id.your_name, "Dana Wolf", "fullName" }, { R.id.your_gender, "Female", "gender" },
						{ R.id.your_status_msg, "Back in May", "statusMessage" },
						{ R.id.your_about_me, "Knee surgeon", "description" } },
				{ { R.id.your_email, "dana@example.com", null },
						{ R.id.your_additional_email, "dw@example.org", "forwardEmailAddress" },
						{ R.id.your_cell_phone, "4915100001", "cellPhoneNumber" },
						{ R.id.your_work_phone, "49301111", "workPhoneNumber" }, { R.id.your_fax, "49302222", "faxNumber" } },
				{ { R.id.your_address_1, "1 Ring Road", "streetAddress1" },
						{ R.id.your_address_2, "Floor 2", "streetAddress2" }, { R.id.your_city, "Pune", "city" },
						{ R.id.your_state, "Maharashtra", "state" }, { R.id.your_zip, "411001", "postalCode" },
						{ R.id.your_country, "India", null } },
				{ { R.id.your_speicality, "Neurology", null }, { R.id.your_super_speciality, "Paediatric Neurology", null },
						{ R.id.your_medical_registration_num, "IN-1", "registrationNumber" },
						{ R.id.your_title, "Head", "title" }, { R.id.your_licensure_num, "L-9", "licensureNumber" },
						{ R.id.your_licensure_state, "MH", "licensureState" } },
				{ { R.id.your_hospital_affiliation, "City Hospital", "hospitalAffiliation" },
						{ R.id.your_department, "Neuro", "department" } },
				{ { R.id.your_degree, "MD", "degree" }, { R.id.your_med_school, "AFMC", "medicalSchoolAttended" },
						{ R.id.your_graduation_year, "2001", "graduationYear" },
						{ R.id.your_residency_training, "KEM", "residencyTraining" } } };
		for (Object[][] page : pages) {
			for (Object[] field : page) {
				View view = wizard.findViewById((Integer) field[0]);
				// Spinners are set by label through choose, which also waits for the selection to
				// hold.
				if (view instanceof Spinner) {
					choose((Spinner) view, (String) field[1]);
				} else {
					type(wizard, (Integer) field[0], (String) field[1]);
				}
			}
			button(wizard, R.id.next_button).performClick();
			waitFor(() -> true); // lets the pager settle on the next page
		}

		ListView review = (ListView) wizard.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, review.getVisibility());
		// The review has one row per field: 4 + 5 + 6 + 6 + 2 + 4 = 27.
		assertEquals(27, review.getAdapter().getCount());
		// Rows follow page order: rows 0-3 are page one, 4-8 are page two and 9-14 are page three,
		// whose last field, country, is row 14.
		View row = review.getAdapter().getView(14, null, review);
		assertEquals("Country", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("India", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		// Row 21 is the first field of the fifth page, because the fourth page's six fields take
		// rows 15-20.
		assertEquals("Hospital affiliation", ((TextView) review.getAdapter().getView(21, null, review)
				.findViewById(android.R.id.text1)).getText().toString()); // the row holding "City Hospital"
		assertEquals(wizard.getString(R.string.finish), button(wizard, R.id.next_button).getText().toString());

		// On the review page the same button, now labelled finish, asks for confirmation before
		// saving.
		button(wizard, R.id.next_button).performClick();
		assertEquals(wizard.getString(R.string.submit_confirm_message), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The country id arriving on the backend marks the save as done; in the served lists India
		// maps to 3, Neurology to 3 and Paediatric Neurology to 2.
		waitFor(() -> backend.physician(1004).optInt("country") == 3);
		JSONObject stored = backend.physician(1004);
		assertEquals(3, stored.optInt("speciality"));
		assertEquals(2, stored.optInt("superSpeciality"));
		// Fields with no key are skipped: the email is not compared, and the three spinners are
		// stored as ids, which are checked above.
		for (Object[][] page : pages) {
			for (Object[] field : page) {
				if (field[2] != null) {
					assertEquals((String) field[2], field[1], stored.optString((String) field[2]));
				}
			}
		}
	}

	@Test
	public void nextWaitsForRequiredFieldsAndTheHintChoiceCountsAsEmpty() throws Exception {
		ProfileDetailsActivity wizard = openWizard("bruno@example.com", "bruno123");
		Button next = button(wizard, R.id.next_button);
		// On the first page, Next waits for the required name, and Previous has no page to go back
		// to.
		assertFalse(next.isEnabled());
		assertFalse(button(wizard, R.id.prev_button).isEnabled());
		type(wizard, R.id.your_name, "Bruno Keller");
		assertTrue(next.isEnabled());
		type(wizard, R.id.your_name, "");
		assertFalse(next.isEnabled());

		type(wizard, R.id.your_name, "Bruno Keller");
		next.performClick();
		type(wizard, R.id.your_email, "bruno@example.com");
		assertFalse(next.isEnabled()); // the cell phone is required too
		type(wizard, R.id.your_cell_phone, "447700900001");
		assertTrue(next.isEnabled());
		next.performClick();
		// The third page needs city, state and a country; typing the same value into both text
		// fields is enough.
		for (int id : new int[] { R.id.your_city, R.id.your_state }) {
			type(wizard, id, "London");
		}
		Spinner country = (Spinner) wizard.findViewById(R.id.your_country);
		choose(country, "United Kingdom");
		assertTrue(next.isEnabled());
		// Choosing the hint entry again counts as no country and disables Next.
		choose(country, wizard.getString(R.string.hint_your_country));
		assertFalse(next.isEnabled());
	}
}
