/*
 * Menu item whose target is read once, at construction, from the node's first child; its label is
 * the node text placed into a format string.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

/**
 * A menu item that hands its first child value to ProfileLauncher when clicked.
 */
public class LinkMenuItem extends MenuItem {

    private String url;

    public LinkMenuItem(EntryGroup entryPage, MarkupNode node) {
        super(entryPage, node);
        loadUrl();
    }

    /**
     * url stays null when the child list is null or empty, and a click then does nothing.
     */
    private void loadUrl() {
        List children = entry.getChildren();

        if (children != null && children.size() >= 1) {
            url = (String) children.get(0);
        }
    }

    @Override
    public String getLabel() {
        String label = super.getLabel();
        Context ctx = page.getContext();
        // The base label fills the format's single argument.
        return ctx.getString(ResourceIds.StringIds.linkLabelFormat, new Object[]{label});
    }

    @Override
    public void onClick(BasePage pageView) {
        if (url != null) {
            ProfileLauncher.launch(url);
        }
    }
}
