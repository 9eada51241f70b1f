/*
 * Models the hospital step, with two values in mData. HospitalFragment is created with this page's
 * key. Both values appear in the review, but only the hospital affiliation must be non-empty for
 * the page to count as complete.
 */
package com.talnofen.wizardpager.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talnofen.wizardpager.wizard.ui.HospitalFragment;

import java.util.ArrayList;

/**
 * Wizard page collecting hospital affiliation details.
 */
public class HospitalInfoPage extends Page {
	public static final String DEFAULT_PAGE_TITLE = "Hospital";
	/**
	 * Keys used to read the two values back from mData.
	 */
	public static final String HOSP_AFFILIATION_DATA_KEY = "hosp_affiliation";
    public static final String DEPARTMENT_DATA_KEY = "department";

    public HospitalInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return HospitalFragment.create(getKey());
    }

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		dest.add(new ReviewItem("Hospital affiliation", mData.getString(HOSP_AFFILIATION_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Department", mData.getString(DEPARTMENT_DATA_KEY), getKey(), -1));
	}

	@Override
	public boolean isCompleted() {
		// Department is ignored here, so an affiliation alone completes the page, while a
		// department alone leaves it incomplete.
		return !TextUtils.isEmpty(mData.getString(HOSP_AFFILIATION_DATA_KEY));
	}
}
