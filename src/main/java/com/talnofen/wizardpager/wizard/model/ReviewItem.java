package com.talnofen.wizardpager.wizard.model;

/**
 * One row of the review step: a label and the value entered for it on the page with pageKey.
 */
public class ReviewItem {
	private int mWeight;
	private String mTitle;
	private String mDisplayValue;
	private String mPageKey;

	public ReviewItem(String title, String displayValue, String pageKey, int weight) {
		mTitle = title;
		mDisplayValue = displayValue;
		mPageKey = pageKey;
		mWeight = weight;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDisplayValue() {
		return mDisplayValue;
	}
}
