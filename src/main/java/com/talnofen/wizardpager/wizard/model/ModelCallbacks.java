package com.talnofen.wizardpager.wizard.model;

/**
 * A callback interface that allows to update a UI after a model has been changed.
 */
public interface ModelCallbacks {
    /**
     * Called with the page whose stored data has changed.
     */
    void onPageDataChanged(Page page);
    /**
     * Called when the set or order of pages changes.
     */
    void onPageTreeChanged();
}
