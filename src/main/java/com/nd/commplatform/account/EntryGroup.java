/*
 * Wraps one ContentItem and turns the nodes of its markup into clickable menu items. The
 * constructor and saveItem both run rebuildEntries, which walks the markup nodes, creates a
 * MenuItem for each renderable node of a known type, and joins the node texts into a cache key.
 * Each menu item is given this group and uses it to reach the context, the raw nodes and saveItem.
 * The other accessors read or write fields of the wrapped item and its info.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.entry.ContentItem;
import com.nd.commplatform.entry.MarkupNode;

import java.util.ArrayList;
import java.util.List;

public class EntryGroup {
   
    private Context context;
    private ContentItem source;
    /**
     * Stays null until the first node that yields a menu item, so getEntries can return null.
     * hasEntries handles both the null and the empty case.
     */
    private List entries;
    /**
     * Also acts as a built flag: while it is non-null, rebuildEntries keeps the existing key and
     * skips the node walk.
     */
    private String cacheKey;

    public EntryGroup(ContentItem content, Context context) {
        
        this.source = content;
        this.context = context;
        
        rebuildEntries();
    }
    
    /**
     * Returns null for non-renderable nodes and for types without a case. It also returns null for
     * type 101 when the node has no children or its first child is neither 1 nor 2.
     */
    private static MenuItem createEntry(EntryGroup guide, MarkupNode node) {
    	
        MenuItem entry = null;
        
        if (node.isRenderable()) {
            switch (node.getType()) {
            case 1:
                entry = new ActionEntry(guide, node);
                break;
            case 2:
                entry = new LinkMenuItem(guide, node);
                break;
            case 4:
                entry = new UrlEntry(guide, node);
                break;
            case 101:
                List children = node.getChildren();
                if (children.size() <= 0) {
                	break;
                }
            	// The first child must parse as an integer, or Integer.parseInt throws
            	// NumberFormatException.
            	int payType = Integer.parseInt((String)children.get(0));
            	if (payType == 1) {
                    entry = new PayAction(guide, node);
            	} 
            	else if (payType == 2) {
                    entry = new RedeemAction(guide, node);
            	}
            	break;
            case 102:
                entry = new SubmitPage(guide, node);
                break;
            case 103:
                entry = new ExchangeAction(guide, node);
                break;
            }
        }

        return entry;
    }

    public String getId() {
    	
        return source.getInfo().getTitle();
    }

    public void setKey(String key) {
    	
        source.getInfo().setDescription(key);
    }

    public Context getContext() {
    	
        return context;
    }

    public void saveItem(String value) {
        
        // Clearing the key first is what lets rebuildEntries walk the new markup. Without it, the
        // rebuild would empty the list and never refill it.
        cacheKey = null;

        source.getMarkup().setText(value);

        rebuildEntries();
    }

    public boolean isVisible() {
    	
        return source.isEnabled();
    }

    public String getTitle() {
    	
        return source.getSummary();
    }

    public void markDirty() {
    	
        source.setEnabled(true);
    }

    public String getCountText() {
    	
        return String.valueOf(source.getInfo()
                .getType());
    }

    public String getName() {
    	
        return source.getInfo().getDescription();
    }

    public void rebuildEntries() {
    	
        // The list is emptied before the key check, so the same list object is reused and refilled
        // on each rebuild.
        if (entries != null) {
        	
            entries.clear();
        }

        if (cacheKey == null) {
        	
            List noteList = source.getMarkup().getNodes();
            StringBuilder keyBuilder = new StringBuilder();
            
            for (int i = 0, cnt = noteList.size(); i < cnt; i++) {
            	
                MarkupNode node = (MarkupNode) noteList
                        .get(i);
                
                keyBuilder.append(node.getText());

                MenuItem entry = createEntry(this, node);
                if (entry != null) {
                    if (entries == null) {
                    	
                        entries = new ArrayList();
                    }
                    entries.add(entry);
                }
            }

            // Texts are joined with no separator; for example, nodes with texts "A" and "B" give
            // "AB". If there is no text at all, the fallback below still leaves cacheKey non-null
            // after a rebuild.
            if (keyBuilder.length() > 0) {
                cacheKey = keyBuilder.toString();
            }

            if (cacheKey == null) {
                cacheKey = "";
            }
        }
    }

    public String getCacheKey() {
    	
        return cacheKey;
    }

    public List getEntries() {
    	
        return entries;
    }

    /**
     * Returns every markup node, including those that produced no menu item.
     */
    public List getRawEntries() {
    	
        return source.getMarkup().getNodes();
    }

    public boolean hasEntries() {
    	
        return (entries != null) && (entries.size() > 0);
    }
}
