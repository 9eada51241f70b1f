/*
 * Runs the profile wizard: a ViewPager shows the model's current page sequence, and the Prev and
 * Next buttons move through it. Past the last page, the review list replaces the pager. Page
 * fragments find their Page through onGetPage. The model reports edits and changes to the sequence
 * through onPageDataChanged and onPageTreeChanged, which refresh the buttons and the adapter. On
 * confirmation, toProfileData reads every page's Bundle into a map keyed for
 * SaveProfileDetailsService, and SaveProfileDetailsServiceTask sends it. The three filter tasks
 * started in onCreate run alongside all of this.
 */
package com.talnofen.gpr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorel.R;
import com.talnofen.gpr.asynctasks.GetFilterByTypeServiceTask;
import com.talnofen.gpr.asynctasks.SaveProfileDetailsServiceTask;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.FilterType;
import com.talnofen.gpr.service.SaveProfileDetailsService;
import com.talnofen.gpr.wizardpager.ProfileWizardModel;
import com.talnofen.wizardpager.wizard.model.BasicInfoPage;
import com.talnofen.wizardpager.wizard.model.Contact1InfoPage;
import com.talnofen.wizardpager.wizard.model.Contact2InfoPage;
import com.talnofen.wizardpager.wizard.model.EducationInfoPage;
import com.talnofen.wizardpager.wizard.model.HospitalInfoPage;
import com.talnofen.wizardpager.wizard.model.ModelCallbacks;
import com.talnofen.wizardpager.wizard.model.Page;
import com.talnofen.wizardpager.wizard.model.ProfessionalInfoPage;
import com.talnofen.wizardpager.wizard.model.ReviewItem;
import com.talnofen.wizardpager.wizard.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile wizard: the pages of ProfileWizardModel one at a time, then a review of everything
 * entered, and on confirmation the whole profile is saved with SaveProfileDetailsServiceTask.
 */
