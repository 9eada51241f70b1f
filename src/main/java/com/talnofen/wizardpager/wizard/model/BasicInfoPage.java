/*
 * Models the basic-info step. Its values live in the inherited mData under the four key constants.
 * createFragment hands the page key to BasicInfoFragment so the fragment can find this page.
 * getReviewItems turns the stored values into summary rows, and isCompleted looks only at the
 * name.
 */
package com.talnofen.wizardpager.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talnofen.wizardpager.wizard.ui.BasicInfoFragment;

import java.util.ArrayList;

/**
 * Wizard page collecting the user's basic information.
 */
public class BasicInfoPage extends Page {
	public static final String DEFAULT_PAGE_TITLE = "Your info";
    /**
     * Keys for reading values from mData; anything that stores these values must use exactly the
     * same strings.
     */
    public static final String NAME_DATA_KEY = "name";
    public static final String GENDER_DATA_KEY = "gender";
    public static final String STATUS_MESSAGE_DATA_KEY = "status_msg";
    public static final String ABOUT_ME_DATA_KEY = "about_me";

    public BasicInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return BasicInfoFragment.create(getKey());
    }

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		// Rows are added in this order, each tagged with this page's key and -1, and a missing
		// value is passed through as whatever mData returns.
		dest.add(new ReviewItem("Your full name", mData.getString(NAME_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Your gender", mData.getString(GENDER_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Your status", mData.getString(STATUS_MESSAGE_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("About me", mData.getString(ABOUT_ME_DATA_KEY), getKey(), -1));
	}

	@Override
	public boolean isCompleted() {
		// isCompleted comes from android.text.TextUtils, not the app's own TextUtils, and treats
		// null and "" alike; a name of " " still counts as filled.
		return !TextUtils.isEmpty(mData.getString(NAME_DATA_KEY));
	}
}
