/*
 * Inflates the first contact layout and binds five text fields to their keys in the page data,
 * each edit being stored and reported as it happens.
 */
package com.talnofen.wizardpager.wizard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorel.R;
import com.talnofen.wizardpager.wizard.model.Contact1InfoPage;

/**
 * Edits the Contact1InfoPage: e-mail addresses and phone numbers.
 */
public class ContactInfo1Fragment extends PageFragment {

	public static ContactInfo1Fragment create(String key) {
		// The key is kept in the arguments, so the page is found again after the fragment is
		// recreated.
		return withKey(new ContactInfo1Fragment(), key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflatePage(inflater, container, R.layout.fragment_page_contact_1_info);
		// Each field shows its stored value, then writes every change back and notifies the model.
		bindText(rootView, R.id.your_email, Contact1InfoPage.EMAIL_DATA_KEY);
		bindText(rootView, R.id.your_additional_email, Contact1InfoPage.ADDITIONAL_EMAIL_DATA_KEY);
		bindText(rootView, R.id.your_cell_phone, Contact1InfoPage.CELL_PHONE_DATA_KEY);
		bindText(rootView, R.id.your_work_phone, Contact1InfoPage.WORK_PHONE_DATA_KEY);
		bindText(rootView, R.id.your_fax, Contact1InfoPage.FAX_DATA_KEY);
		return rootView;
	}
}
