/*
 * Base class for wizard steps: it holds a title that doubles as the key, a Bundle of values, and a
 * required flag. It also holds the callbacks object it reports changes to. As a PageTreeNode it
 * matches only its own key and flattens to itself; subclasses supply the editing fragment and the
 * review rows.
 */
package com.talnofen.wizardpager.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * One step of the wizard. Its values live in mData, under the page's *_DATA_KEY names, and every
 * change is reported to the model through notifyDataChanged.
 */
public abstract class Page implements PageTreeNode {
	protected ModelCallbacks mCallbacks;
	/**
	 * Handed out by getData itself, so fragments edit these values in place.
	 */
	protected Bundle mData = new Bundle();
	protected String mTitle;
	/**
	 * False unless setRequired is called; it returns the page, so it can be chained when pages are
	 * built.
	 */
	protected boolean mRequired = false;

	protected Page(ModelCallbacks callbacks, String title) {
		mCallbacks = callbacks;
		mTitle = title;
	}

	public Bundle getData() {
		return mData;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isRequired() {
		return mRequired;
	}

	public Page setRequired(boolean required) {
		mRequired = required;
		return this;
	}

	/**
	 * The key is the title: the pages have no parent, and no two share a title.
	 */
	public String getKey() {
		return mTitle;
	}

	public abstract Fragment createFragment();

	public abstract void getReviewItems(ArrayList<ReviewItem> dest);

	public boolean isCompleted() {
		// Always true here, so a subclass that needs input has to override this.
		return true;
	}

	public void notifyDataChanged() {
		// Needs the callbacks given to the constructor; with null this throws
		// NullPointerException.
		mCallbacks.onPageDataChanged(this);
	}

	@Override
	public Page findByKey(String key) {
		// Returns this page on a match and null otherwise, which lets PageList try the next child.
		return getKey().equals(key) ? this : null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		dest.add(this);
	}
}
