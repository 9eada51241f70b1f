/*
 * Models the professional step, with six values kept in mData under the key constants.
 * ProfessionalFragment is created with this page's key. getReviewItems shows all six values in a
 * fixed order. isCompleted requires five of them, leaving only the title optional.
 */
package com.talnofen.wizardpager.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talnofen.wizardpager.wizard.ui.ProfessionalFragment;

import java.util.ArrayList;

/**
 * Wizard page collecting professional and licensure details.
 */
public class ProfessionalInfoPage extends Page {
	public static final String DEFAULT_PAGE_TITLE = "Professional";
	/**
	 * Keys for the professional values in mData. TITLE_DATA_KEY names a stored value and is a
	 * different thing from the page title passed to the constructor.
	 */
	public static final String SPECIALTY_DATA_KEY = "specialty";
	public static final String SUPER_SPECIALTY_DATA_KEY = "super_specialty";
	public static final String MED_REG_NUM_DATA_KEY = "med_reg_num";
	public static final String TITLE_DATA_KEY = "title";
	public static final String LIC_NUM_DATA_KEY = "lic_num";
	public static final String LIC_STATE_DATA_KEY = "lic_state";

	public ProfessionalInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return ProfessionalFragment.create(getKey());
    }

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		// Adds six rows in this order, each carrying this page's key and -1, whether or not a
		// value is present.
		dest.add(new ReviewItem("Specialty", mData.getString(SPECIALTY_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Super Specialty", mData.getString(SUPER_SPECIALTY_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Medical Registration #", mData.getString(MED_REG_NUM_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Title", mData.getString(TITLE_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Licensure #", mData.getString(LIC_NUM_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Licensure State", mData.getString(LIC_STATE_DATA_KEY), getKey(), -1));
	}

	@Override
	public boolean isCompleted() {
		// The page is complete only when specialty, super specialty, registration number, licence
		// number and licence state are all non-empty. If everything but the licence state is
		// filled, the final test is true and the method returns false; an empty title never
		// matters.
		return !(TextUtils.isEmpty(mData.getString(SPECIALTY_DATA_KEY)) ||
				TextUtils.isEmpty(mData.getString(SUPER_SPECIALTY_DATA_KEY)) ||
				TextUtils.isEmpty(mData.getString(MED_REG_NUM_DATA_KEY)) ||
				TextUtils.isEmpty(mData.getString(LIC_NUM_DATA_KEY)) ||
				TextUtils.isEmpty(mData.getString(LIC_STATE_DATA_KEY)));
	}
}
