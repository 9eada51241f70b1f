/*
 * Runs the new-referral form on the main screen against the test backend. It covers picking a
 * recipient through search or from the recent list, filling and sending the form, and the checks
 * that mark bad fields. startMain signs in and waits until the recent list has an adapter and the
 * signed-in user's full name is loaded, since the recent-list clicks and the invite text read
 * them. sendAndGetStored clicks send and returns the referral the backend stored, using the
 * earlier count as the new referral's index.
 */
package com.talnofen.gpr.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.activity.MainActivity;
import com.talnofen.gpr.activity.PhysicianDetailActivity;
import com.talnofen.gpr.activity.PhysicianSearchActivity;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.SimpleEnrollment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** New referral, recent physicians, the recipient image's long press and invite. */
public class NewReferralJobTest extends JobScreens {

	/**
	 * Set by startMain; find and every helper below read views from this activity.
	 */
	private MainActivity main;

	private void startMain(String user, String password) throws Exception {
		signIn(user, password);
		main = open(MainActivity.class, new Intent());
		waitFor(() -> ((ListView) find(R.id.recentReferralListView)).getAdapter() != null
				&& DataHolder.getLoggedInUser().getFullName() != null);
	}

	private View find(int id) {
		return main.findViewById(id);
	}

	/**
	 * Compares the fill colour of the view's GradientDrawable background with the one marking
	 * value. The cast fails for a view whose background is another kind of drawable.
	 */
	private boolean isMarkedRed(int id) {
		return ((GradientDrawable) find(id).getBackground()).getColor().getDefaultColor() == 0xFFF4B6B6;
	}

	/**
	 * The before argument is the backend's referral count before sending, so the new referral sits
	 * at index before. Waiting for the patient field to empty as well means the form has finished
	 * its reset after the send.
	 */
	private JSONObject sendAndGetStored(int before) throws Exception {
		find(R.id.button_send).performClick();
		waitFor(() -> backend.referrals().length() == before + 1);
		waitFor(() -> ((TextView) find(R.id.text_patient)).length() == 0);
		return backend.referrals().getJSONObject(before);
	}

	@Test
	public void searchPhysicianFillAndSend() throws Exception {
		startMain("dana@example.com", "dana1234");
		int before = backend.referrals().length();
		find(R.id.physician_search).performClick();
		ShadowActivity shadowMain = shadowOf(main);
		// The search screen is opened with the intent main started for a result. Its result intent
		// is delivered back to main by hand through receiveResult.
		Intent searchIntent = shadowMain.getNextStartedActivityForResult().intent;
		PhysicianSearchActivity search = open(PhysicianSearchActivity.class, searchIntent);
		SearchView query = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.search).getActionView();
		query.setQuery("chitra", false);
		ListView results = search.findViewById(R.id.listView);
		waitFor(() -> results.getAdapter().getCount() == 1);
		// Tapping the single result finishes the search screen with that physician as its result.
		shadowOf(results).performItemClick(0);
		assertTrue(search.isFinishing());
		shadowMain.receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("Chitra Rao", ((TextView) find(R.id.physician_search)).getText().toString());

		type(main, R.id.text_patient, "Ann Lee");
		type(main, R.id.text_age, "42");
		type(main, R.id.text_patient_email, "ann@example.com");
		type(main, R.id.text_reason, "Rash");
		((Spinner) find(R.id.spinnerDays)).setSelection(2);
		JSONObject sent = sendAndGetStored(before);
		assertEquals(1003, sent.getJSONObject("referringTo").getLong("id"));
		assertEquals("Ann Lee", sent.getString("patientName"));
		assertEquals("42", sent.getString("patientAge"));
		assertEquals("60", sent.getString("urgency"));
		// After the send, the recipient text is cleared and the recipient becomes the recent
		// list's only entry.
		assertEquals("", ((TextView) find(R.id.physician_search)).getText().toString());
		ListView recent = (ListView) find(R.id.recentReferralListView);
		waitFor(() -> recent.getAdapter().getCount() == 1);
		assertEquals(1003L, ((SimpleEnrollment) recent.getAdapter().getItem(0)).getId());
	}

	@Test
	public void recentPhysicianFillsRecipientAndInviteNamesSender() throws Exception {
		DataHolder.setListOfRecentReferrals(null); // none held yet: the fetched list is held
		startMain("alice@example.com", "alice123");
		ListView recent = (ListView) find(R.id.recentReferralListView);
		assertEquals(1002L, ((SimpleEnrollment) recent.getAdapter().getItem(0)).getId());
		// Tapping the first recent entry fills the recipient field with that physician's name.
		shadowOf(recent).performItemClick(0);
		assertEquals("Bruno Keller", ((TextView) find(R.id.physician_search)).getText().toString());

		// A long press on the recipient image opens the detail screen, passing the physician's id
		// 1002 in the "physician" extra.
		find(R.id.img_selected_physician).performLongClick();
		assertEquals(1002L, started(main, PhysicianDetailActivity.class).getSerializableExtra("physician"));

		// ASAP with no e-mail is a valid urgency and contact.
		type(main, R.id.text_patient, "Tom Fry");
		((ToggleButton) find(R.id.toggleAsap)).setChecked(true);
		// Passing the current count makes the new referral's index equal to the old length.
		JSONObject sent = sendAndGetStored(backend.referrals().length());
		assertEquals(1002, sent.getJSONObject("referringTo").getLong("id"));
		assertEquals("ASAP", sent.getString("urgency"));

		// Share starts a chooser. The wrapped intent's text contains the sender's name after a
		// dash.
		shadowOf(main).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("-Alice Morgan"));
	}

	@Test
	public void missingOrBadFieldsMarkedRedAndNothingSentThenClearEmpties() throws Exception {
		startMain("919800000001", "chitra123");
		int before = backend.referrals().length();
		// Only a malformed e-mail is typed, so the recipient, patient, e-mail and days fields are
		// all marked and the backend count stays the same.
		type(main, R.id.text_patient_email, "not-an-address");
		find(R.id.button_send).performClick();
		waitFor(() -> true);
		assertTrue(isMarkedRed(R.id.physician_img_name) && isMarkedRed(R.id.text_patient) && isMarkedRed(R.id.text_patient_email)
				&& isMarkedRed(R.id.spinnerDays));
		assertEquals(before, backend.referrals().length());

		// ASAP and the days spinner exclude each other.
		Spinner days = (Spinner) find(R.id.spinnerDays);
		ToggleButton asap = (ToggleButton) find(R.id.toggleAsap);
		days.setSelection(3);
		waitFor(() -> true);
		// Turning ASAP on resets the days spinner to position 0, and choosing a day afterwards
		// turns ASAP off.
		asap.setChecked(true);
		assertEquals(0, days.getSelectedItemPosition());
		days.setSelection(1);
		waitFor(() -> !asap.isChecked());

		// The clear button empties the fields, drops the marking and returns the days spinner to
		// position 0.
		find(R.id.button).performClick();
		assertEquals(0, ((TextView) find(R.id.text_patient_email)).length());
		assertFalse(isMarkedRed(R.id.text_patient_email) || isMarkedRed(R.id.physician_img_name));
		assertEquals(0, days.getSelectedItemPosition());
	}
}
