package com.nd.commplatform.account;


/**
 * Holds one DisplayInfo. Name comes from the summary and subtitle from the url. Both return null,
 * without throwing, while no entry is set.
 */
public class ProductHolder {
    protected DisplayInfo entry;
    
    public void setEntry(DisplayInfo entry) {
        this.entry = entry;
    }
    
    public DisplayInfo getEntry() {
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
