/*
 * Callback for choice mode: it receives the checked rows as position and data pairs and marks row
 * views as checked.
 */
package com.nd.commplatform.account;

import android.view.View;

public interface SelectionListener {
    
    public static final class SelectedItem {
        public int position;
        
        public Object data;
    }
    
    public void onSelectionChanged(SelectedItem[] items);
    
    public void setItemChecked(View child, boolean checked);
    
}
