/*
 * Covers account jobs reached from the main screen's More tab and from startup. Each test signs in
 * through BackendTest and opens MainActivity with the held physician cleared, so that the screen
 * loads it. It then taps a More entry and follows the screen that entry starts. Checks read the
 * preferences, CredentialManager and the stub backend's record of push ids.
 */
package com.talnofen.gpr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.manager.CredentialManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password, sign out and push registration. */
public class AccountJobsTest extends JobScreens {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Opens the main screen and taps the More tab's entry at {@code position}. */
	private MainActivity tapMore(int position) throws Exception {
		// With no held physician, MainActivity loads one; the wait below on its first name shows
		// that load ended before the tab is switched.
		DataHolder.setLoggedInUser(null);
		MainActivity main = open(MainActivity.class, new Intent());
		waitFor(() -> DataHolder.getLoggedInUser().getFirstName() != null);
		// Tab index 3 is the More tab, whose list appears only after the switch; hence the wait
		// for more_list_view.
		main.getActionBar().setSelectedNavigationItem(3);
		waitFor(() -> main.findViewById(R.id.more_list_view) != null);
		shadowOf((ListView) main.findViewById(R.id.more_list_view)).performItemClick(position);
		return main;
	}

	@Test
	public void changePasswordFromMoreThenSignedInWithNewOne() throws Exception {
		signIn("bruno@example.com", "bruno123");
		ChangePasswordActivity change = next(tapMore(0), ChangePasswordActivity.class);
		type(change, R.id.old_password, "wrong");
		type(change, R.id.new_password, "newpass1");
		type(change, R.id.confirm_password, "newpass1");
		tap(change, "onPasswordChangeSubmitClick");
		// A wrong old password is reported as a toast, and the screen stays open for another try.
		waitFor(() -> "The old password is not correct".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		type(change, R.id.old_password, "bruno123");
		// Local checks answer in a dialog at once, with no wait: first "abc" is refused as the new
		// password, then a confirmation that does not match.
		type(change, R.id.new_password, "abc");
		tap(change, "onPasswordChangeSubmitClick");
		assertEquals(change.getString(R.string.new_password_required), alert());
		type(change, R.id.new_password, "newpass1");
		type(change, R.id.confirm_password, "newpass2");
		tap(change, "onPasswordChangeSubmitClick");
		assertEquals(change.getString(R.string.confirm_password_required), alert());

		type(change, R.id.confirm_password, "newpass1");
		// Setting a known token first lets the check below prove that a successful change replaced
		// it with a new, non-empty token, which is also the one stored in CredentialManager.
		GPRContext.getInstance().getCurrentUser(context).setToken("before");
		tap(change, "onPasswordChangeSubmitClick");
		started(change, MainActivity.class);
		String token = GPRContext.getInstance().getCurrentUser(context).getToken();
		assertFalse(token.isEmpty() || "before".equals(token));
		assertEquals(token, CredentialManager.getInstance().get(context));
		assertFalse(signIn("bruno@example.com", "newpass1").getToken().isEmpty());
	}

	@Test
	public void signOutClearsSessionAndNextStartIsNotMain() throws Exception {
		signIn("alice@example.com", "alice123");
		// Set so the test can show that signing out removes the push-sent flag.
		prefs().edit().putBoolean("registration_id_sent", true).commit();
		MainActivity main = tapMore(1);
		started(main, LoginActivity.class);
		assertNull(GPRContext.getInstance().getCurrentUser(context));
		// The stored token is left as an empty string, not removed.
		assertEquals("", prefs().getString("token", null));
		assertNull(CredentialManager.getInstance().get(context));
		assertFalse(prefs().contains("registration_id_sent"));

		StartupActivity startup = open(StartupActivity.class, new Intent());
		// With the session gone, startup goes to the welcome screen instead of MainActivity.
		started(startup, SignupWelcomeActivity.class);
	}

	@Test
	public void startupRegistersPushIdAndMainSendsItOnce() throws Exception {
		signIn("dana@example.com", "dana1234");
		StartupActivity startup = open(StartupActivity.class, new Intent());
		waitFor(() -> !CommonUtils.getRegistrationId(context).isEmpty());
		String id = CommonUtils.getRegistrationId(context);
		next(startup, MainActivity.class);
		waitFor(() -> prefs().getBoolean("registration_id_sent", false));
		// Exactly one id was sent for physician 1004 on the first MainActivity run, and it is the
		// id that startup stored.
		assertEquals(1, backend.pushIds(1004).size());
		assertEquals(id, backend.pushIds(1004).get(0));

		// the flag stops a second send, even of another id
		CommonUtils.storeRegistrationId(context, "device-second");
		// A new id is stored and MainActivity is opened again with a fresh load; because the flag
		// is already set, the backend must still hold only one id.
		DataHolder.setLoggedInUser(null);
		open(MainActivity.class, new Intent());
		waitFor(() -> DataHolder.getLoggedInUser().getFirstName() != null);
		AtomicBoolean drained = new AtomicBoolean(); // a send, if one started, ran before this on the serial executor
		AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
		waitFor(drained::get);
		assertEquals(1, backend.pushIds(1004).size());
	}
}
