/*
 * Menu entry that, on click, opens the first child string of its markup node through
 * PayWebView2.openOrderSerial.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

public class UrlEntry extends MenuItem {

	private String url;

	public UrlEntry(EntryGroup entryList, MarkupNode node) {
		super(entryList, node);
	}

	/**
	 * With no children, url keeps its previous value, which is null on first use, so nothing
	 * opens.
	 */
	private void loadUrl() {

		List<String> children = entry.getChildren();
		if ((children == null) || (children.size() < 1)) {
			return;
		}

		url = (String) children.get(0);
	}

	@Override
	public void onClick(BasePage widget) {
		loadUrl();

		if (url != null)
			PayWebView2.openOrderSerial(url);
	}
}
