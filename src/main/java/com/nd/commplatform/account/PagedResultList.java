/*
 * Adapts PagedResult responses to PagedList. The page index comes from the response's pagination,
 * the total from getPosition, the rows from getItems, and a response counts as empty when its item
 * list is null.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.PagedResult;

import java.util.List;

public class PagedResultList extends PagedList{
    public PagedResultList(){
    }
    
    public PagedResultList(int pageSize){
        super(pageSize);
    }
    protected int getTotal(PagedResult data) {
        return data == null ? PagedList.NULLTOTALCOUNT : data.getPosition();
    }
    
    public Object getEntryAt(PagedResult data, int index) {
        Object entry = null;
        if (data != null) {
            List items = data.getItems();
            // An index past the page's items returns null, which the adapter shows as a hidden
            // row.
            if (items != null && items.size() > index){
                entry = items.get(index);
            } 
        }
        return entry;
    }
    @Override
    public Object getItemAt(Object data, int index) {
        return getEntryAt((PagedResult)data, index);
    }
    @Override
    protected boolean isEmptyItem(Object item) {
        return isEntryEmpty((PagedResult)item);
    }
    protected int getPageNumber(PagedResult data) {
        // The pagination index is one-based, so pagination page 1 is stored as page 0. Pagination
        // must be present.
        return data.getPagination().getPageIndex()-1;
    }

    @Override
    protected int getPageIndex(Object item) {
        return getPageNumber((PagedResult)item);
    }

    @Override
    protected int getIndex(Object item) {
        return getTotal((PagedResult)item);
    }
    protected boolean isEntryEmpty(PagedResult data) {
        return data.getItems() == null;
    }
}
