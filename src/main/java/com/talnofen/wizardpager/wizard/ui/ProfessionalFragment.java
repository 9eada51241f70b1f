/*
 * Builds the wizard page for professional details. create returns a new fragment tagged with its
 * page key, and onCreateView inflates the layout and binds each view to one entry of the page's
 * data, named by a ProfessionalInfoPage key. Speciality and super speciality are choice lists,
 * each given a hint label. Registration number, title, licensure number and licensure state are
 * free text.
 */
package com.talnofen.wizardpager.wizard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorel.R;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.wizardpager.wizard.model.ProfessionalInfoPage;

/**
 * Edits the ProfessionalInfoPage: speciality and super speciality from lists, registration, title and licensure.
 */
public class ProfessionalFragment extends PageFragment {

	public static ProfessionalFragment create(String key) {
		return withKey(new ProfessionalFragment(), key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflatePage(inflater, container, R.layout.fragment_page_professional_info);
		// Both lists are the names of DataHolder's filter maps, which the save turns into ids.
		bindChoice(rootView, R.id.your_speicality, ProfessionalInfoPage.SPECIALTY_DATA_KEY,
				withHint(R.string.label_your_speciality, DataHolder.getSpecialityFilterMap().keySet()));
		bindChoice(rootView, R.id.your_super_speciality, ProfessionalInfoPage.SUPER_SPECIALTY_DATA_KEY,
				withHint(R.string.label_your_super_speciality, DataHolder.getSuperSpecialityFilterMap().keySet()));
		bindText(rootView, R.id.your_medical_registration_num, ProfessionalInfoPage.MED_REG_NUM_DATA_KEY);
		bindText(rootView, R.id.your_title, ProfessionalInfoPage.TITLE_DATA_KEY);
		bindText(rootView, R.id.your_licensure_num, ProfessionalInfoPage.LIC_NUM_DATA_KEY);
		bindText(rootView, R.id.your_licensure_state, ProfessionalInfoPage.LIC_STATE_DATA_KEY);
		// The root returned is the one every bind call was given, so all six bound views belong to
		// this inflated layout.
		return rootView;
	}
}
