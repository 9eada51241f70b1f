/*
 * Inflates the address layout, binds five text fields, and fills the country spinner from the
 * country filter map. Edits write into the page data as they happen.
 */
package com.talnofen.wizardpager.wizard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorel.R;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.wizardpager.wizard.model.Contact2InfoPage;

/**
 * Edits the Contact2InfoPage: the postal address, with the country chosen from a list.
 */
public class ContactInfo2Fragment extends PageFragment {

	public static ContactInfo2Fragment create(String key) {
		// The key goes into the fragment arguments, so the page is found again after recreation.
		return withKey(new ContactInfo2Fragment(), key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflatePage(inflater, container, R.layout.fragment_page_contact_2_info);
		// Each text field shows the stored value and writes every edit back under its key.
		bindText(rootView, R.id.your_address_1, Contact2InfoPage.ADDRESS1_DATA_KEY);
		bindText(rootView, R.id.your_address_2, Contact2InfoPage.ADDRESS2_DATA_KEY);
		bindText(rootView, R.id.your_city, Contact2InfoPage.CITY_DATA_KEY);
		bindText(rootView, R.id.your_state, Contact2InfoPage.STATE_DATA_KEY);
		bindText(rootView, R.id.your_zip, Contact2InfoPage.ZIP_DATA_KEY);
		// The countries are the names of the country filter map, which the save turns into ids.
		bindChoice(rootView, R.id.your_country, Contact2InfoPage.COUNTRY_DATA_KEY,
				withHint(R.string.hint_your_country, DataHolder.getCountryFilterMap().keySet()));
		return rootView;
	}
}
