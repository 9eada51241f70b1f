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
import com.talnofen.gpr.adapter.OutgoingListArrayAdapter;
import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ListMetaData;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.OutgoingReferralService;
import com.ixnorel.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the user's outgoing referrals. Each request runs as a new JsonOutgoingServiceTask, and
 * onPostExecute merges the result into the adapter according to DataHolder's outgoing list
 * metadata.
 */
public class OutgoingReferralFragment extends Fragment {
    public static final String CLASS_NAME = "OutgoingReferralFragment";

    private OutgoingListArrayAdapter outgoingAdapter;
    private View rootView;
    private ListView outgoingReferralListView;
    private SwipeRefreshLayout swipeLayout;
    private TextView mLoadMore;

    //flag to indicate whether initialization is complete or not
    //Set to true when initialization successfully completed.
    private boolean initialized = false;
    /**
     * Set while a next-page request is in flight, so repeated taps on the load-more view start
     * only one request. It is cleared in onPostExecute and onCancelled.
     */
    private boolean loadingNextPage = false;
    private boolean mListDataInitialized = false;
    /**
     * Set after each load from the returned count and the metadata. The scroll listener shows the
     * load-more view only while this is true.
     */
    private boolean hasMore = false;

    public OutgoingReferralFragment() {
    }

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
            // Reloads even if data is already loaded, skipping the expiry check.
            fillOutgoingReferralList(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(CLASS_NAME, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_outgoing_referral, container, false);
        return rootView;
    }

