/*
 * Inflates the education layout and binds four text fields to their keys in the page data, storing
 * each edit as it is typed.
 */
package com.talnofen.wizardpager.wizard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorel.R;
import com.talnofen.wizardpager.wizard.model.EducationInfoPage;

/**
 * Edits the EducationInfoPage: degree, medical school, graduation year and residency.
 */
public class EducationFragment extends PageFragment {

	public static EducationFragment create(String key) {
		// Stores the key in the arguments, so the page can be looked up again if the system
		// recreates the fragment.
		return withKey(new EducationFragment(), key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflatePage(inflater, container, R.layout.fragment_page_education_info);
		// Each field starts from its stored value and writes every change back, notifying the
		// model.
		bindText(rootView, R.id.your_degree, EducationInfoPage.DEGREE_DATA_KEY);
		bindText(rootView, R.id.your_med_school, EducationInfoPage.MEDICAL_SCHOOL_DATA_KEY);
		bindText(rootView, R.id.your_graduation_year, EducationInfoPage.GRADUATION_YR_DATA_KEY);
		bindText(rootView, R.id.your_residency_training, EducationInfoPage.RESIDENCY_TRAINING_DATA_KEY);
		return rootView;
	}
}
