/*
 * Menu entry that, on click, reads the first child string of its markup node and passes it to
 * FriendNavigator.handleUinClick. Its label is the inherited label placed into the
 * actionLabelFormat string.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.account.Res.StringRes;
import com.nd.commplatform.entry.MarkupNode;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

public class ActionEntry extends MenuItem {

	private String actionUrl;

	public ActionEntry(EntryGroup entryList, MarkupNode node) {
		super(entryList, node);
	}

	/**
	 * When the node has no children, actionUrl keeps its previous value, which is null on first
	 * use, and the click then does nothing.
	 */
	private void loadAction() {
		List<String> children = entry.getChildren();
		if ((children == null) || (children.size() < 1)) {
			return;
		}

		actionUrl = (String) children.get(0);
	}

	@Override
	public String getLabel() {
		String label = super.getLabel();

		return page.getContext().getString(StringRes.actionLabelFormat,
				label);
	}

	@Override
	public void onClick(BasePage widget) {
		loadAction();
		if (actionUrl != null) {
			FriendNavigator.handleUinClick(actionUrl);
		}
	}
}
