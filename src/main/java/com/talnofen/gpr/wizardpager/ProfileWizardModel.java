/*
 * Defines the profile wizard as a fixed list of six pages, each marked required. Every page is
 * built with this model as its ModelCallbacks, which the language allows only because
 * AbstractWizardModel implements that interface. Each page type supplies its own fragment, review
 * rows and completion rule, so this class only chooses which pages exist and in what order.
 */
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

public class ProfileWizardModel extends AbstractWizardModel {
	public ProfileWizardModel(Context context) {
		super(context);
	}

	/**
	 * The order of the PageList arguments is the page order, so moving one argument moves that
	 * step. Each element is the value returned by setRequired(true), not the bare constructed
	 * page.
	 */
	@Override
	protected PageList onNewRootPageList() {
		// Pages appear in this order.
		return new PageList(
				new BasicInfoPage(this, BasicInfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
				new Contact1InfoPage(this, Contact1InfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
				new Contact2InfoPage(this, Contact2InfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
				new ProfessionalInfoPage(this, ProfessionalInfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
				new HospitalInfoPage(this, HospitalInfoPage.DEFAULT_PAGE_TITLE).setRequired(true),
				new EducationInfoPage(this, EducationInfoPage.DEFAULT_PAGE_TITLE).setRequired(true)
		);
	}
}
