/*
 * Base for menu items that send a request keyed on their markup node. Subclasses call buildKey
 * before use and set the loading flag around the request so a second click waits for the reply.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.MarkupNode;

import java.util.List;

public abstract class EntryBase extends MenuItem {
   
	protected String cacheKey;
	protected boolean loading = false;
	
	public EntryBase(EntryGroup entryList, MarkupNode node) {
		super(entryList, node);
	}

	protected void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Built only once per instance: the node type followed by each child with a '|' before it. For
	 * example, type 102 with children "a" and "b" gives "102|a|b".
	 */
	protected void buildKey() {
		if (cacheKey == null) {
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(String.valueOf(entry.getType()));

			for (String child : (List<String>) entry.getChildren()) {
				keyBuilder.append("|");
				keyBuilder.append(child);
			}
			cacheKey = keyBuilder.toString();
		}
	}

	protected boolean isLoading() {
	   
		return loading;
	}
}
