/*
 * Hosts the physician search dialog in a small activity that plays the caller's part, and fills
 * the filter maps by running the filter task once per filter type. The test then checks that the
 * name and the three filter spinners narrow the result list, that the dialog keeps its typed name
 * and results across a stop and restart of the host, and that selecting a row hands the physician
 * back to the host through the listener interface.
 */
package com.talnofen.gpr.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.asynctasks.GetFilterByTypeServiceTask;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.FilterType;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.fontview.AutoCompleteFontTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The physician search dialog, hosted as a caller would host it. */
public class SearchDialogTest extends JobScreens {

	/** Stands in for the caller: shows the physicianName field and takes the chosen physician. */
	public static class Host extends FragmentActivity implements SearchDialogFragment.SearchDialogListener {
		/**
		 * Set by the positive click. It stays null until a physician is selected.
		 */
		Physician chosen;

		/**
		 * The dialog takes its starting name from the host's physicianName view, so the host shows
		 * one holding "Ali".
		 */
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			AutoCompleteFontTextView name = new AutoCompleteFontTextView(this, null);
			name.setId(R.id.physicianName);
			name.setText("Ali");
			setContentView(name);
		}

		public void onDialogPositiveClick(DialogFragment dialog) {
			// The dialog passed in is the SearchDialogFragment, so the chosen physician is read
			// from it.
			chosen = ((SearchDialogFragment) dialog).getSelectedPhysician();
		}

		public void onDialogNegativeClick(DialogFragment dialog) {
		}
	}

	@Test
	public void searchByNameAndFiltersThenSelect() throws Exception {
		signIn("bruno@example.com", "bruno123");
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Host host = controller.get();
		// Each task fills the DataHolder map for its type. The wait below expects six
		// specialities, four super specialities and four countries.
		for (FilterType type : FilterType.values()) {
			new GetFilterByTypeServiceTask(type, host).execute();
		}
		waitFor(() -> DataHolder.getSpecialityFilterMap().size() == 6
				&& DataHolder.getSuperSpecialityFilterMap().size() == 4 && DataHolder.getCountryFilterMap().size() == 4);

		SearchDialogFragment fragment = new SearchDialogFragment();
		fragment.show(host.getSupportFragmentManager(), "search");
		// DialogFragment.show commits a fragment transaction rather than showing the dialog at
		// once, so the test waits until the dialog is showing.
		waitFor(() -> fragment.getDialog() != null && fragment.getDialog().isShowing());
		Dialog dialog = fragment.getDialog();
		EditText name = (EditText) dialog.findViewById(R.id.text_physican_name);
		assertEquals("Ali", name.getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.search_results_list);

		choose((Spinner) dialog.findViewById(R.id.speciality_filter_spinner), "Cardiology");
		choose((Spinner) dialog.findViewById(R.id.super_speciality_filter_spinner), "Interventional Cardiology");
		choose((Spinner) dialog.findViewById(R.id.country_filter_spinner), "United States");
		// All three filters together leave one match for the starting name. The list updates as
		// the name changes, so each step waits for its count.
		waitFor(() -> list.getCount() == 1);
		name.setText("Bruno");
		waitFor(() -> list.getCount() == 0);
		name.setText("Alice");
		waitFor(() -> list.getCount() == 1);

		// leaving the app and coming back keeps what was typed and found
		controller.pause().stop().restart().start().resume();
		// The same dialog object is shown again after the host's lifecycle round trip.
		waitFor(() -> dialog.isShowing());
		assertEquals("Alice", name.getText().toString());
		assertEquals(1, list.getCount());

		// The item click picks row 0. The select button then reports it to the host through
		// onDialogPositiveClick and closes the dialog.
		list.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.button_select).performClick();
		assertEquals("Alice Morgan", host.chosen.getFullName());
		assertFalse(dialog.isShowing());
	}
}
