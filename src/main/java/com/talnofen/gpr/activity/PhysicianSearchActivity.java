/*
 * Offers a quick physician search from a SearchView in the action bar and returns the chosen
 * result to the calling activity. Every change of the query text runs the
 * PhysicianSearchResultAdapter filter with a filter string whose speciality, super speciality,
 * country and state values are all empty. A search term passed in through the launching intent is
 * put into the SearchView once the menu is built, which starts the first filter. The list,
 * long-press, scroll and load-more handling follow the same pattern as the advanced search screen.
 */
package com.talnofen.gpr.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.adapter.PhysicianSearchResultAdapter;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Suggest;
import com.ixnorel.R;

public class PhysicianSearchActivity extends Activity {
	private static final String TAG = "PhysicianSearchActivity";
	
	/**
	 * Shared by the list, the callback and the load-more path; its row count is the paging offset
	 * that onLoadMoreClick sends.
	 */
	private PhysicianSearchResultAdapter mAdapter;
	private SearchView mSearchView;
	private TextView mSelectionHint;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physician_search);
		CommonUtils.track(this, "PhysicianSearchActivity");
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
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
				// The list stays in place either way; only the hint is shown or hidden.
				if(count>0){
					mSelectionHint.setVisibility(View.VISIBLE);
				}else{
					mSelectionHint.setVisibility(View.GONE);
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
				// match the order of the rows shown.
				Suggest suggest = mAdapter.getSuggestions().get(position);
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra("com.bostonnh.gpr.extra.SUGGEST", suggest);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Opens the profile of the pressed row through its image view's tag; returning
				// true keeps onItemClick from also firing.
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
				// Example: rows 0 to 9 visible of 10 held with lastSearchTotalCount 30 gives 0+10
				// >= 10 and 30 > 10, so load_more shows; once 30 rows are held it hides again.
				if(DataHolder.lastSearchTotalCount<=mAdapter.getCount() || !lastItem){
					
					findViewById(R.id.load_more).setVisibility(View.GONE);
				}else{
					findViewById(R.id.load_more).setVisibility(View.VISIBLE);
				}
			
			}
		});
		
		// Only warns; the screen still opens, and every query change still runs the filter.
		if(!CommonUtils.isNetworkConnected(this)){
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Keeps the advanced screen's field layout but with empty values, so smith gives smith,
	 * SPECIALITY, empty, SUPER_SPECIALITY, empty, COUNTRY, empty, STATE, empty; nothing is saved
	 * as a preference here.
	 */
	private String buildFilterString(String query) {
		StringBuilder sb = new StringBuilder(query);
		sb.append("\u0a00");
		sb.append("SPECIALITY").append("\u0a00")
				.append("")
				.append("\u0a00");
		sb.append("SUPER_SPECIALITY").append("\u0a00")
				.append("")
				.append("\u0a00");
		sb.append("COUNTRY").append("\u0a00")
		.append("")
		.append("\u0a00");
		sb.append("STATE").append("\u0a00")
				.append("");

		return sb.toString();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.physician_search, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		// mSearchView is set only here, so onLoadMoreClick relies on the options menu having been
		// created.
		mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setIconifiedByDefault(false);
		mSearchView.requestFocus();
		mSearchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Both typing and submitting run the filter, so each keystroke starts a new pass;
		// returning true from submit stops the SearchView from launching its own search intent.
		OnQueryTextListener textChangeListener = new OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				mAdapter.getFilter()
						.filter(buildFilterString(newText));
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				mAdapter.getFilter()
						.filter(buildFilterString(query));
				return true;
			}
		};
		mSearchView.setOnQueryTextListener(textChangeListener);
		String searchTerm = getIntent().getStringExtra(
				"com.bostonnh.gpr.extra.SEARCH_TERM");
		// setQuery with submit set to false still fires onQueryTextChange, so a term passed in is
		// filtered straight away.
		if (!TextUtils.isEmpty(searchTerm)) {
			mSearchView.setQuery(searchTerm, false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home cancels with RESULT_CANCELED, settings is consumed with no action, and other items
		// go to the superclass.
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			hideKeyboard();
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		} else if (item.getItemId() == R.id.action_settings) {

		} else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = this.getCurrentFocus();
		// Skipped when nothing has focus; HIDE_NOT_ALWAYS keeps a keyboard the user opened
		// explicitly.
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onProfileImageClick(View view) {
		Log.i(TAG, "onProfileImageClick");
		String id = (String) view.getTag();
		// An empty tag or "0" means the row has no profile to open; otherwise the id is sent as a
		// Long under "physician".
		if (!TextUtils.isEmpty(id) && !id.equals("0")) {
			Intent phyDetailInfo = new Intent(this, PhysicianDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("physician", Long.parseLong(id));
			phyDetailInfo.putExtras(bundle);
			startActivity(phyDetailInfo);
		}
	}

	
	public void onLoadMoreClick(View view) {
		// Adds the current row count as a tenth field after the query text exactly as typed; with
		// 15 rows held, the string ends in the separator and 15.
		String constraint = buildFilterString(mSearchView.getQuery().toString())+"\u0a00"
				+ mAdapter.getCount();

		Log.i(TAG, constraint);
		mAdapter.getFilter().filter(constraint);
	}
}
