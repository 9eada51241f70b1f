/*
 * Lets the user narrow a physician search by free text plus speciality, super speciality, country
 * and state, then pick one result to hand back to the calling activity. onCreate fills the
 * spinners from DataHolder and restores the last saved filter once they are set up. onSearchClick
 * checks the input and passes a separator-joined string from buildFilterString, which also saves
 * the choices, to the PhysicianSearchResultAdapter filter. When filtering finishes, the adapter's
 * callback either swaps the filter panel for the results list or shows a no-match dialog.
 * Scrolling to the bottom reveals a load-more control that resends the same filter with the
 * current row count appended.
 */
package com.talnofen.gpr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.adapter.PhysicianSearchResultAdapter;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.Country;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.SearchFilter;
import com.talnofen.gpr.domain.Speciality;
import com.talnofen.gpr.domain.Suggest;
import com.talnofen.gpr.domain.SuperSpeciality;
import com.ixnorel.R;

import java.util.List;

public class PhysicianAdvancedSearchActivity extends Activity {

	/**
	 * Shared by the list, the filter callback, the click listeners and the load-more path; its row
	 * count also serves as the paging offset sent by onLoadMoreClick.
	 */
	private PhysicianSearchResultAdapter mAdapter;
	
	private static final String TAG = "PhysicianAdvancedSearchActivity";
	private TextView mSelectionHint;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physician_advanced_search);
		CommonUtils.track(this, "PhysicianAdvancedSearchActivity");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// Read before the views are built: its state text goes into the state field below, and its
		// ids are matched against the spinner lists in the posted runnable.
		final SearchFilter searchFilter = CommonUtils.getSavedSearchPreferences(this);
		mSelectionHint = (TextView) findViewById(R.id.selection_hint);

		listView = (ListView)findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.empty));
	
		mAdapter = new PhysicianSearchResultAdapter(this, R.layout.list_physician_search_result_single);
		mAdapter.setFilterCallback(new GenericCallback<Integer>(){

			@Override
			public void onError(Integer response, GPRException exception) {
				
			}

			@Override
			public void onComplete(Integer count) {
				// A positive count hides the filter panel through showResultView; zero keeps the
				// panel open and shows the no-match dialog, which puts focus back on the search
				// term.
				if(count>0){
					mSelectionHint.setVisibility(View.VISIBLE);
					showResultView();
				}else{
					mSelectionHint.setVisibility(View.GONE);
					showNoResultsDialog();
				}
				
			}

			@Override
			public void onCancel() {
				
			}

		});
		listView.setAdapter(mAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideKeyboard();
				// The click position indexes mAdapter.getSuggestions() directly, so that list must
				// stay in the same order as the rows shown.
				Suggest suggest = mAdapter.getSuggestions().get(position);
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra("com.bostonnh.gpr.extra.SUGGEST", suggest);
				// The caller gets the chosen Suggest as a serializable extra with RESULT_OK, and
				// this screen closes.
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Reuses the profile image handler on the row's image view, whose tag carries the
				// physician id; returning true consumes the long press so onItemClick does not
				// fire as well.
				onProfileImageClick(view.findViewById(R.id.profile_image));
				return true;
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean lastItem =((firstVisibleItem + visibleItemCount)>=totalItemCount
                        && (totalItemCount !=0));
				// load_more shows only when the last row is visible and the total reported for the
				// last search is larger than the rows held. Example: rows 12 to 19 visible of 20
				// held with lastSearchTotalCount 50 gives 12+8 >= 20 and 50 > 20, so it shows;
				// with a total of 20 it stays hidden. An empty list never counts as scrolled to
				// the end.
				if(DataHolder.lastSearchTotalCount<=mAdapter.getCount() || !lastItem){
					
					findViewById(R.id.load_more).setVisibility(View.GONE);
				}else{
					findViewById(R.id.load_more).setVisibility(View.VISIBLE);
				}
			
			}
		});

		specialities = DataHolder.getSpecialitiesWithHint(this, "Any");
		superSpecialities = DataHolder.getSuperSpecialitiesWithHint(this, "Any");
		countries = DataHolder.getCountriesWithHint(this, "Any");

		speciality = (Spinner) findViewById(R.id.speciality);
		ArrayAdapter<Speciality> specialityAdapter = new ArrayAdapter<Speciality>(
				this, android.R.layout.simple_spinner_item, specialities);
		specialityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speciality.setAdapter(specialityAdapter);

		superSpeciality = (Spinner) findViewById(R.id.super_speciality);
		ArrayAdapter<SuperSpeciality> superSpecialityAdapter = new ArrayAdapter<SuperSpeciality>(
				this, android.R.layout.simple_spinner_item, superSpecialities);
		superSpecialityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		superSpeciality.setAdapter(superSpecialityAdapter);

		state = (TextView) findViewById(R.id.state);
		state.setText(searchFilter.getState());
		// Any editor action from the state field, such as the keyboard's done or enter key, starts
		// a search as if the search button had been pressed.
		state.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				onSearchClick(v);
				return true;
			}
		});

		country = (Spinner) findViewById(R.id.country);
		ArrayAdapter<Country> countryAdapter = new ArrayAdapter<Country>(this,
				android.R.layout.simple_spinner_item, countries);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(countryAdapter);

		// Restore the saved filter selections once the spinners are set up
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Saved ids are matched by id rather than by position, so a reordered list still
				// selects the right entry; an id of 0 or less, or one no longer in the list,
				// leaves the spinner on its first entry.
				if (searchFilter.getSpecialityId() > 0) {
					for (int i = 0; i < specialities.size(); i++) {
						if (searchFilter.getSpecialityId() == specialities
								.get(i).getId()) {
							speciality.setSelection(i);
							break;
						}
					}
				}
				if (searchFilter.getSuperSpecialityId() > 0) {
					for (int i = 0; i < superSpecialities.size(); i++) {
						if (searchFilter.getSuperSpecialityId() == superSpecialities
								.get(i).getId()) {
							superSpeciality.setSelection(i);
							break;
						}
					}
				}
				if (searchFilter.getCountryId() > 0) {
					for (int i = 0; i < countries.size(); i++) {
						if (searchFilter.getCountryId() == countries.get(i)
								.getId()) {
							country.setSelection(i);
							break;
						}
					}
				}
			}
		});
		
	}
	/**
	 * Called when a filter returns rows: the filter panel is hidden and the keyboard dismissed so
	 * the results take the screen.
	 */
	public void showResultView(){
		View filterView = findViewById(R.id.filter);
		View resultView = findViewById(R.id.search_result);
		hideKeyboard();
		filterView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
	}

	/**
	 * Driven by the search menu item; opening the filter panel focuses the search term, and
	 * closing it also hides the keyboard.
	 */
	public void toggleFilterView(){
		View filterView = findViewById(R.id.filter);
		View resultView = findViewById(R.id.search_result);
		if (filterView.getVisibility() == View.VISIBLE) {
			hideKeyboard();
			filterView.setVisibility(View.GONE);
			resultView.setVisibility(View.VISIBLE);
		} else {
			filterView.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.search_term)).requestFocus();
			resultView.setVisibility(View.GONE);
		}
	}
	/**
	 * Filled in onCreate; positions in these lists match spinner positions, which the restore step
	 * and the selection checks in onSearchClick rely on.
	 */
	List<Speciality> specialities;
	List<SuperSpeciality> superSpecialities;
	List<Country> countries;
	private Spinner speciality;
	private Spinner superSpeciality;
	private TextView state;
	private Spinner country;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.physician_search_advanced, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Reads the four filter controls, saves them as the search preferences, and returns the query
	 * followed by label and value pairs, all joined by the separator character. Example: query
	 * heart, speciality 3, super speciality 0, country 5 and state CA give nine fields: heart,
	 * SPECIALITY, 3, SUPER_SPECIALITY, 0, COUNTRY, 5, STATE, CA. The state value comes last with
	 * no separator after it.
	 */
	private String buildFilterString(String query) {
		SearchFilter filter = new SearchFilter();
		filter.setSpecialityId(((Speciality) speciality.getSelectedItem())
				.getId());

	
		filter.setSuperSpecialityId(((SuperSpeciality) superSpeciality
				.getSelectedItem()).getId());

		
		filter.setState(state.getText().toString());
		
		filter.setCountryId(((Country) country.getSelectedItem()).getId());

		StringBuilder sb = new StringBuilder(query);
		sb.append("\u0a00");
		sb.append("SPECIALITY").append("\u0a00")
				.append(filter.getSpecialityId())
				.append("\u0a00");
		sb.append("SUPER_SPECIALITY").append("\u0a00")
				.append(filter.getSuperSpecialityId())
				.append("\u0a00");
		sb.append("COUNTRY").append("\u0a00")
		.append(filter.getCountryId())
		.append("\u0a00");
		sb.append("STATE").append("\u0a00")
				.append(filter.getState());

		// Saving happens on every search and every load-more, so the next launch restores the
		// filter most recently sent.
		CommonUtils.saveSearchPreferences(this, filter);

		return sb.toString();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home cancels with RESULT_CANCELED, the search item toggles between the panels, the
		// settings item is consumed without any action, and anything else goes to the superclass.
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			hideKeyboard();
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}  else if (item.getItemId() == R.id.search) {
			toggleFilterView();
		}else if (item.getItemId() == R.id.action_settings) {

		} else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * Does nothing when no view has focus; HIDE_NOT_ALWAYS leaves a keyboard that the user opened
	 * explicitly on screen.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = this.getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onProfileImageClick(View view) {
		Log.i(TAG, "onProfileImageClick");
		// The row stores the physician id as a string tag; an empty tag or "0" means there is no
		// profile to open, so nothing happens.
		String id = (String) view.getTag();
		if (!TextUtils.isEmpty(id) && !id.equals("0")) {
			Intent phyDetailInfo = new Intent(this, PhysicianDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("physician", Long.parseLong(id));
			phyDetailInfo.putExtras(bundle);
			startActivity(phyDetailInfo);
		}
	}

	public void onSearchClick(View view) {
		// Offline, only a toast is shown and no filter runs.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT)
					.show();
		} else {
			TextView searchTerm = (TextView) findViewById(R.id.search_term);
			// A term, a speciality or a super speciality must be chosen; country and state alone
			// don't count. Example: an empty term, both specialities at position 0 and country 5
			// still bring up the required-term alert.
			if (TextUtils.isEmpty(searchTerm.getText())
					&& speciality.getSelectedItemPosition() == 0
					&& superSpeciality.getSelectedItemPosition() == 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.search_term_required))
						.setPositiveButton(R.string.ok, null)
						.create();
				alertDialog.show();
				searchTerm.requestFocus();
				// Scrolls the filter panel back to its top, where the focused search term field
				// sits.
				findViewById(R.id.scroll_view).scrollTo(0, 0);
			} else {
				String query = searchTerm.getText().toString();
				if (TextUtils.isEmpty(query))
					query = "**";
				mAdapter.getFilter()
						.filter(buildFilterString(query));
			}
		}
	}
	
	/**
	 * Resets every control to its first entry or to empty; the saved preferences change only at
	 * the next search.
	 */
	public void onClearClick(View view) {
		TextView searchTerm = (TextView) findViewById(R.id.search_term);
		searchTerm.setText("");
		searchTerm.requestFocus();
		speciality.setSelection(0);
		superSpeciality.setSelection(0);
		country.setSelection(0);
		state.setText("");
	}
	
	/**
	 * Shown when a filter returns no rows; the filter panel stays open, with focus and scroll back
	 * on the search term.
	 */
	private void showNoResultsDialog(){
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setMessage(R.string.search_no_match)
		.setPositiveButton(R.string.ok, null).create();
		alertDialog.show();
		findViewById(R.id.search_term).requestFocus();
		findViewById(R.id.scroll_view).scrollTo(0, 0);
		
	}

	
	public void onLoadMoreClick(View view) {
		// Sends the same filter text with one more field at the end: the number of rows already
		// held. With 20 rows shown, it ends in SEP 20. An empty term stands for "**", as in onSearchClick.
		String term = ((TextView) findViewById(R.id.search_term)).getText().toString();
		String constraint = buildFilterString(TextUtils.isEmpty(term) ? "**" : term)+"\u0a00"
				+ mAdapter.getCount();

		Log.i(TAG, constraint);
		mAdapter.getFilter().filter(constraint);
	}
}
