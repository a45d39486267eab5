/*
 * Adds a subtitle and a flag to DataHolder, each guarded so an unbound holder gives null or false.
 */
package com.nd.commplatform.account;

public abstract class FlaggedDataHolder extends DataHolder {
    
    public abstract String getSubtitle();
    
    public abstract boolean isFlagged();
    
    public final String getSubtitleText() {
        return isEmpty() ? null : getSubtitle();
    }
    
    public final boolean isFlaggedValue() {
        return isEmpty() ? false : isFlagged();
    }
}
