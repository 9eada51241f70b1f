/*
 * Inflates the hospital layout and binds its two text fields to the page's keys.
 */
package com.talnofen.wizardpager.wizard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorel.R;
import com.talnofen.wizardpager.wizard.model.HospitalInfoPage;

/**
 * Edits the HospitalInfoPage: hospital affiliation and department.
 */
public class HospitalFragment extends PageFragment {

	public static HospitalFragment create(String key) {
		// Stores the key in the arguments, so a recreated fragment finds its page again.
		return withKey(new HospitalFragment(), key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflatePage(inflater, container, R.layout.fragment_page_hospital_info);
		// Every edit is stored under the key and reported to the model.
		bindText(rootView, R.id.your_hospital_affiliation, HospitalInfoPage.HOSP_AFFILIATION_DATA_KEY);
		bindText(rootView, R.id.your_department, HospitalInfoPage.DEPARTMENT_DATA_KEY);
		return rootView;
	}
}
