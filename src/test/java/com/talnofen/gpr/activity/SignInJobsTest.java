/*
 * Drives the start-up, sign-in and password-reset screens under Robolectric against the test
 * backend from JobScreens, checking which screen each path opens and what ends up stored. Lookups
 * held in DataHolder are cleared before each test, so countries or specialities loaded by one test
 * cannot decide another test's start-up path. Tests that point the gpr.server system property at a
 * closed server restore it to the backend's URL in a finally block, because later tests read the
 * same property.
 */
package com.talnofen.gpr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.domain.User;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start-up, sign in, forgot and reset password. */
public class SignInJobsTest extends JobScreens {

	/**
	 * Runs before every test. DataHolder's lookups are set through static calls and outlive a
	 * single test, so without this a test would start with the lists an earlier test loaded.
	 */
	@Before
	public void forgetLookups() {
		DataHolder.setCountries(null);
		DataHolder.setSpecialities(null);
		DataHolder.setSuperSpecialities(null);
	}

	@Test
	public void startupWithoutUserLoadsLookupsThenWelcome() throws Exception {
		// With no stored user, start-up loads the lookups and then moves to the sign-up welcome
		// screen. The fixture has four countries, and the speciality checked sits at list index 1.
		StartupActivity startup = open(StartupActivity.class, new Intent());
		started(startup, SignupWelcomeActivity.class);
		assertEquals(4, DataHolder.getCountries().size());
		assertEquals("Dermatology", DataHolder.getSpecialities().get(1).toString());

		// specialities loaded on an earlier run count as loaded: the countries alone lead on
		DataHolder.setCountries(null);
		started(open(StartupActivity.class, new Intent()), SignupWelcomeActivity.class);
	}

	@Test
	public void startupSendsStoredUserOnward() throws Exception {
		// Signing in stores the user that start-up then finds, which sends start-up to the main
		// screen.
		signIn("alice@example.com", "alice123");
		started(open(StartupActivity.class, new Intent()), MainActivity.class);
		// a stored user's lookups load behind the main screen
		waitFor(() -> DataHolder.getCountries() != null && DataHolder.getSpecialities() != null
				&& DataHolder.getSuperSpecialities() != null);

		// This stored user has the token "stale" and an enrollment id of 0. Start-up must send it
		// to the sign-in screen rather than the main screen, and must pass its username along as
		// an intent extra.
		User expired = new User();
		expired.setToken("stale");
		expired.setUsername("bruno@example.com");
		expired.setEnrollmentId(0L);
		GPRContext.getInstance().setCurrentUser(context, expired);
		Intent login = started(open(StartupActivity.class, new Intent()), LoginActivity.class);
		assertEquals("bruno@example.com", login.getStringExtra("com.bostonnh.gpr.extra.USER_ID"));
	}

	@Test
	public void startupWithoutBackendShowsMessage() throws Exception {
		// With the property pointing at a closed server, every backend call from start-up fails.
		System.setProperty("gpr.server", closedServer());
		try {
			StartupActivity startup = open(StartupActivity.class, new Intent());
			TextView message = (TextView) startup.findViewById(R.id.message);
			String expected = startup.getString(R.string.no_backend_connection);
			// The failure message is set asynchronously, so the test polls for it. Afterwards the
			// progress bar must be hidden and no further screen may have been started.
			waitFor(() -> expected.equals(message.getText().toString()));
			assertEquals(View.INVISIBLE, startup.findViewById(R.id.progress_bar).getVisibility());
			assertNull(shadowOf(startup).peekNextStartedActivity());
		} finally {
			System.setProperty("gpr.server", backend.url());
		}
	}

