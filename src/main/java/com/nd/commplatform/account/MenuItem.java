/*
 * Abstract base for clickable entries: it keeps the owning EntryGroup and MarkupNode, takes label
 * and type straight from the node, and leaves onClick to subclasses.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.widget.BasePage;

public abstract class MenuItem {

    protected EntryGroup page;
    protected MarkupNode entry;

    public MenuItem(EntryGroup entryPage, MarkupNode node) {
        page = entryPage;
        entry = node;
    }

    public String getLabel() {
        String label = entry.getText();
        return label;
    }

    public abstract void onClick(BasePage pageView);

    public int getType() {
        return entry.getType();
    }
}
