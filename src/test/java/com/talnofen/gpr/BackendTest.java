/*
 * Before each test the credential, DataHolder's held data and the current user are cleared, so no
 * test sees another test's session. signIn logs in through the real API call, and waitFor lets
 * background work finish by pumping the main looper between checks.
 */
package com.talnofen.gpr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talnofen.gpr.api.APIController;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.LoginRequest;
import com.talnofen.gpr.domain.User;
import com.talnofen.gpr.manager.CredentialManager;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.StubBackend;

/** Base of the job tests: one stub backend per test class, named to the app by the gpr.server property. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	protected static StubBackend backend;
	protected Context context;

	@BeforeClass
	public static void startBackend() throws Exception {
		// The property is set from backend.url() after the start, so whatever port the backend
		// ends up on is the one the app uses.
		backend = StubBackend.start(0);
		System.setProperty("gpr.server", backend.url());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		// Cleared so that a later class without a backend does not inherit this url.
		System.clearProperty("gpr.server");
	}

	/** The app keeps the session in statics; each test starts signed out. */
	@Before
	public void resetSession() {
		context = RuntimeEnvironment.getApplication();
		CredentialManager.getInstance().remove();
		DataHolder.clean(context);
		GPRContext.getInstance().setCurrentUser(context, null);
	}

	/** Signs in through the app's own login call and stores the user as LoginActivity does. */
	protected User signIn(String username, String password) throws Exception {
		LoginRequest request = new LoginRequest();
		request.setUserId(username);
		request.setPassword(password);
		User user = APIController.getInstance().loginUser(request);
		// The credential is removed again after login, leaving the user set below as the only
		// session state.
		CredentialManager.getInstance().remove();
		GPRContext.getInstance().setCurrentUser(context, user);
		return user;
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads); fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs any results the background threads have posted to the main thread,
			// so the condition can see them; the 20 ms sleep then gives those threads time to
			// progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			Thread.sleep(20);
		}
	}
}
