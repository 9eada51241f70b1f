/*
 * Builds the steps that the screen tests are written in, on top of BackendTest. Screens open
 * through Robolectric fully set up. A started screen is caught from the shadow activity, checked
 * by class and opened with its own intent. Buttons are found by the handler name their layout
 * gives in android:onClick, read from View internals by reflection, and field text, spinner
 * choices and the last dialog's message are set or read directly.
 */
package com.talnofen.gpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps of the job tests: tap what a layout wires, follow the started screen, read what is shown. */
public abstract class JobScreens extends BackendTest {

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() carries the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until {@code from} starts a screen and checks that it is {@code to}. */
	protected static Intent started(Activity from, Class<? extends Activity> to) throws InterruptedException {
		// peek leaves the intent queued and getNext then takes it off, so the next call checks the
		// screen started after this one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen {@code from} starts, with the intent it was given. */
	protected static <T extends Activity> T next(Activity from, Class<T> to) throws InterruptedException {
		return open(to, started(from, to));
	}

	/** Clicks the view whose android:onClick names {@code handler}. */
	protected static void tap(Activity a, String handler) {
		View v = find(a.getWindow().getDecorView(), handler);
		assertNotNull("no view names " + handler + " in android:onClick", v);
		v.performClick();
	}

	/**
	 * Searches depth-first from the given view; the first view in tree order that names the
	 * handler wins.
	 */
	private static View find(View v, String handler) {
		if (handler.equals(onClickName(v))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), handler);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String onClickName(View v) {
		try {
			// mListenerInfo is null on a view that never had a listener, which ends the lookup for
			// that view at once.
			Object info = field(View.class, "mListenerInfo").get(v);
			Object listener = info == null ? null : field(info.getClass(), "mOnClickListener").get(info);
			// Only the listener built from android:onClick is expected to carry mMethodName; any
			// other listener class throws on the lookup and falls to the catch.
			return listener == null ? null : (String) field(listener.getClass(), "mMethodName").get(listener);
		} catch (ReflectiveOperationException e) {
			return null; // a listener set in code
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Selects the entry shown as {@code label} and waits until the spinner holds it. */
	protected static void choose(Spinner spinner, String label) throws InterruptedException {
		// The loop does not stop at a match, so if labels repeat, the last matching entry is the
		// one selected.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i, false); // the one-argument form may call a listener at once, with no view
			}
		}
		waitFor(() -> label.equals(spinner.getSelectedItem().toString()));
	}

	/** The message of the dialog shown last ("" for none). */
	protected static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence m = d == null ? null : shadowOf(d).getMessage();
		return m == null ? "" : m.toString();
	}

	/** A loopback address where nothing listens. */
	protected static String closedServer() throws Exception {
		// Binding port 0 takes a free port; the socket closes as the method returns, so the port
		// is then free with nothing listening on it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + s.getLocalPort();
		}
	}
}
