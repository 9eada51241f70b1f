/*
 * Calls public app code that no screen reaches yet: the physician row adapter, the token check
 * task and the ISD code lookup. Each test runs against the stub backend from BackendTest, which
 * serves the image url, the issued token and the country list.
 */
package com.talnofen.gpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnofen.gpr.adapter.PhysicianListForDialogArrayAdapter;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.ValidateTokenTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.domain.User;
import com.talnofen.gpr.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Public calls that no screen uses yet, called as a caller would. */
public class UnusedCallsTest extends BackendTest {

	@Test
	public void dialogAdapterDrawsImageUrlAndName() {
		Physician physician = new Physician();
		physician.setFullName("Alice Morgan");
		physician.setImageBaseUrl(backend.url() + "/images/");
		physician.setImageFileName("alice.png");
		List<Physician> physicians = new ArrayList<Physician>();
		physicians.add(physician);
		PhysicianListForDialogArrayAdapter adapter =
				new PhysicianListForDialogArrayAdapter(context, R.layout.referral_item_view, physicians);

		android.view.View row = adapter.getView(0, null, new FrameLayout(context));
		assertEquals("Alice Morgan", ((TextView) row.findViewById(R.id.physician_name)).getText().toString());
		String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.physician_image));
		// Only the prefix is checked: the loading uri must begin with the image base url followed
		// by the file name.
		assertTrue(loading, loading.startsWith(backend.url() + "/images/alice.png"));
	}

	@Test
	public void validateTokenKnowsOnlyIssuedTokens() throws Exception {
		User alice = signIn("alice@example.com", "alice123");
		assertEquals("alice@example.com", validate(alice.getToken()).getUsername());
		// An unknown token completes with a null user rather than an error, because validate only
		// records onComplete and would otherwise time out.
		assertNull(validate("no-such-token"));
	}

	private static User validate(String token) throws Exception {
		// A list rather than a field, so a null user from the callback still marks completion:
		// add(null) makes the list non-empty.
		final List<User> result = new ArrayList<User>();
		ValidateTokenTask task = new ValidateTokenTask();
		task.setCallback(new GenericCallback<User>() {
			public void onComplete(User user) { result.add(user); }
			public void onCancel() { }
			public void onError(User value, GPRException exception) { }
		});
		task.execute(token);
		waitFor(() -> !result.isEmpty());
		return result.get(0);
	}

	@Test
	public void isdCodeOfLoadedCountryCode() throws Exception {
		// Clearing the list first makes the wait below detect the reload, rather than a list left
		// over from an earlier test.
		DataHolder.setCountries(null);
		DataHolder.initCountries(context, null);
		waitFor(() -> DataHolder.getCountries() != null);
		// The code is passed in lower case and still resolves; a code not among the loaded
		// countries gives an empty string.
		assertEquals("91", TextUtils.getIsdCode("in"));
		assertEquals("", TextUtils.getIsdCode("ZZ"));
	}
}