	/** A lookup younger than a day comes from the stored copy; an older one goes to the backend. */
	@Test
	public void lookupCacheServesForOneDayOnly() throws Exception {
		// The first load goes to the live backend and primes the stored copy and its
		// countries_lastupdate timestamp.
		DataHolder.initCountries(context, null);
		waitFor(() -> DataHolder.getCountries() != null);
		DataHolder.setCountries(null);
		// With the server closed, the next load can only succeed from the stored copy, which is
		// well under a day old.
		System.setProperty("gpr.server", closedServer());
		try {
			DataHolder.initCountries(context, null);
			waitFor(() -> DataHolder.getCountries() != null);
			assertEquals(4, DataHolder.getCountries().size());

			// Back-dating the timestamp makes the copy DAY_IN_MILLIS + 1 ms old, just over the
			// one-day limit, so the load must go to the closed server. commit() writes
			// synchronously, so the next initCountries already sees the new value.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong("countries_lastupdate", System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS + 1)).commit();
			DataHolder.setCountries(null);
			AtomicReference<GPRException> error = new AtomicReference<>();
			AtomicBoolean onUiThread = new AtomicBoolean();
			// Only onError is expected here. It records the error and whether it ran on the main
			// looper's thread.
			DataHolder.initCountries(context, new GenericCallback<List<? extends ServiceReturn>>() {
				public void onComplete(List<? extends ServiceReturn> result) {
				}
				public void onCancel() {
				}
				public void onError(List<? extends ServiceReturn> value, GPRException e) {
					onUiThread.set(Looper.getMainLooper().isCurrentThread());
					error.set(e);
				}
			});
			waitFor(() -> error.get() != null);
			// The wrapped cause is an IOException from the refused connection. A failed refresh
			// leaves countries null; the stale copy is not kept.
			assertTrue(error.get().getOriginalException() instanceof IOException);
			assertTrue("onError runs on the UI thread", onUiThread.get());
			assertNull(DataHolder.getCountries());
		} finally {
			System.setProperty("gpr.server", backend.url());
		}
	}

	@Test
	public void signInStoresUserAndOpensMain() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.userId, "alice@example.com");
		type(login, R.id.password, "alice123");
		// The seeded credentials are valid, so the click stores the user with enrollment id 1001
		// and opens the main screen.
		login.findViewById(R.id.sign_in_button).performClick();
		started(login, MainActivity.class);
		User user = GPRContext.getInstance().getCurrentUser(context);
		assertEquals("alice@example.com", user.getUsername());
		assertEquals(1001L, user.getEnrollmentId().longValue());
	}

	@Test
	public void signInRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		View signIn = login.findViewById(R.id.sign_in_button);
		// With both fields empty, a single click sets the same required-field error on both
		// fields.
		signIn.performClick();
		String required = login.getString(R.string.error_field_required);
		assertEquals(required, ((EditText) login.findViewById(R.id.userId)).getError().toString());
		assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError().toString());

		type(login, R.id.userId, "alice@example.com");
		type(login, R.id.password, "wrong-password");
		signIn.performClick();
		String refused = login.getString(R.string.invalid_login);
		// A wrong password shows up only as a toast. No screen is started and no user is stored,
		// which the two checks below confirm.
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(GPRContext.getInstance().getCurrentUser(context));
	}

	@Test
	public void forgotPasswordResetsAndSignsInWithNewPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login, "onForgotPasswordClick");
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		type(forgot, R.id.mobile_number, "919800000001");
		tap(forgot, "onSubmitClick");
		PasswordResetActivity reset = next(forgot, PasswordResetActivity.class);
		// The reset code is read from the test backend using the verification id that the forgot
		// screen passed on in its intent.
		String code = backend.resetCode(reset.getIntent().getStringExtra("com.bostonnh.gpr.extra.VERIFICATION_ID"));
		type(reset, R.id.code, code);
		type(reset, R.id.password, "chitra-new");
		tap(reset, "onSubmitClick");
		started(reset, MainActivity.class);
		assertEquals("919800000001", GPRContext.getInstance().getCurrentUser(context).getUsername());
		// After the reset, signIn returns null for the old password and a user for the new one.
		assertNull(signIn("919800000001", "chitra123"));
		assertNotNull(signIn("919800000001", "chitra-new"));
	}

	@Test
	public void resetFormsRefuseBadInput() throws Exception {
		ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, new Intent());
		tap(forgot, "onSubmitClick");
		// An empty number is refused with the required message, and the alert appears at once.
		assertEquals(forgot.getString(R.string.mobile_number_required), alert());
		type(forgot, R.id.mobile_number, "000000");
		tap(forgot, "onSubmitClick");
		// A number the backend does not know comes back with the backend's own message, so the
		// test waits for it; no next screen opens.
		waitFor(() -> alert().equals("No account is registered with this username"));
		assertNull(shadowOf(forgot).peekNextStartedActivity());

		PasswordResetActivity reset = open(PasswordResetActivity.class, new Intent());
		tap(reset, "onSubmitClick");
		assertEquals(reset.getString(R.string.password_reset_code_required), alert());
		// A code is present but the password has only three characters, so the password message is
		// shown.
		type(reset, R.id.code, "123456");
		type(reset, R.id.password, "abc");
		tap(reset, "onSubmitClick");
		assertEquals(reset.getString(R.string.password_required), alert());
	}
}