public class ProfileDetailsActivity extends BaseFragmentActivity implements
		PageFragmentCallbacks, ModelCallbacks {

	// Built before onCreate, because fragments restored by super.onCreate look their pages up.
	private ProfileWizardModel mWizardModel = new ProfileWizardModel(this);
	/**
	 * This is the adapter's only source of pages. It is replaced only in onCreate and
	 * onPageTreeChanged, and the adapter must be notified after each replacement.
	 */
	private List<Page> mCurrentPageSequence;
	private ViewPager mPager;
	private WizardPagerAdapter mPagerAdapter;
	private ListView mReviewList;
	private Button mPrevButton;
	private Button mNextButton;
	/**
	 * While this is true, the review list is shown instead of the pager: Next becomes finish, and
	 * Prev returns to the pages.
	 */
	private boolean mReviewing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CommonUtils.track(this, "ProfileDetailsActivity");

		// The filter maps give the professional and address pages their choices, and the save
		// turns the chosen names into ids through them.
		new GetFilterByTypeServiceTask(FilterType.SPECIALITY, this).execute();
		new GetFilterByTypeServiceTask(FilterType.SUPER_SPECIALITY, this).execute();
		new GetFilterByTypeServiceTask(FilterType.COUNTRY, this).execute();

		// The model calls this screen back from now on; onDestroy unregisters it.
		mWizardModel.registerListener(this);
		mCurrentPageSequence = mWizardModel.getCurrentPageSequence();

		// The sequence must be set before the adapter is attached, because getCount and getItem
		// read it.
		mPagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateBottomBar();
			}
		});
		mReviewList = (ListView) findViewById(android.R.id.list);

		mPrevButton = (Button) findViewById(R.id.prev_button);
		mNextButton = (Button) findViewById(R.id.next_button);
		mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving the review keeps the pager's position, so the last page shows again.
				if (mReviewing) {
					showReview(false);
				} else {
					// Prev is disabled on page 0 by updateBottomBar, so this does not ask for
					// position -1.
					mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				}
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mReviewing) {
					confirmAndSave();
				} else if (mPager.getCurrentItem() == mCurrentPageSequence.size() - 1) {
					showReview(true);
				} else {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
			}
		});
		// The buttons are set up once for the first page; after this, page changes and model
		// events refresh them.
		updateBottomBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the model from calling a destroyed screen.
		mWizardModel.unregisterListener(this);
	}

	@Override
	public Page onGetPage(String key) {
		// The key is what the fragment was created with; the save looks pages up in the same way,
		// by each page's DEFAULT_PAGE_TITLE.
		return mWizardModel.findByKey(key);
	}

	@Override
	public void onPageDataChanged(Page page) {
		updateBottomBar();
	}

	@Override
	public void onPageTreeChanged() {
		// The sequence is replaced before the adapter is notified, so the new count and pages are
		// what the pager sees.
		mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
		mPagerAdapter.notifyDataSetChanged();
		updateBottomBar();
	}

	/**
	 * Next goes on only from a page that is complete (or not required); on the last page it
	 * leads to the review, and on the review it finishes.
	 */
	private void updateBottomBar() {
		int position = mPager.getCurrentItem();
		if (mReviewing) {
			mNextButton.setText(R.string.finish);
			mNextButton.setEnabled(true);
		} else {
			// The current page decides whether Next is enabled, so a required page must report
			// itself complete before the user can go on.
			Page page = mCurrentPageSequence.get(position);
			mNextButton.setText(position == mCurrentPageSequence.size() - 1 ? R.string.review
					: R.string.next);
			mNextButton.setEnabled(page.isCompleted() || !page.isRequired());
		}
		// Prev is always enabled on the review, to go back, and elsewhere only after the first
		// page; for example, position 0 disables it and position 1 enables it.
		mPrevButton.setEnabled(mReviewing || position > 0);
	}

	/**
	 * The review lists every page's review items in page order, in place of the pages.
	 */
	private void showReview(boolean show) {
		mReviewing = show;
		if (show) {
			// A new list is built on each entry to the review, so items from an earlier visit do
			// not pile up.
			ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
			for (Page page : mCurrentPageSequence) {
				// Each page appends its own items to the shared list, which keeps them in page
				// order.
				page.getReviewItems(reviewItems);
			}
			mReviewList.setAdapter(new ArrayAdapter<ReviewItem>(this, R.layout.list_item_review,
					reviewItems) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled row is reused when one is offered; a new one is inflated only
					// otherwise.
					View view = convertView != null ? convertView : getLayoutInflater().inflate(
							R.layout.list_item_review, parent, false);
					ReviewItem item = getItem(position);
					((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
					((TextView) view.findViewById(android.R.id.text2)).setText(item.getDisplayValue());
					return view;
				}
			});
		}
		mPager.setVisibility(show ? View.GONE : View.VISIBLE);
		mReviewList.setVisibility(show ? View.VISIBLE : View.GONE);
		updateBottomBar();
	}

	private void confirmAndSave() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.submit_confirm_message)
				.setPositiveButton(R.string.submit_confirm_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The map is built when the user confirms, so it holds the page
								// data as it is at that moment.
								new SaveProfileDetailsServiceTask(toProfileData(), ProfileDetailsActivity.this)
										.execute();
							}
						})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * The pages' values under the keys of SaveProfileDetailsService. Speciality, super speciality
	 * and country go as the chosen names, which the service turns into ids. That service has no
	 * e-mail field, so the e-mail of the contact page is not sent; the additional e-mail is the
	 * forward address.
	 */
	private Map<String, String> toProfileData() {
		Map<String, String> profile = new HashMap<String, String>();
		// Bundle.getString returns null for a key a page never set, so unanswered fields go into
		// the map as null values.
		Bundle basic = mWizardModel.findByKey(BasicInfoPage.DEFAULT_PAGE_TITLE).getData();
		profile.put(SaveProfileDetailsService.FULL_NAME, basic.getString(BasicInfoPage.NAME_DATA_KEY));
		profile.put(SaveProfileDetailsService.GENDER, basic.getString(BasicInfoPage.GENDER_DATA_KEY));
		profile.put(SaveProfileDetailsService.STATUS_MSG, basic.getString(BasicInfoPage.STATUS_MESSAGE_DATA_KEY));
		profile.put(SaveProfileDetailsService.DESCRIPTION_ABOUT_ME, basic.getString(BasicInfoPage.ABOUT_ME_DATA_KEY));

		Bundle contact1 = mWizardModel.findByKey(Contact1InfoPage.DEFAULT_PAGE_TITLE).getData();
		profile.put(SaveProfileDetailsService.FORWARD_EMAIL, contact1.getString(Contact1InfoPage.ADDITIONAL_EMAIL_DATA_KEY));
		profile.put(SaveProfileDetailsService.CELL_NUM, contact1.getString(Contact1InfoPage.CELL_PHONE_DATA_KEY));
		profile.put(SaveProfileDetailsService.WORK_NUM, contact1.getString(Contact1InfoPage.WORK_PHONE_DATA_KEY));
		profile.put(SaveProfileDetailsService.FAX_NUM, contact1.getString(Contact1InfoPage.FAX_DATA_KEY));

		Bundle contact2 = mWizardModel.findByKey(Contact2InfoPage.DEFAULT_PAGE_TITLE).getData();
		profile.put(SaveProfileDetailsService.STREET_ADDRESS_1, contact2.getString(Contact2InfoPage.ADDRESS1_DATA_KEY));
		profile.put(SaveProfileDetailsService.STREET_ADDRESS_2, contact2.getString(Contact2InfoPage.ADDRESS2_DATA_KEY));
		profile.put(SaveProfileDetailsService.CITY, contact2.getString(Contact2InfoPage.CITY_DATA_KEY));
		profile.put(SaveProfileDetailsService.STATE, contact2.getString(Contact2InfoPage.STATE_DATA_KEY));
		profile.put(SaveProfileDetailsService.POSTAL_CODE, contact2.getString(Contact2InfoPage.ZIP_DATA_KEY));
		profile.put(SaveProfileDetailsService.COUNTRY, contact2.getString(Contact2InfoPage.COUNTRY_DATA_KEY));

		Bundle professional = mWizardModel.findByKey(ProfessionalInfoPage.DEFAULT_PAGE_TITLE).getData();
		profile.put(SaveProfileDetailsService.SPECIALTY, professional.getString(ProfessionalInfoPage.SPECIALTY_DATA_KEY));
		profile.put(SaveProfileDetailsService.SUPER_SPECIALTY, professional.getString(ProfessionalInfoPage.SUPER_SPECIALTY_DATA_KEY));
		profile.put(SaveProfileDetailsService.REG_NUM, professional.getString(ProfessionalInfoPage.MED_REG_NUM_DATA_KEY));
		profile.put(SaveProfileDetailsService.TITLE, professional.getString(ProfessionalInfoPage.TITLE_DATA_KEY));
		profile.put(SaveProfileDetailsService.LIC_NUM, professional.getString(ProfessionalInfoPage.LIC_NUM_DATA_KEY));
		profile.put(SaveProfileDetailsService.LIC_STATE, professional.getString(ProfessionalInfoPage.LIC_STATE_DATA_KEY));

		Bundle hospital = mWizardModel.findByKey(HospitalInfoPage.DEFAULT_PAGE_TITLE).getData();
		profile.put(SaveProfileDetailsService.HOSPITAL_AFFLN, hospital.getString(HospitalInfoPage.HOSP_AFFILIATION_DATA_KEY));
		profile.put(SaveProfileDetailsService.DEPT, hospital.getString(HospitalInfoPage.DEPARTMENT_DATA_KEY));

		Bundle education = mWizardModel.findByKey(EducationInfoPage.DEFAULT_PAGE_TITLE).getData();
		profile.put(SaveProfileDetailsService.DEGREE, education.getString(EducationInfoPage.DEGREE_DATA_KEY));
		profile.put(SaveProfileDetailsService.MED_SCHOOL, education.getString(EducationInfoPage.MEDICAL_SCHOOL_DATA_KEY));
		profile.put(SaveProfileDetailsService.GRAD_YR, education.getString(EducationInfoPage.GRADUATION_YR_DATA_KEY));
		profile.put(SaveProfileDetailsService.RESIDENCY_TRN, education.getString(EducationInfoPage.RESIDENCY_TRAINING_DATA_KEY));
		return profile;
	}

	/**
	 * Makes one fragment per entry of mCurrentPageSequence. The state adapter saves and restores
	 * the state of pages that are no longer shown.
	 */
	private class WizardPagerAdapter extends FragmentStatePagerAdapter {
		public WizardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is created on each request; the page data itself stays in the model's
			// Page.
			return mCurrentPageSequence.get(position).createFragment();
		}

		@Override
		public int getCount() {
			return mCurrentPageSequence.size();
		}
	}
}
