/*
 * The home screen after login. It shows four action-bar tabs kept in step with a non-swipeable
 * ViewPager whose pages come from GPRFragmentManager. onCreate also starts
 * JsonPhyDetailServiceTask with the stored credential and the current user's enrollment id. Its
 * setPhysician callback stores the physician in DataHolder, moves to the incoming page when the
 * launching intent's action is INCOMING, then sends the push registration id. A layout listener
 * hides the action bar's home icon and title while the soft keyboard takes up the screen.
 */
package com.talnofen.gpr.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talnofen.gpr.adapter.NonSwipeableViewPager;
import com.talnofen.gpr.asynctasks.GcmRegistrationTask;
import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.JsonPhyDetailServiceTask;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.fontview.TypefaceManager;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.manager.GPRFragmentManager;
import com.ixnorel.R;

import java.util.Locale;

public class MainActivity extends BaseFragmentActivity implements
		ActionBar.TabListener, JsonPhyDetailServiceTask.PhyDetailAsyncCallback {
	private static final String TAG = "MainActivity";
	/**
	 * Supplies the four pages; its getCount also decides how many tabs onCreate adds.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;
	private NonSwipeableViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TypefaceManager.initialize(this, R.xml.fonts);
		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Page changes made in code, such as setCurrentItem(1) in setPhysician, also move the
		// selected tab. The tab listener in turn moves the pager, so both stay on the same index.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Hide the action bar home and title while the soft keyboard is shown
		mViewPager
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							public void onGlobalLayout() {
								Rect r = new Rect();
								mViewPager.getWindowVisibleDisplayFrame(r);
								int screenHeight = mViewPager.getRootView()
										.getHeight();
								// r.bottom is the position above soft keypad or
								// device button.
								// if keypad is shown, the r.bottom is smaller
								// than that before.
								int keypadHeight = screenHeight - (r.bottom - r.top);
								if (keypadHeight > 100) {
									getActionBar().setDisplayShowHomeEnabled(
											false);
									getActionBar().setDisplayShowTitleEnabled(
											false);
								} else {
									getActionBar().setDisplayShowHomeEnabled(
											true);
									getActionBar().setDisplayShowTitleEnabled(
											true);
								}
							}
						});

		// One tab per adapter page in page order, so a tab's position equals its page index.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}

		// When offline, physician details are not loaded, so setPhysician never runs and no
		// registration id is sent on this launch.
		if (isNetworkConnected(this)) {
			JsonPhyDetailServiceTask task = new JsonPhyDetailServiceTask(this);
			task.setPhysicianCallback(this);
			// toString is called on the enrollment id, so the current user and its enrollment id
			// must both be non-null here.
			task.execute(CredentialManager.getInstance().get(this), GPRContext
					.getInstance().getCurrentUser(this).getEnrollmentId()
					.toString());
		} else {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setPhysician(Physician phy) {
		DataHolder.setLoggedInUser(phy);
		// The action is compared case-insensitively; an intent with no action never matches.
		if ("INCOMING".equalsIgnoreCase(getIntent().getAction())) {
			// Page 1 is the incoming-referrals fragment in getItem; true animates the scroll.
			mViewPager.setCurrentItem(1, true);
		}
		sendRegistrationIdToBackend();
	}

	private void sendRegistrationIdToBackend() {
		Log.i(TAG, "sendRegistrationIdToBackend");
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		final boolean isRegIdSent = prefs.getBoolean("registration_id_sent",
				false);
		// The registration_id_sent flag in default shared preferences makes this a one-time send.
		// It is set only when the task reports true, so a false result, an error or a cancel
		// leaves it unset, and the next setPhysician call tries again.
		if (!isRegIdSent) {
			String registrationId = CommonUtils.getRegistrationId(this);
			int appVersion = CommonUtils.getAppVersion(this);
			final GcmRegistrationTask registrationTask = new GcmRegistrationTask(
					this);
			registrationTask.setCallback(new GenericCallback<Boolean>() {
				@Override
				public void onComplete(Boolean result) {
					if (result) {
						prefs.edit().putBoolean("registration_id_sent", true)
								.commit();
					}
				}

				@Override
				public void onError(Boolean result, GPRException exception) {
				}

				@Override
				public void onCancel() {
				}
			});
			// The registration id and the app version both go to the task as strings.
			registrationTask.execute(registrationId,
					String.valueOf(appVersion));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Profile image and profile details each open their own activity and consume the event;
		// anything else goes to the superclass.
		if (item.getItemId() == R.id.action_profile_image) {
			openProfileImageActivity();
			return true;
		} else if (item.getItemId() == R.id.action_profile_details) {
			openProfileDetailsActivity();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void openProfileDetailsActivity() {
		Intent profileDetailsIntent = new Intent(this,
				ProfileDetailsActivity.class);
		startActivity(profileDetailsIntent);
	}

	private void openProfileImageActivity() {
		Intent profileIntent = new Intent(this,
				ProfileMainActivity.class);
		startActivity(profileIntent);
	}

	@Override
	public void onTabSelected(android.app.ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());

		// Sets the long title for the page; the tabs themselves keep the short uppercase labels
		// from getPageTitle.
		switch (tab.getPosition()) {
		case 0:
			setTitle(getString(R.string.title_new_referral_long));
			break;
		case 1:
			setTitle(getString(R.string.title_incoming_referral_long));
			break;
		case 2:
			setTitle(getString(R.string.title_outgoing_referral_long));
			break;
		case 3:
			setTitle(getString(R.string.title_more_long));
			break;
		default:
			break;
		}

	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		View v = this.getCurrentFocus();
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onTabUnselected(android.app.ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// Hiding the keyboard when leaving a tab keeps it from staying open over the next page.
		hideKeyboard();
	}

	@Override
	public void onTabReselected(android.app.ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			switch (position) {

			case 0:
				fragment = GPRFragmentManager.getInstance().getFragment(
						"NEW_REFERRAL_FRAGMENT");
				break;
			case 1:
				fragment = GPRFragmentManager.getInstance().getFragment(
						"INCOMING_FRAGMENT");
				break;
			case 2:
				fragment = GPRFragmentManager.getInstance().getFragment(
						"OUTGOING_FRAGMENT");
				break;
			case 3:
				fragment = GPRFragmentManager.getInstance().getFragment(
						"MORE_FRAGMENT");
				break;
			default:
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases handled by getItem, getPageTitle and onTabSelected.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are uppercased with the device's default locale, so case rules follow its
			// language.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_new_referral).toUpperCase(l);
			case 1:
				return getString(R.string.title_incoming_referral).toUpperCase(
						l);
			case 2:
				return getString(R.string.title_outgoing_referral)
						.toUpperCase(l);
			case 3:
				return getString(R.string.title_more).toUpperCase(l);
			}
			return null;
		}
	}
}
