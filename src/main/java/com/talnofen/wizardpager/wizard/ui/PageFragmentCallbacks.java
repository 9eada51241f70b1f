package com.talnofen.wizardpager.wizard.ui;

import com.talnofen.wizardpager.wizard.model.Page;

/**
 * A callback interface that lets page fragments look up their {@link Page} by key.
 */
public interface PageFragmentCallbacks {
    /**
     * Looks up the Page that matches the given page key.
     */
    Page onGetPage(String key);
}
