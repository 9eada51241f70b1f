/*
 * Walks the app's screens from startup until none starts another, opening each started intent and
 * finally dumping the visible text of the last screen. Each pass opens one screen, then waits up
 * to 8 s for it to start the next. The walk stops when nothing is started or an intent has no
 * component.
 */
package com.talnofen.gpr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnofen.gpr.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the app under Robolectric as the device would: StartupActivity first, then each screen it starts,
 * against the backend named by -Dgpr.server. Prints every screen reached and the text it shows. Left out of
 * the default test run; run with: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * -Dgpr.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		System.out.println("Backend: " + System.getProperty("gpr.server", "(gpr.server not set)"));
		Intent next = new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class);
		Activity screen = null;
		while (next != null && next.getComponent() != null) {
			// asSubclass throws if the named class is not an Activity, which ends the run.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("Opened: " + type.getName());
			next = null;
			// The host's part: run the main looper while the screen's background work ends, then open what it started.
			for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				// The start is read from the application's shadow, so a start made by any
				// activity, not only the one just opened, is picked up.
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Thread.sleep(50);
			}
		}
		// The loop always runs at least once, so screen is set by this point.
		System.out.println("Screen reached: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped along with its whole subtree, so hidden sections
		// print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
