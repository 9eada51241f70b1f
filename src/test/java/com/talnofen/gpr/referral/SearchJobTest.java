/*
 * Drives the advanced physician search screen: its required-term and no-match alerts, a filtered
 * search with a long press to details, paging of a speciality-only search, and the filters
 * restored on the next opening. A second test calls PhyListService directly with the argument
 * array the search adapter builds. That array starts with a term and then alternates filter names
 * and values.
 */
package com.talnofen.gpr.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.activity.PhysicianAdvancedSearchActivity;
import com.talnofen.gpr.activity.PhysicianDetailActivity;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.domain.Suggest;
import com.talnofen.gpr.service.PhyListService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Advanced search, physician details from a search result, and PhyListService's filter arguments. */
public class SearchJobTest extends JobScreens {

	private static PhysicianAdvancedSearchActivity openAdvanced() throws Exception {
		PhysicianAdvancedSearchActivity a = open(PhysicianAdvancedSearchActivity.class, new Intent());
		waitFor(() -> true);
		return a;
	}

	@Test
	public void advancedSearchChecksCriteriaFindsAndRestoresFilters() throws Exception {
		signIn("alice@example.com", "alice123");
		// The first opening starts the lookup loads. Once they finish, a second screen is opened
		// so that its spinners are filled.
		openAdvanced();
		waitFor(() -> DataHolder.getSpecialities() != null && DataHolder.getSuperSpecialities() != null
				&& DataHolder.getCountries() != null);
		PhysicianAdvancedSearchActivity search = openAdvanced();
		TextView term = search.findViewById(R.id.search_term);
		// Searching with no term and no filter is refused with the required-term alert.
		search.onSearchClick(null);
		assertEquals(search.getString(R.string.search_term_required), alert());
		term.setText("nobody");
		search.onSearchClick(null);
		waitFor(() -> alert().equals(search.getString(R.string.search_no_match)));

		// With the term empty, the speciality, country and state filters still run a search. One
		// match comes back, and the filter panel is hidden.
		term.setText("");
		choose(search.findViewById(R.id.speciality), "Neurology");
		choose(search.findViewById(R.id.country), "United Kingdom");
		((TextView) search.findViewById(R.id.state)).setText("england");
		search.onSearchClick(null);
		ListView list = search.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bruno Keller", ((Suggest) list.getAdapter().getItem(0)).getName());
		assertEquals(View.GONE, search.findViewById(R.id.filter).getVisibility());
		// The long-click listener is called directly with a freshly built row view. It opens
		// details with the physician's id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(1002L, started(search, PhysicianDetailActivity.class).getSerializableExtra("physician"));


		// A speciality alone, paged: 11 match, 10 a page.
		for (int i = 10; i <= 20; i++) {
			HttpClientUtil.sendNoAuthHttpPost("https://api.backend.example/api/signup/create/lite", new JSONObject()
					.put("username", "kid" + i + "@example.com").put("usernameType", "EMAIL").put("password", "pw")
					.put("firstName", "Kid" + i).put("lastName", "Pagewise").put("speciality", 5));
		}
		// The search menu item shows the filter panel again. Clear then drops the earlier filters
		// before the speciality is chosen alone.
		shadowOf(search).clickMenuItem(R.id.search);
		assertEquals(View.VISIBLE, search.findViewById(R.id.filter).getVisibility());
		search.onClearClick(null);
		choose(search.findViewById(R.id.speciality), "Paediatrics");
		search.onSearchClick(null);
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Scrolling to the last of the ten rows makes load more visible, and clicking it fetches
		// the eleventh result.
		list.setSelection(9);
		View loadMore = search.findViewById(R.id.load_more);
		waitFor(() -> loadMore.getVisibility() == View.VISIBLE);
		loadMore.performClick();
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("Kid20 Pagewise", ((Suggest) list.getAdapter().getItem(10)).getName());

		// A new screen opens with the last chosen speciality already selected.
		PhysicianAdvancedSearchActivity next = openAdvanced();
		assertEquals("Paediatrics", ((Spinner) next.findViewById(R.id.speciality)).getSelectedItem().toString());
	}

	@Test
	public void phyListServiceSendsEachFilterPair() throws Exception {
		String token = signIn("alice@example.com", "alice123").getToken();
		// As the search adapter splits it: the empty state at the end is dropped, and "0" means any.
		String[] noState = "**\u0a00SPECIALITY\u0a003\u0a00SUPER_SPECIALITY\u0a000\u0a00COUNTRY\u0a00\u0a00STATE\u0a00"
				.split("\u0a00");
		assertEquals(8, noState.length);
		// Speciality 3, with super speciality and country left open, matches only enrollment 1002.
		assertEquals(List.of("1002"), ids(new PhyListService(token, 0).getParseJson(noState)));
		// An empty speciality, super speciality 3, country 4 and state Berlin match only 1004, so
		// the service also accepts an empty value.
		assertEquals(List.of("1004"), ids(new PhyListService(token, 0).getParseJson("**", "SPECIALITY", "",
				"SUPER_SPECIALITY", "3", "COUNTRY", "4", "STATE", "Berlin")));
	}

	/**
	 * Reads each result's id, so every result must be a Suggest or the cast fails.
	 */
	private static List<String> ids(List<ServiceReturn> found) {
		return found.stream().map(s -> ((Suggest) s).getId()).toList();
	}
}
