/*
 * Models the contact step for e-mail, phone and fax values stored in mData under the five key
 * constants. ContactInfo1Fragment is created with this page's key. The page lists all five values
 * for review but needs only the primary e-mail and the cell phone to count as complete.
 */
package com.talnofen.wizardpager.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.talnofen.wizardpager.wizard.ui.ContactInfo1Fragment;

import java.util.ArrayList;

/**
 * Wizard page collecting e-mail and phone contact details.
 */
public class Contact1InfoPage extends Page {
	public static final String DEFAULT_PAGE_TITLE = "Contact Info";
	/**
	 * Keys for the values in mData; a value stored under any other spelling is invisible to this
	 * page.
	 */
	public static final String EMAIL_DATA_KEY = "email";
	public static final String ADDITIONAL_EMAIL_DATA_KEY = "additional_email";
	public static final String CELL_PHONE_DATA_KEY = "cell_phone";
	public static final String WORK_PHONE_DATA_KEY = "work_phone";
	public static final String FAX_DATA_KEY = "fax";

	public Contact1InfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return ContactInfo1Fragment.create(getKey());
    }

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		// Builds five review rows in this fixed order, each carrying this page's key and -1.
		dest.add(new ReviewItem("Your e-mail", mData.getString(EMAIL_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Additional e-mail", mData.getString(ADDITIONAL_EMAIL_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Mobile/Cell phone", mData.getString(CELL_PHONE_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Work phone", mData.getString(WORK_PHONE_DATA_KEY), getKey(), -1));
		dest.add(new ReviewItem("Fax", mData.getString(FAX_DATA_KEY), getKey(), -1));
	}

	@Override
	public boolean isCompleted() {
		// Completion requires both fields. With e-mail "a@b" and cell phone "" the OR is true, so
		// the method returns false; an unset key fails the same way.
		return !(TextUtils.isEmpty(mData.getString(EMAIL_DATA_KEY)) ||
				 TextUtils.isEmpty(mData.getString(CELL_PHONE_DATA_KEY)));
	}
}
