package com.nd.commplatform.account;

import com.nd.commplatform.entry.NoticeItem;

/**
 * Holds one NoticeItem. Name comes from the summary and subtitle from the url. Both return null,
 * without throwing, while no entry is set.
 */
public class ProductHolder {
    protected NoticeItem entry;
    
    public void setEntry(NoticeItem entry) {
        this.entry = entry;
    }
    
    public NoticeItem getEntry() {
        return this.entry;
    }
    
    public String getName() {
        String name = null;
        if (!isEmpty()) {
            name = entry.getSummary();
        }
        return name;
    }
    
    public String getSubtitle() {
        String subtitle = null;
        if (!isEmpty()) {
            subtitle = entry.getUrl();
        }
        return subtitle;
    }
    
    protected boolean isEmpty() {
        return entry == null;
    }
}
