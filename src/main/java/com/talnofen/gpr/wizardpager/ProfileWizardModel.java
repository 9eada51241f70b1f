package com.talnofen.gpr.wizardpager;

import android.content.Context;

import com.talnofen.wizardpager.wizard.model.AbstractWizardModel;
import com.talnofen.wizardpager.wizard.model.BasicInfoPage;
import com.talnofen.wizardpager.wizard.model.Contact1InfoPage;
import com.talnofen.wizardpager.wizard.model.Contact2InfoPage;
import com.talnofen.wizardpager.wizard.model.EducationInfoPage;
import com.talnofen.wizardpager.wizard.model.HospitalInfoPage;
import com.talnofen.wizardpager.wizard.model.PageList;
import com.talnofen.wizardpager.wizard.model.ProfessionalInfoPage;

/**
 * Wizard model for the profile. It has six pages, and every one is marked required.
 */
public class ProfileWizardModel extends AbstractWizardModel {
	public ProfileWizardModel(Context context) {
		super(context);
	}

	@Override
	protected PageList onNewRootPageList() {
		// Pages appear in this order. Each title repeats the page's DEFAULT_PAGE_TITLE constant.
		return new PageList(
				new BasicInfoPage(this, "Your info").setRequired(true),
				new Contact1InfoPage(this, "Contact Info").setRequired(true),
				new Contact2InfoPage(this, "Contact continued...").setRequired(true),
				new ProfessionalInfoPage(this, "Professional").setRequired(true),
				new HospitalInfoPage(this, "Hospital").setRequired(true),
				new EducationInfoPage(this, "Education").setRequired(true)
		);
	}
}
