/*
 * Builds one outgoing referral from an on-screen form and sends it to the referral service.
 * onCreateView inflates the layout. onActivityCreated then wires every listener and fills the
 * recent-physician list, either from DataHolder or through the inner
 * JsonRecentReferralServiceTask. The target physician comes from a search activity's result or
 * from a tapped recent row, and the send button copies and checks the form before posting it with
 * JsonCreateReferralServiceTask. The currentReferral field and the DataHolder statics are the
 * shared state, and everything that uses rootView depends on onCreateView having run first.
 */
package com.talnofen.gpr.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnofen.gpr.activity.BaseFragmentActivity;
import com.talnofen.gpr.activity.PhysicianAdvancedSearchActivity;
import com.talnofen.gpr.activity.PhysicianDetailActivity;
import com.talnofen.gpr.activity.PhysicianSearchActivity;
import com.talnofen.gpr.adapter.RecentReferralAdapter;
import com.talnofen.gpr.asynctasks.CreateReferralCallback;
import com.talnofen.gpr.asynctasks.JsonCreateReferralServiceTask;
import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.CreateResponse;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.domain.ReferralType;
import com.talnofen.gpr.domain.SimpleEnrollment;
import com.talnofen.gpr.domain.Suggest;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.RecentReferralService;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for doing a quick single referral
 *
 */
@SuppressLint("CutPasteId")
public class NewReferralFragment extends Fragment {
    public static final String CLASS_NAME = "NewReferralFragment";
    /**
     * Request code shared by the simple and the advanced search, so onActivityResult handles both
     * results the same way.
     */
    private static final int PHYSICIAN_SEARCH_REQUEST = 1;
    private View rootView;
    private Spinner mDays;
    private TextView mPhysicianSearch;
    private TextView mSelectionHint;
    private ToggleButton mAsap;
    /**
     * Bundle keys that keep the chosen physician's image URL and id across recreation;
     * onSaveInstanceState writes them and onActivityCreated reads them back.
     */
    private final String DROP_IMG_URL = "dropImageUrl";
    private final String CURRENT_TO_PHY_ID = "currentToPhyId";

    private TextView dropTargetTextView;
    private ImageView dropTargetImgThumbnail;
    
