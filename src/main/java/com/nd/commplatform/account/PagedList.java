/*
 * Keeps a cache of server responses keyed by zero-based page number, tracking each page's state, a
 * count of valid pages and the server's total item count. updateItem takes each response and lets
 * the subclass extract the page index, total and emptiness. It resets the cache when the total
 * changes, stores the page as VALID and notifies the PageListener. Item positions map to pages by
 * dividing by pageSize, and getLoadedItemCount estimates loaded items as valid pages times
 * pageSize, capped at the total. requestPage marks a page PENDING before its load so the adapter
 * does not request it again.
 */
package com.nd.commplatform.account;

import android.util.SparseArray;
import android.widget.ListView;

public abstract class PagedList {
    /**
     * Marks an unknown total; updateItem also returns it for a rejected response.
     */
    public static final int NULLTOTALCOUNT = -1;
    public static class PageEntry {
        public PageState state = PageState.INVALID;
        public Object data;
    }
    
    /**
     * INVALID_PENDING drops a page's data but keeps its entry, so the adapter re-requests that
     * page the next time it is drawn.
     */
    enum PageState {        
        INVALID,        
        PENDING,        
        VALID,        
        INVALID_PENDING,        
        INVALID_OPTIMIZE        
    }
    
    public interface PageListener {
        void onPageStateChanged(int loadedCount, boolean fullRefresh);
        void onPageLoaded(int pageNumber);
        
    }
    
    /**
     * Maps page number to PageEntry. It is sparse because pages can arrive out of order.
     */
    private SparseArray pages = new SparseArray();
    private int pageSize = 10;
    private int totalCount = NULLTOTALCOUNT;
    /**
     * Number of pages in the VALID state, kept in step with transitions into and out of VALID by
     * recordPage and updatePageState.
     */
    private int loadedCount = 0;
    private PageListener listener;
    
    public PagedList(){
    }
    
    public PagedList(int pageSize){
        this.pageSize = pageSize;
    }
    
    private PageEntry putPage(int page, PageState state, Object data) {
        PageEntry entry = new PageEntry();
        entry.state = state;
        entry.data = data;
        pages.put(page, entry);
        return entry;
    }
    
    /**
     * INVALID_PENDING clears the entry's data and INVALID removes the entry. A page that was VALID
     * lowers loadedCount by one and returns true, and a missing page returns false.
     */
    private boolean updatePageState(int page, PageState state) {
        PageEntry entry = (PageEntry)pages.get(page);
        if (entry != null) {
            PageState oldState = entry.state;
            
            if (state == PageState.INVALID_PENDING) {
                entry.data = null;
                entry.state = state;
            }
            else if (state == PageState.INVALID) {
                pages.remove(page);
            }
            if (oldState == PageState.VALID && loadedCount > 0) {
                loadedCount--;
                return true;
            }
        }
        return false;
    }
    
    // Returns true once more than 10 valid pages have been recorded.
    private boolean recordPage(int page, PageState state, Object data) {
        // A page is counted only on its transition into VALID, so a repeated response for page 2
        // leaves loadedCount unchanged.
        PageEntry old = (PageEntry)pages.get(page);
        boolean wasValid = old != null && old.state == PageState.VALID;
        PageEntry entry = putPage(page, state, data);
        if (PageState.VALID == entry.state && !wasValid) {
            loadedCount++;
        }
        return loadedCount > 10;
    }
    
    public final int getTotalCount() {
        return totalCount;
    }
    
    /**
     * The steps are: reject null data, a negative page index, or a failed response with no items
     * (which also drops that page); clamp a negative total to 0; on a change of total, reset and
     * adopt the new total; then record the page. For example, if the known total is 25 and a
     * response reports 30, reset(false) keeps the pages and only the total is replaced. If it
     * reports 20, every page is cleared first.
     */
    public final int updateItem(int result, Object data) {
        if (data == null) {
            return NULLTOTALCOUNT;
        }
        
        int page = getPageIndex(data);
        if (page < 0) {
            return NULLTOTALCOUNT;
        }
        if (result != 0 && isEmptyItem(data)) {
           updatePageState(page, PageState.INVALID);
            return NULLTOTALCOUNT;
        }
        
        int total = getIndex(data);
        if (total < 0) {
            total = 0;
        }
        
        boolean totalChanged = false;
        boolean pageLoaded = false;
        
        if (total != totalCount) {
            if (totalCount == NULLTOTALCOUNT) {
                reset(true);
            }
            else if (total > totalCount) {
                reset(false);
            }
            else {
                reset(true);
            }
            totalCount = total;
            pageLoaded = recordPage(page, PageState.VALID, data);
            totalChanged = true;
        }
        else {
            pageLoaded = recordPage(page, PageState.VALID, data);
        }
        // The listener hears only accepted responses, and totalChanged tells it whether the total
        // was replaced.
        if (listener != null) {
            if (pageLoaded) {
                listener.onPageLoaded(page);
            }
            listener.onPageStateChanged(getLoadedItemCount(), totalChanged);
        }
        return totalCount;
    }
    
    public final void requestPage(int page) {
        putPage(page, PageState.PENDING, null);
    }
    
    public final void scrollToItem(int position, ListView list) {
    }
    
    public final void setListener(PageListener listener) {
        this.listener = listener;
    }
    
    /**
     * reset(false) only forgets the total. While the total is unknown, the next accepted response
     * clears every page anyway through updateItem.
     */
    public final void reset(boolean all) {
        if (all) {
            pages.clear();
            loadedCount = 0;
        }
        
        totalCount = NULLTOTALCOUNT;
    }
    
    protected abstract boolean isEmptyItem(Object item);
    
    public final int getLoadedItemCount() {
        // With pageSize 10, 3 valid pages and total 25, this gives 25. While the total is unknown,
        // the cap lowers the count to -1, and it is then clamped to 0.
        int count = loadedCount * pageSize;
        if (count > totalCount) {
            count = totalCount;
        }
        return count < 0 ? 0 : count;
    }
    
    protected abstract int getPageIndex(Object item);
    
    /**
     * Returns null for a negative position, a page that is not VALID, or an index the subclass
     * cannot resolve.
     */
    public final Object getItemAtPosition(int position) {
        int pageIndex = getPageOf(position);
        int itemIndex = getIndexInPage(position);
        if (pageIndex >= 0 && itemIndex >= 0) {
            PageEntry entry = (PageEntry)pages.get(pageIndex);
            return entry != null && entry.state == PageState.VALID ? getItemAt(
                    entry.data, itemIndex) : null;
        }
        else {
            return null;
        }
    }
    
    protected abstract int getIndex(Object item);
    
    public abstract Object getItemAt(Object data, int index);
    
    public final PageEntry getPage(int page) {
        return (PageEntry)pages.get(page);
    }
    
    /**
     * Never true while the total is unknown, because the count is then 0 and the total is -1.
     */
    public final boolean isComplete() {
        return getLoadedItemCount()==totalCount;
    }
    
    /**
     * The next page to fetch follows the loaded estimate: 20 loaded items with pageSize 10 give
     * page 2, and -1 is returned once complete.
     */
    public final int getNextPage() {
        return isComplete() ? -1
                : getLoadedItemCount() / pageSize;
    }
    
    public final int getPageOf(int itemIndex) {
        // Zero-based: with pageSize 10, item 23 is on page 2 at index 3.
        return itemIndex < 0 ? -1 : itemIndex / pageSize;
    }
    
    public final int getPageSize() {
        return pageSize;
    }
    
    public final int getIndexInPage(int itemIndex) {
        return itemIndex < 0 ? -1 : itemIndex % pageSize;
    }
}
