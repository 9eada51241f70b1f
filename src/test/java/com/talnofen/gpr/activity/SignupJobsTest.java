/*
 * Walks the sign-up flows under Robolectric. The phone path runs through the detail and
 * confirmation screens to the main screen; the e-mail path is checked with its refusals; and the
 * invitation-code path is checked for unknown and known codes. Each form's checks are observed
 * through the alert or field error shown after a submit. Specialities are cleared before each test
 * because the phone step loads them for the detail step's spinner, and a list left over from
 * another test would hide whether that load happened.
 */
package com.talnofen.gpr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.CreateUserRequest;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.User;

import org.junit.Before;
import org.junit.Test;

/** Sign up by phone, by e-mail and with an invitation code. */
public class SignupJobsTest extends JobScreens {

	/**
	 * Only specialities are cleared here, because they are the one lookup these flows wait on.
	 */
	@Before
	public void forgetSpecialities() {
		DataHolder.setSpecialities(null);
	}

	@Test
	public void signupByPhoneCreatesAccountAndSignsIn() throws Exception {
		SignupWelcomeActivity welcome = open(SignupWelcomeActivity.class, new Intent());
		tap(welcome, "onSignupClick");
		SignupPhoneActivity phone = next(welcome, SignupPhoneActivity.class);
		waitFor(() -> DataHolder.getSpecialities() != null); // the phone step loads them for the next one
		// Country code 44 and number 7700900555 are joined into the username 447700900555, as the
		// confirmation screen and the stored user show.
		type(phone, R.id.country_code, "44");
		type(phone, R.id.phone_number, "7700900555");
		tap(phone, "onContinueClick");

		SignupUserDetailActivity detail = next(phone, SignupUserDetailActivity.class);
		Spinner speciality = (Spinner) detail.findViewById(R.id.speciality);
		assertEquals(7, speciality.getCount()); // the hint and the six specialities
		// Position 2 picks the second real speciality, because position 0 holds the hint. The
		// backend later records speciality id 2 for it.
		speciality.setSelection(2);
		assertEquals("Dermatology", speciality.getSelectedItem().toString());
		type(detail, R.id.first_name, "Priya");
		type(detail, R.id.last_name, "Shah");
		type(detail, R.id.reg_num, "GMC-555");
		type(detail, R.id.password, "priya123");
		tap(detail, "onSubmitClick");

		SignupConfirmationActivity confirm = next(detail, SignupConfirmationActivity.class);
		assertEquals("447700900555", ((TextView) confirm.findViewById(R.id.username)).getText().toString());
		// Auto sign-in on the confirmation screen stores the new user and opens the main screen.
		tap(confirm, "onAutoSigninClick");
		started(confirm, MainActivity.class);
		User user = GPRContext.getInstance().getCurrentUser(context);
		assertEquals("447700900555", user.getUsername());
		assertEquals("Priya Shah", user.getFullName());
		assertEquals(2L, backend.physician(user.getEnrollmentId()).getLong("speciality"));
	}

	@Test
	public void signupByEmailRefusesInvalidAndTakenAddresses() throws Exception {
		SignupPhoneActivity phone = open(SignupPhoneActivity.class, new Intent());
		tap(phone, "onSignupWithEmailClick");
		SignupEmailActivity email = next(phone, SignupEmailActivity.class);
		// A value without the form of an address is refused with an alert, and no screen is
		// started.
		type(email, R.id.email_address, "not-an-address");
		tap(email, "onContinueClick");
		assertEquals("Invalid Email Address", alert());
		type(email, R.id.email_address, "alice@example.com");
		tap(email, "onContinueClick");
		// The check for a taken address needs the backend, so the test waits for the alert and
		// then confirms that no screen opened.
		waitFor(() -> "This username is already registered".equals(alert()));
		assertNull(shadowOf(email).peekNextStartedActivity());

		type(email, R.id.email_address, "new.doctor@example.com");
		tap(email, "onContinueClick");
		// A free address opens the detail screen. It carries a CreateUserRequest with that
		// username and the username type EMAIL.
		CreateUserRequest request = (CreateUserRequest) started(email, SignupUserDetailActivity.class)
				.getSerializableExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST");
		assertEquals("new.doctor@example.com", request.getUsername());
		assertEquals("EMAIL", request.getUsernameType());
	}

	@Test
	public void signupWithCodeGoesOnOnlyForKnownCode() throws Exception {
		SignupWelcomeActivity welcome = open(SignupWelcomeActivity.class, new Intent());
		tap(welcome, "onSignupWithCodeClick");
		SignupCodeActivity code = next(welcome, SignupCodeActivity.class);
		EditText field = (EditText) code.findViewById(R.id.code);
		// An unknown code comes back as a field error set asynchronously, and the screen stays
		// open.
		type(code, R.id.code, "NO-SUCH-CODE");
		tap(code, "onNextClick");
		waitFor(() -> field.getError() != null);
		assertEquals("Invalid Code", field.getError().toString());
		assertFalse(code.isFinishing());

		// A known code opens the phone step, and the code response travels with it as an extra.
		type(code, R.id.code, "WELCOME-PHONE");
		tap(code, "onNextClick");
		Intent phone = started(code, SignupPhoneActivity.class);
		assertTrue(phone.hasExtra("com.bostonnh.gpr.extra.CODE_RESPONSE"));
	}

	/** The phone step checks country code and number; the detail step checks its fields in form order. */
	@Test
	public void signupFormsRefuseBadInput() throws Exception {
		SignupPhoneActivity phone = open(SignupPhoneActivity.class, new Intent());
		// A four-digit country code is refused before the number is checked.
		type(phone, R.id.country_code, "1234");
		tap(phone, "onContinueClick");
		assertEquals("Invalid Country Code", alert());
		type(phone, R.id.country_code, "91");
		// Once the country code is valid, a three-digit mobile number is refused.
		type(phone, R.id.phone_number, "980");
		tap(phone, "onContinueClick");
		assertEquals("Invalid Mobile Number", alert());

		// Waits for the speciality load that the phone screen started, so the detail screen's
		// spinner is filled when it opens.
		waitFor(() -> DataHolder.getSpecialities() != null);
		SignupUserDetailActivity detail = open(SignupUserDetailActivity.class, new Intent());
		// Each submit reports only the first failing field. Filling the fields one at a time
		// therefore shows each message in form order.
		tap(detail, "onSubmitClick");
		assertEquals(detail.getString(R.string.first_name_required), alert());
		type(detail, R.id.first_name, "Eve");
		tap(detail, "onSubmitClick");
		assertEquals(detail.getString(R.string.last_name_required), alert());
		type(detail, R.id.last_name, "Stone");
		tap(detail, "onSubmitClick");
		assertEquals(detail.getString(R.string.select_speciality), alert());
		((Spinner) detail.findViewById(R.id.speciality)).setSelection(1);
		tap(detail, "onSubmitClick");
		assertEquals(detail.getString(R.string.reg_num_required), alert());
		((CheckBox) detail.findViewById(R.id.medical_student)).setChecked(true); // a student needs none
		// With the registration number excused, the three-character password is the next failing
		// check.
		type(detail, R.id.password, "abc");
		tap(detail, "onSubmitClick");
		assertEquals(detail.getString(R.string.password_required), alert());
	}
}