    private RecentReferralAdapter recentReferralAdapter;
    /**
     * Per-instance flag, so the selection hint shows only the first time the list is populated,
     * not again after each refetch.
     */
    private boolean tipShowed = false;
    /**
     * Read once at construction and again in onActivityCreated; later steps such as tapping a
     * recent row replace only this field.
     */
    private Referral currentReferral = DataHolder.getCurrentReferral();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Without this call, onCreateOptionsMenu is not invoked and the share action never appears.
	setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);
	inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
	if (item.getItemId() == R.id.action_share) {
	    // The super call still runs afterwards, so the activity can also see the item.
	    onInviteClick();
	}
	return super.onOptionsItemSelected(item);
    }

    /**
     * Start Invite action
     * 
     */
    public void onInviteClick() {
	// Builds a plain-text ACTION_SEND intent and lets the user pick the app through a chooser.
	Intent sendIntent = new Intent();
	sendIntent.setAction(Intent.ACTION_SEND);
	sendIntent.putExtra(Intent.EXTRA_SUBJECT,
		getString(R.string.invite_subject));
	StringBuilder message = new StringBuilder();
	message.append(getString(R.string.invite_message));
	Physician physician = DataHolder.getLoggedInUser();
	// With a logged-in user, a signature is appended. For example, full name "<name>" and degree
	// "MD" give "\n\n-<name> MD"; an empty degree leaves just "\n\n-<name>".
	if (physician != null) {
	    message.append("\n\n-").append(physician.getFullName());
	    if (!TextUtils.isEmpty(physician.getDegree())) {
		message.append(" ").append(physician.getDegree());
	    }
	}
	sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
	sendIntent.setType("text/plain");
	startActivity(Intent.createChooser(sendIntent, getResources().getText(
		R.string.invite_friend)));
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.fragment_new_referral, container,
		false);
	return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// All view lookups below use rootView, so onCreateView must already have inflated it.
	CommonUtils.track(getActivity(), CLASS_NAME);
	
	dropTargetImgThumbnail = (ImageView) rootView.findViewById(R.id.img_selected_physician);
	currentReferral = DataHolder.getCurrentReferral();
	// The type is forced to OUTGOING every time the view is built, whatever the held referral had
	// before.
	currentReferral.setReferralType(ReferralType.OUTGOING);
	
	if (null != dropTargetImgThumbnail) {
	    dropTargetImgThumbnail.setVisibility(View.VISIBLE);
	    // On recreation, the saved image URL is put back on the referral and shown again in the
	    // thumbnail.
	    if (null != savedInstanceState) {
		currentReferral.getReferringTo().setProfileImageUrl(
			(String) savedInstanceState.get(DROP_IMG_URL));
		ImageLoader.getInstance().displayImage(
			currentReferral.getReferringTo()
				.getProfileImageUrl(), dropTargetImgThumbnail);
	    	dropTargetImgThumbnail.setTag(currentReferral.getReferringTo().getId());
	    }
	}
	
	if (null != savedInstanceState) {
	    // The saved id is restored after the thumbnail block. The long default for a missing key
	    // is 0, which onProfileImageClick and the validation treat as no physician chosen.
	    currentReferral.getReferringTo().setId(savedInstanceState.getLong(CURRENT_TO_PHY_ID));
	}
	
	 dropTargetTextView = (TextView) rootView.findViewById(R.id.physician_search);
	
	// The send listener is a field, so it can reach currentReferral and the fragment's helpers.
	rootView.findViewById(R.id.button_send).setOnClickListener(sendClickListener);
	// The Clear button (id "button"): android:onClick would look in the activity, not here.
	rootView.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onClearClick(v);
	    }
	});
	
	// A non-empty list already held in DataHolder is reused without a network call. A null or
	// empty list starts a fetch, and that fetch populates the view when it finishes.
	List<SimpleEnrollment> recentReferrals = DataHolder.getListOfRecentReferrals();

	if (recentReferrals != null && !recentReferrals.isEmpty()) {
	    populateListView(recentReferrals);
	} else {
	    fillRecentReferralList();
	}
	
	mPhysicianSearch = (TextView) rootView.findViewById(R.id.physician_search);
	mPhysicianSearch.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onPhysicianSearchClick(v);
	    }
	});
	
	// A long press on the name opens the details of the physician whose id is in the thumbnail's
	// tag, the same as a long press on the image.
	mPhysicianSearch.setOnLongClickListener(new OnLongClickListener(){

	    public boolean onLongClick(View v) {
		onProfileImageClick(dropTargetImgThumbnail);
		return true;
	    }
	});
 	
	dropTargetImgThumbnail.setOnLongClickListener(new OnLongClickListener(){
	    public boolean onLongClick(View v) {
		onProfileImageClick(v);
		return true;
	    }});
	
	mSelectionHint = (TextView) rootView.findViewById(R.id.selection_hint);
	mSelectionHint.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mSelectionHint.setVisibility(View.GONE);
	    }
	});
	mAsap = (ToggleButton) rootView.findViewById(R.id.toggleAsap);
	mDays = (Spinner) rootView.findViewById(R.id.spinnerDays);
	// The ASAP toggle and the days spinner exclude each other: checking ASAP resets the spinner to
	// position 0, and picking position 2, for example, unchecks ASAP. Position 0 leaves the toggle
	// as it is, so the reset does not undo itself.
	mAsap.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	    
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView,
		    boolean isChecked) {
		if (isChecked) {
		    mDays.setSelection(0);
		}
		
	    }
	});
	mDays.setOnItemSelectedListener(new OnItemSelectedListener() {
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,
		    long id) {
		if (pos > 0) {
		    mAsap.setChecked(false);
		}
		
	    }
	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});
	
	TextView advancedSearch = (TextView) rootView.findViewById(R.id.advanced_search);
	advancedSearch.setOnClickListener(new OnClickListener(){
	    @Override
	    public void onClick(View view) {
		// Passes null because onPhysicianAdvancedSearchClick does not use its view argument.
		onPhysicianAdvancedSearchClick(null);
	    }});
    }

   @Override
   public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // Saves the current target's URL and id under the same keys onActivityCreated reads.
       if (null != currentReferral) {
	   outState.putString(DROP_IMG_URL, currentReferral.getReferringTo()
		   .getProfileImageUrl());
	   outState.putLong(CURRENT_TO_PHY_ID, currentReferral.getReferringTo()
		   .getId());
       }
   }
    
    private void fillRecentReferralList() {
	// Takes the stored credential from CredentialManager and hands it to the task as its only
	// parameter.
	JsonRecentReferralServiceTask task = new JsonRecentReferralServiceTask();
	task.execute(CredentialManager.getInstance().get(getActivity()));
    }

    /**
     * populate the view list
     * 
     * @param recentReferrals
     *            list of recent referrals
     */
    private void populateListView(List<SimpleEnrollment> recentReferrals) {
	// The list is wired up again on each call, with a fresh adapter over the given list. Both
	// callers pass the DataHolder list itself, so the positions below index that same list.
	final ListView recentReferralListView = (ListView) rootView
		.findViewById(R.id.recentReferralListView);
	recentReferralAdapter = new RecentReferralAdapter(getActivity(),
		R.layout.recent_referral_item_view, recentReferrals);

	recentReferralListView.setAdapter(recentReferralAdapter);

	recentReferralListView
		.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView parent, View view,
			    int pos, long id) {
			Log.i("Click", "pos " + pos);
			// Scroll to top
			View scrollView = rootView
				.findViewById(R.id.referral_form);
			scrollView.scrollTo(0, 0);
		    
			// The row is read from DataHolder by position, which works because the adapter wraps
			// that same list.
			final SimpleEnrollment recent = DataHolder.getListOfRecentReferrals().get(pos);
			// Replaces the field with a new Referral that holds only the physician's id, name and
			// image URL; any earlier patient data on the old object is not carried over.
			currentReferral = toReferral(recent);
			dropTargetTextView.setText(currentReferral.getReferringTo().getFullName());
			ImageLoader.getInstance().displayImage(
			    currentReferral.getReferringTo()
				    .getProfileImageUrl(), dropTargetImgThumbnail);
			dropTargetImgThumbnail.setVisibility(View.VISIBLE);
			// The tag holds the physician id that onProfileImageClick reads later.
			dropTargetImgThumbnail.setTag(currentReferral.getReferringTo().getId());
			
			dropTargetTextView.requestFocus();
		    Toast.makeText(getActivity(),
			    "Referring to "+currentReferral.getReferringTo().getFullName(),
			    Toast.LENGTH_SHORT).show();
			
		    }
		});

	recentReferralListView
		.setOnItemLongClickListener(new OnItemLongClickListener() {
		    public boolean onItemLongClick(AdapterView parent,
			    View view, int pos, long id) {
			// Uses the tag on the row's icon view to decide which physician's details to open.
			onProfileImageClick(view.findViewById(R.id.item_icon));
			return true;
		    }
		});
	
	// The tip is shown at most once per fragment instance. It hides itself after a minute,
	// or sooner when tapped.
	if (!tipShowed && null != recentReferrals && recentReferrals.size() > 0) {
	    tipShowed = true;
	    if (null == mSelectionHint) {
		mSelectionHint = (TextView) rootView.findViewById(R.id.selection_hint);
	    }
	    mSelectionHint.setVisibility(View.VISIBLE);
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    mSelectionHint.setVisibility(View.GONE);
		}
	    }, DateUtils.MINUTE_IN_MILLIS);
	    
	    // The recent-list header is made visible together with the first showing of the tip.
	    rootView.findViewById(R.id.recent_header).setVisibility(View.VISIBLE);
	}
    }

    /**
     * @return true if required fields are filled out
     */
    private boolean copyDataAndValidate() {
	// Copies every form field into currentReferral first, then checks each required field
	// separately. Each field is marked red or grey, so all the problems are highlighted in one
	// pass instead of stopping at the first.
	boolean isValid = true;
	currentReferral.setPatientName(
		((TextView)rootView.findViewById(R.id.text_patient)).getText().toString());
	currentReferral.setPatientContactAddress(
		((TextView)rootView.findViewById(R.id.text_patient_address)).getText().toString());
	currentReferral.setPatientContactPhone(
		((TextView)rootView.findViewById(R.id.text_patient_phone)).getText().toString());
	currentReferral.setPatientContactEmail(
		((TextView)rootView.findViewById(R.id.text_patient_email)).getText().toString());
	currentReferral.setReason(
		((TextView)rootView.findViewById(R.id.text_reason)).getText().toString());
	currentReferral.setPatientAge(
		((TextView)rootView.findViewById(R.id.text_age)).getText().toString());

	// Urgency is the literal "ASAP" when the toggle is on, otherwise the text of the selected
	// spinner item.
	if (!mAsap.isChecked()) {
	    currentReferral.setUrgency(mDays.getSelectedItem().toString());
	} else {
	    currentReferral.setUrgency("ASAP");
	}
	View phyImgName = rootView.findViewById(R.id.physician_img_name);
	// A physician counts as missing if the search text is empty, or if the id is 0 and the name is
	// also empty. A name typed without any pick still passes the second check as long as the
	// referral's own name is set.
	if (TextUtils.isEmpty(((TextView) rootView.findViewById(R.id.physician_search))
		.getText())
		|| (0 == currentReferral.getReferringTo().getId() && TextUtils
			.isEmpty(currentReferral.getReferringTo()
				.getFullName()))) {
	    phyImgName.setBackgroundResource(R.drawable.back_red);
	    isValid = false;
	} else {
	    phyImgName.setBackgroundResource(R.drawable.back_grey);
	}
	
	View patientEmail = rootView.findViewById(R.id.text_patient_email);
	String email = currentReferral.getPatientContactEmail();
	// The email is optional: an empty value passes, and only non-empty text is checked by
	// CommonUtils.isValidEmailAddress.
	if (!"".equalsIgnoreCase(email) && !CommonUtils.isValidEmailAddress(email)) {
	    patientEmail.setBackgroundResource(R.drawable.back_red);
	    isValid = false;
	} else {
	    patientEmail.setBackgroundResource(R.drawable.back_grey);
	}
	
	String urgency = currentReferral.getUrgency();
	// A spinner value of "#" counts as no urgency chosen.
	if (null == urgency || urgency.equals("#")) {
	    mDays.setBackgroundResource(R.drawable.back_red);
	    isValid = false;
	} else {
	    mDays.setBackgroundResource(R.drawable.back_grey);
	}
	
	String patientName = currentReferral.getPatientName();
	View patientNameView = rootView.findViewById(R.id.text_patient);
	// Patient name is the other required field; an empty string fails the check.
	if (null == patientName || patientName.equals("")) {
	    patientNameView.setBackgroundResource(R.drawable.back_red);
	    isValid = false;
	} else {
	    patientNameView.setBackgroundResource(R.drawable.back_grey);
	}
	
	if (!isValid) {
	    // One red toast covers every failed field; it is shown only when at least one check
	    // failed.
	    SuperActivityToast.create(getActivity(),
		    "Please fill highlighted fields", SuperToast.Duration.LONG,
		    Style.getStyle(Style.RED, SuperToast.Animations.FLYIN)).show();
	}
	return isValid;
    }
    
    /**
     * Search a physician details
     * 
     * @param view
     */
    public void onPhysicianSearchClick(View view) {
	Intent intent = new Intent(getActivity(), PhysicianSearchActivity.class);
	// The current search text is passed on so the search screen can start from what the user
	// typed.
	intent.putExtra("com.bostonnh.gpr.extra.SEARCH_TERM", mPhysicianSearch
		.getText().toString());
	startActivityForResult(intent, PHYSICIAN_SEARCH_REQUEST);
    }

    /**
     * Advanced physician search
     * 
     * @param view
     */
    public void onPhysicianAdvancedSearchClick(View view) {
	Intent intent = new Intent(getActivity(), PhysicianAdvancedSearchActivity.class);
	intent.putExtra("com.bostonnh.gpr.extra.SEARCH_TERM", mPhysicianSearch
		.getText().toString());
	startActivityForResult(intent, PHYSICIAN_SEARCH_REQUEST);
    }

    /**
     * Handle Physician activity result
     * 
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.i(CLASS_NAME, requestCode + "--" + resultCode);
	// Results from other requests, and cancelled searches, are ignored.
	if (requestCode == PHYSICIAN_SEARCH_REQUEST
		&& resultCode == Activity.RESULT_OK) {
	    // Only a result that carries a Suggest updates the target, setting the visible name, the
	    // referral's name, id and image, and the thumbnail tag together.
	    if (data.hasExtra("com.bostonnh.gpr.extra.SUGGEST")) {
		Suggest suggest = (Suggest) data.getSerializableExtra("com.bostonnh.gpr.extra.SUGGEST");
		if (null != suggest) {
		    mPhysicianSearch.setText(suggest.getName());
		    mPhysicianSearch.requestFocus();
		    currentReferral.getReferringTo().setFullName(suggest.getName());
		    // The suggest id must be a decimal string; Long.parseLong throws NumberFormatException
		    // otherwise.
		    currentReferral.getReferringTo().setId(Long.parseLong(suggest.getId()));
		    currentReferral.getReferringTo().setProfileImageUrl(suggest.getImageUrl());
		    ImageLoader.getInstance().displayImage(
			    suggest.getImageUrl(), dropTargetImgThumbnail);
		    dropTargetImgThumbnail.setTag(currentReferral.getReferringTo().getId());
		}
	    }
	}
    }

    /**
     * Clear the form
     * 
     * @param view
     */
    public void onClearClick(View view) {
	// The form is cleared first, then scrolled to the top.
	clearForm();
	// Scroll to top
	View scrollView = rootView.findViewById(R.id.referral_form);
	scrollView.scrollTo(0, 0);
    }

    /**
     * Clear the form fields and reset the current referral.
     */
    private void clearForm() {
	// Lookups here go through the activity's view tree, starting from the fragment's container id,
	// rather than through rootView.
	View rootView = getActivity().findViewById(R.id.fragment_new_referral);
	View phyImgName = rootView.findViewById(R.id.physician_img_name);
	phyImgName.setBackgroundResource(R.drawable.back_grey);
	((TextView) rootView.findViewById(R.id.physician_search)).setText(""); //physician name
	((ImageView) rootView.findViewById(R.id.img_selected_physician)).setImageBitmap(null); //physician image
	// Setting the id to 0 makes onProfileImageClick ignore the thumbnail and makes the validation
	// rely on the name alone.
	currentReferral.getReferringTo().setId(0L);
	
	clearViewGroup(R.id.urgencyLine);
	clearViewGroup(R.id.row_reason); //referral reason
	clearViewGroup(R.id.row_patient_info); //patient information
	clearViewGroup(R.id.row_name);
	clearViewGroup(R.id.row_age);
	clearViewGroup(R.id.row_address);
	clearViewGroup(R.id.row_phone);
	clearViewGroup(R.id.row_email); 
	
	// DataHolder gets a fresh Referral; the currentReferral field keeps pointing at the object
	// whose id was just zeroed.
	DataHolder.setCurrentReferral(new Referral());
    }
    
    private void clearViewGroup(int id) {
	// Only the direct children of the group are reset: EditTexts are emptied and Spinners go back
	// to position 0, both with a grey background. Other child types, and any nested groups, are
	// left unchanged.
	ViewGroup group = (ViewGroup)getActivity().findViewById(id);
	int count = group.getChildCount();
	for (int i = 0; i < count; i++) {
	    View view = group.getChildAt(i);
	    if (view instanceof EditText) {
		((EditText)view).setText("");
		view.setBackgroundResource(R.drawable.back_grey);
	    } else if (view instanceof Spinner) {
		((Spinner)view).setSelection(0);
		view.setBackgroundResource(R.drawable.back_grey);
	    }
	}
    }
    
    public void onProfileImageClick(View view) {
	Log.i(CLASS_NAME, "onProfileImageClick");
	// The tag must be a Long or null. A null tag or an id of 0 or less opens nothing.
	Long id = (Long) view.getTag();
	if (null != id && id > 0) {
	    Intent phyDetailInfo = new Intent(getActivity(),
		    PhysicianDetailActivity.class);
	    Bundle bundle = new Bundle();
	    // The id goes into the extras under the key "physician" as a Serializable Long.
	    bundle.putSerializable("physician", id);
	    phyDetailInfo.putExtras(bundle);
	    startActivity(phyDetailInfo);
	}
    }

    /**
     * Builds a new referral carrying only the target physician's id, name and image URL from the
     * recent entry; the patient fields keep whatever a new Referral starts with.
     */
    private Referral toReferral(SimpleEnrollment recent) {
	Referral referral = new Referral();
	referral.getReferringTo().setId(recent.getId());
	referral.getReferringTo().setFullName(recent.getFullName());
	referral.getReferringTo().setProfileImageUrl(
		recent.getProfileImageUrl());
	return referral;
    }

    OnClickListener sendClickListener = new OnClickListener() {
	
	@Override
	public void onClick(View view) {
	    // Nothing is sent unless validation passes, and the network check only runs after that.
	    if (copyDataAndValidate()) {
		if (((BaseFragmentActivity) getActivity())
			.isNetworkConnected(getActivity())) {
		    JsonCreateReferralServiceTask task = new JsonCreateReferralServiceTask(
			    getActivity(), currentReferral);
		    // After a successful create, the recent list is fetched again and the outgoing list is
		    // flagged to refresh. Clearing the form is left to the task, which calls onClearForm.
		    task.setCallback(new CreateReferralCallback(){

			@Override
			public void onSuccess(CreateResponse createResponse) {
			    CommonUtils.trackReferral(getActivity(), CLASS_NAME);
			    fillRecentReferralList();
			    DataHolder.getOutgoingListMetaData().setForceRefresh(true);
			}

			@Override
			public void onClearForm() {
			    clearForm();
			}});
		    task.execute(CredentialManager.getInstance().get(getActivity()));
		} else {
		    // Without a connection, only a short toast is shown; the form data stays in place.
		    Toast.makeText(getActivity(), R.string.no_internet,
			    Toast.LENGTH_SHORT).show();
		}
	    }
	}
    };

    /**
     * Async task for fetching the recent referrals
     */
    public class JsonRecentReferralServiceTask extends
	    AsyncTask<String, String, List<SimpleEnrollment>> {
	/**
	 * Progress dialog created the first time onPreExecute runs and reused if the same task runs
	 * again.
	 */
	ProgressDialog dialog;
	public static final String TAG = "JsonRecentReferralServiceTask";
	
	@Override
	protected void onPreExecute() {
	    Log.i(TAG, "Loading recent referrals...");

	    if (dialog == null) {
		dialog = CommonUtils
			.createProgressDialog(getActivity());
		dialog.show();
	    } else {
		dialog.show();
	    }
	}

	@Override
	protected List<SimpleEnrollment> doInBackground(String... param) {
	    Log.i(TAG, "Attempting to load recent referrals");
	    publishProgress(param);
	    List<SimpleEnrollment> recentReferrals = null;
	    try {
		String limit ="10";
		// Asks the recent-referral service for at most 10 entries, using the credential passed to
		// execute.
		recentReferrals = new RecentReferralService(param[0]).getParseJson(limit);
	    } catch (AuthenticationException exception) {
		((BaseFragmentActivity) getActivity()).onSigninClick(null);
	    } catch (Exception e) {
		// Any other failure is wrapped as a SEVERE GPRException and reported to the user, and null
		// is returned. An AuthenticationException instead starts sign-in and leaves the result
		// null.
		GPRException ex = new GPRException(
			GPRException.ExceptionType.SEVERE, e,
			NewReferralFragment.CLASS_NAME,
			JsonRecentReferralServiceTask.class.getSimpleName());
		ex.takeAction("Failed to Load Recent Referrals!",
			getActivity());
		return null;
	    }
	    return recentReferrals;
	}

	@Override
	protected void onPostExecute(List<SimpleEnrollment> ret) {
	    Log.i(TAG, "Successfully completed loading recent referrals");
	    // A null result, from either failure path, leaves the held list and the view as they were.
	    if (ret != null) {
		List<SimpleEnrollment> listOfRecent = DataHolder
			.getListOfRecentReferrals();
		// Fills the DataHolder list in place rather than replacing it, so anything holding that
		// list sees the new entries. With no list held, a new one is held.
		if (listOfRecent == null) {
		    listOfRecent = new ArrayList<SimpleEnrollment>(ret);
		    DataHolder.setListOfRecentReferrals(listOfRecent);
		} else if (listOfRecent.size() == 0) {
		    listOfRecent.addAll(ret);
		} else {
		    listOfRecent.clear();
		    listOfRecent.addAll(ret);
		}

		// The view is rebuilt from the DataHolder list, not from ret, so the row positions match
		// what the item click reads.
		populateListView(listOfRecent);
	    } else {
		Log.e(TAG, "Failed to load recent referrals");
	    }

	    // The dialog is dismissed whether or not the load succeeded.
	    dialog.dismiss();
	}
	
	@Override
	protected void onCancelled(List<SimpleEnrollment> result) {
	    super.onCancelled(result);
	    // A cancelled task skips onPostExecute, so the dialog is closed here instead.
	    dialog.cancel();
	}
    }
}
