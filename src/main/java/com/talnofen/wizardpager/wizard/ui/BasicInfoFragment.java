/*
 * Inflates the basic-info layout and binds its name, status and about-me fields as text, and
 * gender as a choice from a resource array. Every edit goes straight into the page's data.
 */
package com.talnofen.wizardpager.wizard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorel.R;
import com.talnofen.wizardpager.wizard.model.BasicInfoPage;

import java.util.Arrays;

/**
 * Edits the BasicInfoPage: name, gender, status and about me.
 */
public class BasicInfoFragment extends PageFragment {

	public static BasicInfoFragment create(String key) {
		// The key travels in the fragment arguments, so a fragment recreated by the system finds
		// the same page again.
		return withKey(new BasicInfoFragment(), key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflatePage(inflater, container, R.layout.fragment_page_basic_info);
		// Each keystroke stores the text under the key and notifies the model.
		bindText(rootView, R.id.your_name, BasicInfoPage.NAME_DATA_KEY);
		// Entry 0 of gender_array means no gender.
		bindChoice(rootView, R.id.your_gender, BasicInfoPage.GENDER_DATA_KEY,
				Arrays.asList(getResources().getStringArray(R.array.gender_array)));
		bindText(rootView, R.id.your_status_msg, BasicInfoPage.STATUS_MESSAGE_DATA_KEY);
		bindText(rootView, R.id.your_about_me, BasicInfoPage.ABOUT_ME_DATA_KEY);
		return rootView;
	}
}
