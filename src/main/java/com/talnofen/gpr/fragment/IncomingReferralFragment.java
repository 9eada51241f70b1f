/*
 * Shows the incoming referrals list. The first display loads one page from the server through an
 * inner AsyncTask. Later requests come from the load-more footer (next page), from swipe or the
 * refresh menu item, or from a staleness check on the shared list metadata. Every request path
 * builds the same task with four strings: credential, fetch time, offset and page size, with null
 * or "0" where a path does not use one. onPostExecute uses the adapter's count and the metadata in
 * DataHolder to choose between filling, appending, replacing or prepending rows, then resets the
 * flags and views that the fragment shares with the task.
 */
package com.talnofen.gpr.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.activity.BaseFragmentActivity;
import com.talnofen.gpr.activity.ReferralDetailActivity;
import com.talnofen.gpr.adapter.IncomingListArrayAdapter;
import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ListMetaData;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.IncomingReferralService;
import com.ixnorel.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncomingReferralFragment extends Fragment {
	public static final String CLASS_NAME = "IncomingReferralFragment";
	private View rootView;
	/**
	 * initialized lets initView keep the adapter created on its first call, so rows already loaded
	 * survive a rebuilt view; loadingNextPage guards getNextPage.
	 */
	private boolean initialized = false, loadingNextPage = false;
	/**
	 * Set after the first non-null result; until then fillIncomingReferralList always requests a
	 * fresh first page instead of checking staleness.
	 */
	private boolean mListDataInitialized = false;
	private IncomingListArrayAdapter incomingAdapter;
	private SwipeRefreshLayout swipeLayout;
	private ListView incomingReferralListView;
	private TextView mLoadMore;
	/**
	 * True while the metadata's total count exceeds offset plus rows received; only then does
	 * onScroll show the load-more footer.
	 */
	private boolean hasMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.referrals, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			// A forced refresh skips the staleness check and requests the first page again.
			fillIncomingReferralList(true);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(CLASS_NAME, "onCreateView");

		rootView = inflater.inflate(R.layout.fragment_incoming_referral,
				container, false);

		return rootView;
	}

	private void initView() {
		Log.i(CLASS_NAME, "initView");
		
		// On later calls the adapter built here is reused and attached to the newly inflated list
		// view.
		if (!initialized) {
			Log.i(CLASS_NAME, "!mViewInitialized");

			incomingAdapter = new IncomingListArrayAdapter(getActivity(),
					R.layout.referral_item_view, new ArrayList<Referral>(0));
		}

		mLoadMore = (TextView) rootView.findViewById(R.id.load_more);

		mLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNextPage();
			}
		});

		// Referral list view configuration
		incomingReferralListView = (ListView) rootView
				.findViewById(R.id.incomingReferralListView);

		incomingReferralListView.setAdapter(incomingAdapter);

		// Setting on Item Click Listener for the Adapter
		incomingReferralListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {

				Intent detailInfo = new Intent(getActivity(),
						ReferralDetailActivity.class);

				// Creating the Bundle Object to share data to the
				// ReferralDetailActivity
				Bundle b = new Bundle();
				// The clicked row's Referral goes to the detail activity as a Serializable extra
				// under the key "referral".
				b.putSerializable("referral",
						(Referral) incomingReferralListView.getAdapter()
								.getItem(position));
				detailInfo.putExtras(b);
				startActivity(detailInfo);
			}
		});

		incomingReferralListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// Example: firstVisibleItem 5, visibleItemCount 6, totalItemCount 11 gives
						// 11 >= 11, so the last row is showing; an empty list never counts.
						boolean scrolledToLastItem = (firstVisibleItem + visibleItemCount >= totalItemCount)
								&& (totalItemCount != 0) ? true : false;

						if (hasMore && (scrolledToLastItem)) {
							mLoadMore.setVisibility(View.VISIBLE);
						} else {
							mLoadMore.setVisibility(View.GONE);
						}
					}
				});

		// Swipe Container configuration
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);

		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getNewData();
					}
				});
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		initialized = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		Log.i(CLASS_NAME, "onActivityCreated");

		super.onActivityCreated(savedInstanceState);

		CommonUtils.track(getActivity(), CLASS_NAME);

		// initView must run first because the task's onPostExecute reads incomingReferralListView,
		// swipeLayout and mLoadMore.
		initView();
		/*
		 * getting incoming referral data from server. if boolean value is false
		 * the list is only loaded when it was not loaded yet or is stale. if it
		 * is true, make server call to retrieve the latest data
		 */
		fillIncomingReferralList(false);
	}

	/* Get the latest data from the server */
	private void getNewData() {
		// Sends the last fetch time with offset 0 and page size 11, one more than the usual 10, so
		// a result larger than 10 tells onPostExecute there are more new records than one page.
		ListMetaData md = DataHolder.getIncomingListMetaData();
		JsonIncomingServiceTask task = new JsonIncomingServiceTask();
		task.execute(CredentialManager.getInstance().get(getActivity()),
				Long.toString(md.getFetchTime()), "0",
				Integer.toString(11));
	}

	/* Get the next set of data from the server */
	private void getNextPage() {
		// loadingNextPage blocks a second page request while one is still running. onPostExecute and
		// onCancelled clear it.
		if (!loadingNextPage) {
			loadingNextPage = true;
			JsonIncomingServiceTask task = new JsonIncomingServiceTask();
			// The offset is the current row count; with 20 rows it sends "20" and asks for the
			// next 10, with no fetch time.
			task.execute(
					CredentialManager.getInstance().get(getActivity()), null,
					Integer.toString(incomingReferralListView.getAdapter().getCount()),
					Integer.toString(10));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/* Enter point to retrieve/view Incoming Referral data */
	private void fillIncomingReferralList(boolean forceRefresh) {
		Log.i(CLASS_NAME, "fillIncomingReferralList");

		// When offline only a toast is shown; no task runs and no flag changes.
		if (!CommonUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();

		} else if (forceRefresh || !mListDataInitialized) {

			Log.i(CLASS_NAME, "!mListDataInitialized");

			// First load or forced refresh: no fetch time, no offset, a page of 10.
			JsonIncomingServiceTask task = new JsonIncomingServiceTask();

			task
					.execute(
							CredentialManager.getInstance().get(getActivity()),
							null,
							null,
							Integer.toString(10));
		} else {

			// The data is stale if the metadata's forceRefresh flag is set or the last fetch is
			// over 600000 ms (ten minutes) old. For example, a fetch 660000 ms ago triggers
			// getNewData; otherwise the existing rows stay as they are.
			boolean isDataStale = (DataHolder.getIncomingListMetaData()
					.isForceRefresh() || (new Date().getTime() - DataHolder
					.getIncomingListMetaData().getFetchTime()) > 600000L) ? true
					: false;

			if (isDataStale) {
				// The flag is cleared before the request so that it causes only one refresh.
				DataHolder.getIncomingListMetaData().setForceRefresh(false);
				getNewData();
			}
		}
	}

	public class JsonIncomingServiceTask extends
			AsyncTask<String, String, List<Referral>> {

		public static final String CLASS_NAME = "JsonIncomingServiceTask";

		/**
		 * Each call site creates a new task, so dialog is null at onPreExecute and a new progress
		 * dialog is created every time.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			Log.i("onPreExecute", "Loading incoming referrals...");

			if (dialog == null) {
				dialog = CommonUtils.createProgressDialog(getActivity());
				dialog.show();
			} else {
				dialog.show();
			}
		}

		@Override
		protected List<Referral> doInBackground(String... param) {
			Log.i("doInBackground",
					"Attempting to load incoming referrals");

			publishProgress(param);

			List<Referral> incomingReferrals = null;

			try {

				// The parameters map in order: param[0] credential, then fetch time, offset and
				// page size passed through to the service.
				incomingReferrals = new IncomingReferralService(param[0])
						.getParseJson(param[1], param[2], param[3]);

			} catch (AuthenticationException ae) {
				((BaseFragmentActivity)getActivity()).onSigninClick(null);
			} catch (Exception e) {
				GPRException ex = new GPRException(
						GPRException.ExceptionType.SEVERE, e,
						CLASS_NAME, "doInBackground");

				// Only logged here: the failure branch in onPostExecute shows the message, once.
				ex.takeAction("Failed to Load Incoming Referrals!",
						null);
				// A null result marks failure for onPostExecute; the authentication path also
				// leaves incomingReferrals null, so it reaches the same failure branch.
				return null;
			}

			return incomingReferrals;
		}

		@Override
		protected void onPostExecute(List<Referral> ret) {

			Log.i("onPostExecute",
					"Successfully completed loading incoming referrals");

			if (ret != null) {
				if (ret.size() > 0) {

					ListMetaData md = DataHolder.getIncomingListMetaData();
					IncomingListArrayAdapter adapter = (IncomingListArrayAdapter) incomingReferralListView
							.getAdapter();

					// An empty adapter means a first load, so the rows are simply added.
					if (adapter.getCount() == 0) {
						adapter.addAll(ret);
						// Example: offset 10, 10 rows received, total 25 gives 20 < 25, so hasMore
						// is true.
						hasMore = (md.getOffset() + ret.size()) < md
								.getTotalCount() ? true : false;
					} else {
						// adding more pages into the list
						if (md.getOffset() > 0) {
							adapter.addAll(ret);
							hasMore = (md.getOffset() + ret.size()) < md
									.getTotalCount() ? true : false;
						}
						// overwriting
						else if (md.getPrevFetchTime() <= 0) {

							adapter.clear();
							adapter.addAll(ret);
							hasMore = (md.getOffset() + ret.size()) < md
									.getTotalCount() ? true : false;
						}
						// Oh! We have new data, feed to the list
						else if (md.getPrevFetchTime() > 0) {
							// if there are more new records than page size
							// then we have to refresh existing list
							if (ret.size() > 10) {

								adapter.clear();
								adapter.addAll(ret);
								hasMore = true;
							} else {
								// we are good to continue without refreshing
								// our list
								// ret is newest first: inserting from its end keeps that order on top.
								for (int i = ret.size() - 1; i >= 0; i--) {
									adapter.insert(ret.get(i), 0);
								}
								hasMore = true;
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					Log.i("onPostExecute", "No new records");
				}

				// Also set when the result is an empty list, so later calls take the staleness
				// path instead of reloading.
				mListDataInitialized = true;
			} else {

				GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE,
						CLASS_NAME, "onPostExecute");

				ex.takeAction("Failed to Load Incoming Referrals!",
						getActivity());
			}

			// This cleanup runs after both success and failure results.
			dialog.dismiss();

			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}

			// Clearing it lets getNextPage issue the next page request.
			loadingNextPage = false;

			mLoadMore.setVisibility(View.GONE);

		}

		@Override
		protected void onCancelled(List<Referral> result) {
			super.onCancelled(result);
			// The same cleanup as onPostExecute, using cancel instead of dismiss for the dialog.
			dialog.cancel();

			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}

			loadingNextPage = false;

			mLoadMore.setVisibility(View.GONE);
		}

	}

}
