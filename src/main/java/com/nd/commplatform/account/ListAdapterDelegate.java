/*
 * Supplies the row, footer, progress and blank views, plus the data callbacks, that a paged list
 * controller needs. loadPage(page) starts the fetch of one zero-based page.
 */
package com.nd.commplatform.account;

import android.view.LayoutInflater;
import android.view.View;

public interface ListAdapterDelegate {
    ListHolder createHolder(View view);
    View createFooterView(LayoutInflater inflater);
    void updateFooter(View itemView, int count, int total, boolean progress);
    View createProgressView(LayoutInflater inflater);
    void clearHolder(ListHolder holder);
    void bindItem(ListHolder target, Object data);
    View createBlankView(LayoutInflater inflater);
    void showEmptyText(View viewGroup, int result);
    void onItemClick(Object item, ListHolder holder);
    void loadPage(int pageNumber);
    void styleBlankView(View parent);
}
