/*
 * Holds a review row's title and display value and drops the other two constructor arguments.
 */
package com.talnofen.wizardpager.wizard.model;

/**
 * One row of the review step: a label and the value entered for it. The review lists the rows in
 * page order, so the page key and weight the pages pass are not kept.
 */
public class ReviewItem {
	private String mTitle;
	private String mDisplayValue;

	public ReviewItem(String title, String displayValue, String pageKey, int weight) {
		mTitle = title;
		mDisplayValue = displayValue;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDisplayValue() {
		return mDisplayValue;
	}
}
