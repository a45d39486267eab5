/*
 * Lists the user's pay records page by page and opens a detail page when one is tapped. The page
 * is the ListAdapterDelegate of a RechargeRecordController, which is given the list view, this
 * delegate and a shared PagedResultList. The controller asks the delegate for holders, footers and
 * blank views, and calls loadPage when it needs rows. loadPage queries AccountService and passes
 * each result back to the controller. A tap stores the record in a DataBundle keyed 1001 and calls
 * MessageBus.replacePage(1106, ...); PayRecordDetailView then reads the record from key 1001.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.SummaryView;

public class PayRecordListView extends BasePage implements ListAdapterDelegate
{
    private RechargeRecordController    recordLoader = new RechargeRecordController();
    
    /**
     * Paging state shared with recordLoader; loadPage reads the page size from it.
     */
    private PagedResultList                   pageState    = new PagedResultList();
    
    private ListView                    listView;
    
    public PayRecordListView(Context context)
    {
        super(context);
    }
    
    @Override
    protected View createView(LayoutInflater inflater)
    {
        // The layout root is itself the ListView. It is kept so onDataLoaded can pass it to the
        // controller.
        listView = (ListView) inflater.inflate(ResourceIds.LayoutIds.payRecordList, null, false);
        
        return listView;
    }
    
    @Override
    protected void prepare()
    {
        this.cancelable = true;
        this.reloadable = true;
        
        this.label = getContext().getString(ResourceIds.StringIds.payRecordListTitle);
        this.dirty = false;
        this.subtitle = null;
        this.clickListener = null;
        
        this.animated = false;
        // The page itself does not scroll; the ListView root scrolls its own rows.
        this.scrollable = false;
    }
    
    @Override
    protected void onViewCreated(View layout)
    {
    }
    
    @Override
    public void showEmptyText(View blankview, int blankLevel)
    {
        NdListBlankView blank = (NdListBlankView) blankview;
        blank.showSecondary(ResourceIds.StringIds.payRecordEmpty);
    }
    
    @Override
    public void updateFooter(View footerView, int style, int visiblity, boolean retryable)
    {
        ((NdListViewFooter) footerView).setLoading(retryable);
    }
    
    @Override
    public void clearHolder(ListHolder holder)
    {
        ((RecordHolder) holder).clear();
    }
    
    public void bindRecord(ListHolder holder, NdPayRecord record)
    {
        RecordHolder h = (RecordHolder) holder;
        // Rows alternate colours by holder position: 0, 2 and 4 use listItemEven, while 1, 3 and 5
        // use listItemOdd.
        if (h.getPosition() % 2 == 0)
        {
            h.view.setBackgroundColor(getContext().getResources().getColor(ResourceIds.Colors.listItemEven));
        }
        else
        {
            h.view.setBackgroundColor(getContext().getResources().getColor(ResourceIds.Colors.listItemOdd));
        }
        
        h.bind(record);
    }
    
    @Override
    public void bindItem(ListHolder holder, Object item)
    {
        bindRecord(holder, (NdPayRecord) item);
    }
    
    public void openDetailPage(NdPayRecord record, ListHolder holder)
    {
        // Key 1001 must match the key PayRecordDetailView reads. The holder argument is not used.
        DataBundle data = new DataBundle(1001);
        data.setAttribute("record", record);
        MessageBus.replacePage(1106, data);
    }
    
    @Override
    public void onItemClick(Object item, ListHolder holder)
    {
        openDetailPage((NdPayRecord) item, holder);
    }
    
    @Override
    protected void onDataLoaded(boolean isNetwork, int errorCode)
    {
        if (isNetwork)
        {
            // Runs on every network load, so the controller works with the current context, list
            // view, this delegate and the shared page state before its view is reset.
            recordLoader.init(super.getContext(), listView, this, pageState);
            recordLoader.resetView();
        }
    }
    
    @Override
    public View createBlankView(LayoutInflater inflater)
    {
        return (NdListBlankView) inflater.inflate(ResourceIds.LayoutIds.listBlank, null);
    }
    
    @Override
    public ListHolder createHolder(View view)
    {
        // Every holder wraps a SummaryView row with its own RecordItemBinder. clearHolder and
        // bindRecord cast holders back to RecordHolder, so the views passed here must be
        // SummaryViews.
        RecordHolder holder = new RecordHolder((SummaryView) view, new RecordItemBinder());
        return holder;
    }
    
    @Override
    public void loadPage(int pageIndex /* 0 based */)
    {
        // The callback casts the reply to PagedResult and passes it, the request id and the
        // callback itself on to recordLoader.onIconLoaded.
        ResultCallback callback = new ResultCallback()
        {
            public void onResult(int callbackid, PagedResult result)
            {
                recordLoader.onIconLoaded(this, callbackid, result);
            }

            @Override
            public void callback(int requestid, Object data)
            {
                onResult(requestid, (PagedResult) data);
            }
        };
        // replaceRequest is called with 1 before the query is sent, so the callback is registered
        // before any reply can come back.
        replaceRequest(1, callback, true);
        
        NdPagination pagination = new NdPagination();
        // The controller counts pages from 0 but the service counts from 1, so pageIndex 0 is sent
        // as page 1 and pageIndex 2 as page 3.
        pagination.setPageIndex(pageIndex + 1);
        pagination.setPageSize(pageState.getPageSize());
        AccountService.getInstance().queryPayRecords(pagination, getContext(), callback);
    }
    
    @Override
    public View createFooterView(LayoutInflater inflater)
    {
        return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutIds.listFooter, null);
    }
    
    @Override
    public void styleBlankView(View view)
    {
        ((NdListBlankView) view).showEmpty(ResourceIds.Colors.blankView);
    }
    
    @Override
    public View createProgressView(LayoutInflater inflater)
    {
        // A plain SummaryView, the same view type the rows use, serves as the progress view.
        SummaryView summary = new SummaryView(getContext());
        return summary;
    }
}
