package com.talnofen.wizardpager.wizard.model;

import java.util.ArrayList;

/**
 * A node in the wizard's page tree.
 */
public interface PageTreeNode {
    Page findByKey(String key);

    /**
     * Appends the pages currently in sequence to dest, in order.
     */
    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
