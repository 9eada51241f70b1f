/*
 * An ordered list of pages that acts as a single PageTreeNode by passing lookups and flattening to
 * each child in list order.
 */
package com.talnofen.wizardpager.wizard.model;

import java.util.ArrayList;

/**
 * The pages of a wizard, in order.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

	public PageList(Page... pages) {
		for (Page page : pages) {
			add(page);
		}
	}

	@Override
	public Page findByKey(String key) {
		// The first page that matches wins, and null means no child matched.
		for (Page childPage : this) {
			Page found = childPage.findByKey(key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		for (Page childPage : this) {
			childPage.flattenCurrentPageSequence(dest);
		}
	}
}
