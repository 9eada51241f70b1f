/*
 * Models the postal-address step, with six values kept in mData under the key constants.
 * ContactInfo2Fragment is given this page's key. getReviewItems lists all six values, but only
 * city, state and country decide completion, so both address lines and the zip code may stay
 * empty.
 */
package com.talnofen.wizardpager.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talnofen.wizardpager.wizard.ui.ContactInfo2Fragment;

import java.util.ArrayList;

/**
 * Wizard page collecting the postal address.
 */
public class Contact2InfoPage extends Page {
	public static final String DEFAULT_PAGE_TITLE = "Contact continued...";
	/**
	 * Keys for the address values in mData; getReviewItems and isCompleted both depend on these
	 * exact strings.
	 */
	public static final String ADDRESS1_DATA_KEY = "address1";
	public static final String ADDRESS2_DATA_KEY = "address2";
	public static final String CITY_DATA_KEY = "city";
	public static final String STATE_DATA_KEY = "state";
	public static final String ZIP_DATA_KEY = "zip";
	public static final String COUNTRY_DATA_KEY = "country";

	public Contact2InfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return ContactInfo2Fragment.create(getKey());
    }

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		// Adds six rows in this order, each with this page's key and -1.
		dest.add(new ReviewItem("Address 1", mData.getString(ADDRESS1_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Address 2", mData.getString(ADDRESS2_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("City", mData.getString(CITY_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("State", mData.getString(STATE_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Zip/Postal Code", mData.getString(ZIP_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Country", mData.getString(COUNTRY_DATA_KEY), getKey(), -1));
	}

	@Override
	public boolean isCompleted() {
		// If city is "Pune", state is "MH" and country is empty, the last test is true and the
		// page is incomplete; address1, address2 and zip are never checked.
		return !(TextUtils.isEmpty(mData.getString(CITY_DATA_KEY)) ||
				TextUtils.isEmpty(mData.getString(STATE_DATA_KEY)) ||
				TextUtils.isEmpty(mData.getString(COUNTRY_DATA_KEY)));
	}
}
