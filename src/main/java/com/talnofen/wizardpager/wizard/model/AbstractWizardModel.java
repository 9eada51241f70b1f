/*
 * Builds the page tree once and serves it as a flat page sequence or by key lookup. The pages are
 * handed the model as their ModelCallbacks, so each change they report comes here and is fanned
 * out to the registered listeners in registration order.
 */
package com.talnofen.wizardpager.wizard.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a wizard's pages. The pages report their changes here, and the model passes them on to
 * every registered listener.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
	/**
	 * Duplicates are allowed: a listener registered twice is called twice, and unregister removes
	 * one occurrence.
	 */
	private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
	private PageList mRootPageList;

	/** The context is not kept: the pages need none. */
	public AbstractWizardModel(Context context) {
		// Runs during the base constructor, before any subclass field initializers, so
		// onNewRootPageList must not depend on subclass fields.
		mRootPageList = onNewRootPageList();
	}

	/**
	 * Builds the wizard's pages. Called once, from the constructor.
	 */
	protected abstract PageList onNewRootPageList();

	@Override
	public void onPageDataChanged(Page page) {
		// The size is read on every pass, so a listener added during a callback is called in the
		// same round.
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onPageDataChanged(page);
		}
	}

	@Override
	public void onPageTreeChanged() {
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.get(i).onPageTreeChanged();
		}
	}

	public Page findByKey(String key) {
		// Null when no page has that key.
		return mRootPageList.findByKey(key);
	}

	public void registerListener(ModelCallbacks listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(ModelCallbacks listener) {
		mListeners.remove(listener);
	}

	/**
	 * The pages to show, in order.
	 */
	public List<Page> getCurrentPageSequence() {
		// A new list on each call, so callers can change it without touching the model.
		ArrayList<Page> flattened = new ArrayList<Page>();
		mRootPageList.flattenCurrentPageSequence(flattened);
		return flattened;
	}
}
