/*
 * Models the education step, keeping four values in mData under the key constants.
 * EducationFragment is created with this page's key. All four values are shown for review, but the
 * page is complete once both degree and medical school are non-empty, so graduation year and
 * residency stay optional.
 */
package com.talnofen.wizardpager.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talnofen.wizardpager.wizard.ui.EducationFragment;

import java.util.ArrayList;

/**
 * Wizard page collecting education details.
 */
public class EducationInfoPage extends Page {
	public static final String DEFAULT_PAGE_TITLE = "Education";
	/**
	 * Keys for the education values in mData. The graduation year is read with getString, so it is
	 * handled as text here, not as a number.
	 */
	public static final String DEGREE_DATA_KEY = "degree";
	public static final String MEDICAL_SCHOOL_DATA_KEY = "med_school";
	public static final String GRADUATION_YR_DATA_KEY = "grad_year";
	public static final String RESIDENCY_TRAINING_DATA_KEY = "residency";

	public EducationInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return EducationFragment.create(getKey());
    }

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		// Adds four rows in this fixed order, each tagged with this page's key and -1.
		dest.add(new ReviewItem("Degree", mData.getString(DEGREE_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Medical School", mData.getString(MEDICAL_SCHOOL_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Graduation Year", mData.getString(GRADUATION_YR_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Residency", mData.getString(RESIDENCY_TRAINING_DATA_KEY), getKey(), -1));
	}

	@Override
	public boolean isCompleted() {
		// A degree of "MBBS" with no medical school yields false; graduation year and residency
		// have no effect.
		return !(TextUtils.isEmpty(mData.getString(DEGREE_DATA_KEY)) ||
				TextUtils.isEmpty(mData.getString(MEDICAL_SCHOOL_DATA_KEY)));
	}
}
