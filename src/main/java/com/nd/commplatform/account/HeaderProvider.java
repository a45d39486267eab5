/*
 * Creates a list header view once, then refreshes it with a count and data.
 */
package com.nd.commplatform.account;

import android.view.LayoutInflater;
import android.view.View;

public interface HeaderProvider {
    View createHeaderView(LayoutInflater inflater);
    
    void onHeaderBound(View header, int count, Object data);
}