    /**
     * Initialize the UI components.
     * This method must be called to perform all UI component initializations.
     */
    private void initView() {
        Log.i(CLASS_NAME, "initView");
        // The adapter is created only once. On a later call its rows are reattached to the freshly
        // looked-up views.
        if (!initialized) {
            Log.i(CLASS_NAME, "!mViewInitialized");
            outgoingAdapter = new OutgoingListArrayAdapter(getActivity(), R.layout.referral_item_view, new ArrayList<Referral>(0));
        }
        //Get more button
        mLoadMore = (TextView)rootView.findViewById(R.id.load_more);
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getNextPage();
            }
        });
        //create list view
        outgoingReferralListView = (ListView) rootView.findViewById(R.id.outgoingReferralListView);
        outgoingReferralListView.setAdapter(outgoingAdapter);
        //set item click listener
        outgoingReferralListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Intent detailInfo = new Intent(OutgoingReferralFragment.this.getActivity(), ReferralDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped Referral is passed to the detail screen as a serializable extra under
                // the key "referral".
                bundle.putSerializable("referral", (Referral)outgoingReferralListView.getAdapter().getItem(position));
                detailInfo.putExtras(bundle);
                startActivity(detailInfo);
            }
        });
        outgoingReferralListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean loadMore = false;
                // For an empty list, 0 + 0 >= 0 would count as being at the bottom, so an empty
                // list never shows the load-more view. Example: first 3 plus visible 7 reaches
                // total 10.
                if (totalItemCount != 0) {
                    loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                }
                if (hasMore && loadMore) {
                    mLoadMore.setVisibility(View.VISIBLE);
                } else {
                    mLoadMore.setVisibility(View.GONE);
                }
            }
        });

        //Setup refresh listener which triggers new tasks
        swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe asks only for records newer than the last fetch.
                getNewData();
            }
        });
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //Set initialized flag to true.
        initialized = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(CLASS_NAME, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        CommonUtils.track(getActivity(),CLASS_NAME);
        //Initialize the UI components
        initView();
        //Load the outgoing referrals
        fillOutgoingReferralList(false);

    }

    private void getNewData() {
        ListMetaData md = DataHolder.getOutgoingListMetaData();

        JsonOutgoingServiceTask task = new JsonOutgoingServiceTask();
        // Parameters are credential, last fetch time, offset 0 and a count of 11. onPostExecute
        // treats more than 10 newer records as a full replacement, so this request can reach that
        // branch.
        task.execute(CredentialManager.getInstance().get(getActivity()),Long.toString(md.getFetchTime()), "0",Integer.toString(11));
    }
    private void getNextPage() {
        if (!loadingNextPage) {
            loadingNextPage = true;
            JsonOutgoingServiceTask task = new JsonOutgoingServiceTask();
            // The offset is the number of rows already shown. With 20 rows, this asks for 10 rows
            // starting at offset 20, with no fetch time.
            task.execute(CredentialManager.getInstance().get(getActivity()), null, Integer.toString(outgoingReferralListView.getAdapter().getCount()), Integer.toString(10));
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //TODO Save state!
    }

    /**
     * This method checks if the outgoing list data has already been loaded. If not it loads the data from server.
     * This method is called when the fragment becomes visible device screen for the very first time or
     * when the fragment becomes visible and forceRefresh is true or
     * when the fragment becomes visible and expiry time has reached.
     */
    private void fillOutgoingReferralList(boolean forceRefresh) {
        Log.i(CLASS_NAME, "fillOutgoingReferralList");
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show(); 
        } else if (forceRefresh || !mListDataInitialized) {
            Log.i(CLASS_NAME, "!mListDataInitialized");
            JsonOutgoingServiceTask task = new JsonOutgoingServiceTask();
            // First or forced load: no fetch time, no offset, 10 rows.
            task.execute(CredentialManager.getInstance().get(getActivity()), null, null,Integer.toString(10));
        } else {
            //Check if expired
            Boolean isExpired = DataHolder.getOutgoingListMetaData().isForceRefresh() ? true :
                    (new Date().getTime() - DataHolder.getOutgoingListMetaData().getFetchTime() > 600000L);
            if (isExpired) {
                // The flag is cleared before fetching, so one set flag triggers only one refresh.
                DataHolder.getOutgoingListMetaData().setForceRefresh(false);
                getNewData();
            }
        }

    }

    /*
   AsyncTask to get the json from server.
   It executes on a different thread and returns the outgoing referral list
   This is responsible to make request to server and display a loader while request is being processed.
    */
    public class JsonOutgoingServiceTask extends AsyncTask<String,String,List<Referral>> {

        public static final String CLASS_NAME = "JsonOutgoingServiceTask";

        //reference to the progress dialog
        ProgressDialog dialog;

        //Invoked before execution starts
        protected void onPreExecute() {
            Log.i("onPreExecute", "Loading outgoing referrals...");
            //If progress dialog has not been initialized, set properties.
            if (dialog == null) {
                dialog = CommonUtils.createProgressDialog(getActivity());
                dialog.show();
            } else {
                dialog.show();
            }
        }

        //Main background execution method. Fetches the data from web service and returns the list of referrals.
        protected List<Referral> doInBackground(String ...param) {
            Log.i("doInBackground", "Attempting to load outgoing referrals");
            publishProgress(param);
            List<Referral> outgoingReferrals;
            try {
                outgoingReferrals = new OutgoingReferralService(param[0]).getParseJson(param[1], param[2], param[3]);
            } catch (AuthenticationException e) {
                ((BaseFragmentActivity)getActivity()).onSigninClick(null);
                return null;
            } catch(Exception e) {
                GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
                // Only logged here: the failure branch in onPostExecute shows the message, once.
                ex.takeAction("Failed to Load Outgoing Referrals!", null);
                return null;
            }
            return outgoingReferrals;
        }

        //On return from doInBackground method
        //This method is responsible for displaying the list of referrals after loading referrals and
        //when loading errors occur, it displays a error - performs error handling here.
        protected void onPostExecute(List<Referral> ret) {
            Log.i("onPostExecute", "Successfully completed loading outgoing referrals");
            // Null means the load failed. An empty list means nothing new and leaves the rows as
            // they are.
            if (ret != null) {
                if (ret.size() > 0) {
                    ListMetaData md = DataHolder.getOutgoingListMetaData();
                    OutgoingListArrayAdapter adapter = (OutgoingListArrayAdapter) outgoingReferralListView.getAdapter();
                    // Branch order matters: empty list, then load-more (offset above 0), then
                    // first fetch, then newer records. Example: offset 20, 10 returned and total
                    // 35 gives 30 < 35, so more remain.
                    if (adapter.getCount() == 0) {//if there is no items in the list
                        adapter.addAll(ret);
                        hasMore = (md.getOffset() + ret.size()) < md.getTotalCount();
                    } else if (md.getOffset() > 0) {//If this is a load more request
                        adapter.addAll(ret);
                        hasMore = (md.getOffset() + ret.size()) < md.getTotalCount();
                    }
                    else if(md.getPrevFetchTime() <= 0) {//Not load more request, no data has been fetched yet
                        adapter.clear();
                        adapter.addAll(ret);
                        hasMore = (md.getOffset() + ret.size()) < md.getTotalCount();
                    } else if (md.getPrevFetchTime() > 0) {//refresh request for newer records
                        if (ret.size() > 10) {//do a clean up of local cache
                            adapter.clear();
                            adapter.addAll(ret);
                            hasMore = true;
                        } else {//insert at top of list.
                            // ret is newest first: inserting from its end keeps that order on top.
                            for (int i = ret.size() - 1; i >= 0; i--) {
                                adapter.insert(ret.get(i), 0);
                            }
                            hasMore = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Log.i("onPostExecute", "No new records");
                }
                // Set even for an empty result, so later calls use the expiry check instead of a
                // full load.
                mListDataInitialized = true;
            } else {
                GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, CLASS_NAME, "onPostExecute");
                ex.takeAction("Failed to Load Outgoing Referrals!", getActivity());
            }
            //close dialog
            dialog.dismiss();
            //close refresh
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            // Lets the next load-more tap start a request. The view stays hidden until the next
            // scroll event checks again.
            loadingNextPage = false;
            mLoadMore.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled(List<Referral> result) {
            super.onCancelled(result);
            // Same cleanup as onPostExecute, but the adapter is left untouched.
            dialog.cancel();
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            loadingNextPage = false;
            mLoadMore.setVisibility(View.GONE);
        }
    }


}
