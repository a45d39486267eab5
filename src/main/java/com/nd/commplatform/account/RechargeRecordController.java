/*
 * Drives a paged ListView. init() wires the context, list, delegate and PagedList and registers
 * this controller as the pager's listener; resetView() clears the pager, adds the empty view and
 * asks the delegate for page 0. Each server response goes to onIconLoaded, which adds the header
 * and footer, passes the data to pager.updateItem, updates the empty view and ends loading. The
 * pager then calls onPageStateChanged, which installs the adapter on first use and otherwise
 * redraws. getView requests pages that are not cached yet, and the footer, tapped or reached by
 * scrolling, fetches the next page.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.PagedList.PageEntry;
import com.nd.commplatform.account.PagedList.PageListener;
import com.nd.commplatform.account.PagedList.PageState;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordController implements View.OnClickListener, PageListener {
    private Context context;
    private ListAdapterDelegate viewFactory;
    private ArrayAdapter adapter;
    private ListView listView;
    private View emptyView;
    private View footerView;
    private SelectionListener selectionListener;
    private HeaderProvider headerProvider;
    private View headerView;
    
    /**
     * Source of rows and totals. init must set it before the other methods run, because most of
     * them use it without a null check.
     */
    private PagedList pager;
    
    /**
     * In choice mode rows are checkable for selection, and focusable decides whether bound rows
     * route clicks to this controller. setSelectionMode keeps the two opposite.
     */
    private boolean choiceMode = false;
    private boolean focusable = true;
    /**
     * True from a footer-triggered page request until the next response. While it is true, further
     * footer requests are blocked.
     */
    private boolean loading =false;
    /**
     * Whether footerView is attached to the list right now. updateFooter detaches it once every
     * row is loaded, and addFooter re-attaches it.
     */
    private boolean footerAdded = false;
    private void setLoading(boolean isLoading){
        // Every change of loading state refreshes the footer's text or removes the footer.
        this.loading = isLoading;
        updateFooter();
    }
    /**
     * Shows the empty text when the server reported zero items, or when a request failed before
     * any total was known. A failure with a known, nonzero total leaves the view alone.
     */
    private void updateEmptyState(int result){
        if(viewFactory == null || emptyView == null){
            return;
        }
        int total = pager.getTotalCount();
        if(total == 0){
            viewFactory.showEmptyText(emptyView, result);
            return;
        }
        if (result != 0){
            if (PagedList.NULLTOTALCOUNT == total){
                viewFactory.showEmptyText(emptyView, result);
            } 
        } 
    }
    
    /**
     * Reaching the last row performs a footer click, so scrolling to the end loads the next page
     * just like a tap. The footer's loading check stops repeated scroll events from requesting
     * again. This runs on every resetView, and each call replaces the earlier listener.
     */
    private void setupScrollListener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // For example, 10 visible rows starting at row 15 with 25 list rows in total,
                // header and footer included, meets 15 + 10 >= 25.
                if(totalItemCount != 0 && (firstVisibleItem + visibleItemCount>=totalItemCount)){
                    if(footerView!= null && footerAdded && hasMorePages()){
                        footerView.performClick();
                    }
                }
            }
        });
    }
    
    /**
     * Row wrapper that lets ListView's choice mode check rows; setting its state forwards it to
     * each Checkable direct child.
     */
    final class CheckableLayout extends RelativeLayout implements Checkable {
        
        private boolean checked = false;
        
        public CheckableLayout(Context context) {
            super(context);
        }
        
        @Override
        public boolean isChecked() {
            return checked;
        }
        
        @Override
        public void setChecked(boolean check) {
            checked = check;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable)child).setChecked(checked);
                }
            }
        }
        
        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
    
    private void addHeader() {
        // The header is created at most once and attached only while listView has no adapter. A
        // header created later stays unattached, but notifyHeader and getAdapter still see it.
        if (headerProvider != null && headerView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = headerProvider.createHeaderView(inflater);
            if(listView.getAdapter() == null){
                if(headerView != null){
                    listView.addHeaderView(headerView, null, false);
                }
            }
            
        }
    }
    private void addFooter() {
        // The footer is created once, with a click handler that fetches the next page unless a
        // load is already running. Later calls re-attach the same footer after updateFooter has
        // removed it.
        if (footerView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = viewFactory.createFooterView(inflater);
            listView.addFooterView(footerView);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loading) {
                        int page = pager.getNextPage();
                        // getNextPage returns -1 once complete, so a click after the last page
                        // does nothing.
                        if (page >= 0) {
                            viewFactory.loadPage(page);
                            setLoading(true);
                        }
                    }
                }
            });
            footerAdded = true;
        }
        if (!footerAdded) {
            listView.addFooterView(footerView);
            footerAdded = true;
        }
    }
    private void removeEmptyView() {
        if(viewFactory == null || emptyView == null){
            return;
        }
        int total = pager.getTotalCount();
        // While the total is still unknown, the delegate restyles the blank view.
        if(PagedList.NULLTOTALCOUNT == total){
            viewFactory.styleBlankView(emptyView);
        }
    }
    
    /**
     * Detaches the footer once every row is loaded. Otherwise the delegate shows loaded out of
     * total and the loading flag, for example 20 of 45 while page 2 loads.
     */
    private void updateFooter() {
        boolean hasMore = hasMorePages();
        if (footerAdded && !hasMore) {
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
        if (footerAdded && hasMore) {
            int loadedCount = pager.getLoadedItemCount();
            int total = pager.getTotalCount();
            viewFactory.updateFooter(footerView, loadedCount, total, loading);
        }
    }
    
    private void resetPager() {
        pager.reset(true);
    }
    
    /**
     * Its count is the pager's loaded-item estimate, and rows are built by the delegate rather
     * than from ArrayAdapter's own list, which stays empty.
     */
    class PageAdapter extends ArrayAdapter {

        public PageAdapter(Context context, int resource,
                int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        public int getCount() {
            int i = pager != null ? pager.getLoadedItemCount() : 0;
            if (i <= 0) {
                i = 0;
            }
            return i;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Reuses the CheckableLayout wrapper and takes its ListHolder from the child's tag, then
         * acts on the state of the page holding this position. A missing page is marked PENDING
         * and requested, a pending page shows a cleared row, and an INVALID_PENDING page is
         * requested again. On a VALID page the item is bound, or the row is hidden when the page
         * has no item at that index.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckableLayout layout = null;
            View v = null;
            boolean isSelectable = false;
            boolean itemBound = false;
            ListHolder holder = null;
            
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = viewFactory.createProgressView(inflater);
                v.setFocusable(false);
                holder = viewFactory.createHolder(v);
                holder.setSelected(isSelectable);
                v.setTag(holder);
                
                layout = new CheckableLayout(listView.getContext());
                layout.setFocusable(false);
                layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            else {
                layout = (CheckableLayout)convertView;
                v = layout.getChildAt(0);
                holder = (ListHolder)v.getTag();
            }
            
            // Reset on every call because the view may be recycled from a bound row; only a
            // successful bind below turns selection and clicks back on.
            holder.setPosition(position);
            holder.setSelected(false);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(null);
            v.setClickable(false);
            
            int page = pager.getPageOf(position);
            if (page >= 0) {
                PageEntry entry = pager.getPage(page);
                if (entry == null) {
                    // requestPage comes before loadPage, so the other rows of the same page, such
                    // as positions 11 to 19 with pageSize 10, see PENDING and skip the request.
                    pager.requestPage(page);
                    viewFactory.loadPage(page);
                    viewFactory.clearHolder(holder);
                }
                else if (PageState.PENDING == entry.state) {
                    viewFactory.clearHolder(holder);
                }
                else if (PageState.INVALID_PENDING == entry.state) {
                    viewFactory.loadPage(page);
                    viewFactory.clearHolder(holder);
                    // Set to PENDING after requesting, so later rows of this page do not request
                    // it again.
                    entry.state = PageState.PENDING;
                }
                else if (PageState.VALID == entry.state){
                    int index = pager.getIndexInPage(position);
                    Object data = pager.getItemAt(entry.data, index);
                    if (data != null) {
                        isSelectable = true;
                        holder.setSelected(isSelectable);
                        viewFactory.bindItem(holder, data);
                        if(focusable){
                            // Clicks go through onClick, which looks the item up again by the
                            // holder's position.
                            v.setOnClickListener(RechargeRecordController.this);
                        }
                        itemBound = true;
                    }
                    else{
                        // A page holding fewer items than pageSize hides the extra positions, for
                        // example positions 8 and 9 when page 0 holds 8 items and pageSize is 10.
                        v.setVisibility(View.GONE);
                        viewFactory.clearHolder(holder);
                        Log.d("NdListAdapter<K, V>",
                                "getView-sever no full page " + String.valueOf(position));
                    }
                }
            }
            
            // Reaches the listener only when the delegate's view is Checkable, and reports checked
            // only for bound rows in choice mode.
            if (selectionListener != null && (v instanceof Checkable)) {
                selectionListener.setItemChecked(v,
                        itemBound && choiceMode);
            }
            
            return layout;
        }
    }
    
    /**
     * Created lazily, once. With a header the adapter never reports empty, so ListView keeps
     * showing the header instead of switching to the empty view.
     */
    private ArrayAdapter getAdapter() {
        if (adapter != null) {
            return adapter;
        }
        else {
            if(headerView != null){
                adapter =new PageAdapter(context, 0, 0){
                    @Override
                    public boolean isEmpty()
                    {
                        return false;
                    }
                };
            }
            else{
                adapter = new PageAdapter(context, 0, 0);
            }
            return adapter;
        }
    }
    
    /**
     * Full reload: resets the scroll listener and pager, requests page 0, restyles the empty view,
     * updates the footer and redraws with the cleared pager.
     */
    public void refresh() {
        resetView();
        removeEmptyView();
        updateFooter();
        notifyDataChanged();
    }

    @Override
    public void onPageLoaded(int page) {
        if (pager != null && listView != null) {
            pager.scrollToItem(page, listView);
        }
    }
    
    public final void notifyHeader(int count, Object data){
        // Does nothing until a header view has been created.
        if(headerView != null && headerProvider != null){
            headerProvider.onHeaderBound(headerView, count, data);
        } 
    }
    @Override
    public void onPageStateChanged(int count, boolean fullReset) {
        // The adapter is set on the first accepted response rather than in init. By then
        // onIconLoaded has already added the header and footer.
        if (listView != null) {
            if (adapter == null) {
                adapter = getAdapter();
                listView.setAdapter(adapter);
            }
            else {
                notifyDataChanged();
            }
        }
    }
    /**
     * Wraps the delegate's blank view in a hidden full-size RelativeLayout, adds it to the list's
     * parent, which must be a ViewGroup, and registers it as the list's empty view. If the
     * delegate returns null, nothing is added and the next call tries again.
     */
    private void addEmptyView(){
        if(emptyView != null){
            return;
        }
        LayoutInflater Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        emptyView = viewFactory.createBlankView(Inflater);
        if (emptyView != null){
            removeEmptyView();
            RelativeLayout parent = new RelativeLayout(listView.getContext());
            parent.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            parent.setVisibility(View.GONE);
            
            RelativeLayout.LayoutParams childLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            emptyView.setLayoutParams(childLayoutParams);
            parent.addView(emptyView);
            
            ((ViewGroup)listView.getParent()).addView(parent);
            listView.setEmptyView(parent);
        }
    }

    /**
     * Must run first, because the other methods use these fields. A header is attached here,
     * before any adapter exists, only if setHeaderProvider was called earlier.
     */
    public void init(Context context, ListView listView,
            ListAdapterDelegate factory, PagedList pager) {
        this.context = context;
        this.listView = listView;
        this.viewFactory = factory;
        this.pager = pager;
        this.pager.setListener(this);   
        addHeader();
    }
    /**
     * Entry point for each page response. It shows an error toast on failure, then adds the header
     * and footer before updateItem, whose listener callback may install the adapter. Finally it
     * updates the empty view and clears loading, so the footer can fetch again.
     */
    public final void onIconLoaded(ResultCallback clear, int result, Object data) {
        if (result != 0 && context != null) {
            ToastUtil.showError(clear, context, result);
        }
        addHeader();
        addFooter();
        if (pager != null) {
            pager.updateItem(result, data);
        }
        
        updateEmptyState(result);
        setLoading(false);
    }
    public void setHeaderProvider(HeaderProvider provider) {
        headerProvider = provider;
    }
    public final void setSelectionMode(boolean toChoiceMode,
            SelectionListener listener) {     
        // Checked items are cleared on every call. The method returns early when the mode is
        // unchanged, unless choice mode is requested with a listener, which always re-applies.
        listView.clearChoices();
        if (choiceMode == toChoiceMode
                && !((toChoiceMode && listener != null))) {
            return;
        }
        choiceMode = toChoiceMode;
        this.selectionListener = listener;
        // Leaving choice mode restores row clicks; entering it turns them off and uses single
        // choice.
        if (!choiceMode) {
            focusable = true;
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        else {
            focusable = false;
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }    
        notifyDataChanged();
    }
    
    public final void addEmptyViewIfNeeded() {
        addEmptyView();
    }
    
    public final void resetView() {
        setupScrollListener();
        resetPager();
        addEmptyView();
        viewFactory.loadPage(0);
    }
    
    /**
     * Collects the checked list positions, shifts them past header rows to pager positions, and
     * reports the items that are bound. For example, with one header, checked list position 3 maps
     * to item 2. Returns false when not in choice mode, when nothing is checked, or when no
     * checked row has data.
     */
    public final boolean submitSelection() {
        if (!choiceMode || selectionListener == null) {
            return false;
        }
        
        SparseBooleanArray selected = listView.getCheckedItemPositions();
        if (selected != null) {
            int length = selected.size();
            List items = new ArrayList();
            SelectionListener.SelectedItem item = null;
            for (int i = 0; i < length; i++) {
                if (selected.valueAt(i)) {
                    int id = selected.keyAt(i) - listView.getHeaderViewsCount();
                    Object data = pager.getItemAtPosition(id);
                    if (data != null) {
                        item = new SelectionListener.SelectedItem();
                        item.position = id;
                        item.data = data;
                        items.add(item);
                    }
                }
            }
            if (items.size() > 0) {
                SelectionListener.SelectedItem[] array = new SelectionListener.SelectedItem[items.size()];
                selectionListener.onSelectionChanged((SelectionListener.SelectedItem[])items.toArray(array));
                return true;
            }
        }
        return false;
    }
    
    public final boolean hasAdapter() {
        return adapter != null;
    }
    
    public final void notifyDataChanged() {
        if (listView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * More pages remain while the total is unknown or the loaded estimate differs from it. With no
     * pager, it reports none.
     */
    protected final boolean hasMorePages() {
        if (pager != null) {
            int loadedCount = pager.getLoadedItemCount(); 
            int total = pager.getTotalCount();
            if (total == PagedList.NULLTOTALCOUNT || loadedCount != total) {               
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onClick(View v) {
        // Only rows the adapter marked selected, meaning bound to data, respond. The item is read
        // again from the pager by position, so a row whose page is no longer VALID does nothing.
        Object item = v.getTag();
        if (item != null) {
            ListHolder holder = (ListHolder)item;
            if (holder.isSelected()) {
                int id = holder.getPosition();
                Object data = pager.getItemAtPosition(id);
                if (data != null) {
                    viewFactory.onItemClick(data, holder);
                }
            }
        }
    }
}
