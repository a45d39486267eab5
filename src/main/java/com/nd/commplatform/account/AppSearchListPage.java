/*
 * Shows a paged list of the apps belonging to one user. search stores that user's uin and name in
 * a DataBundle and replaces the current page. When data loading starts, onDataLoaded reads and
 * removes that bundle, sets the title, and hands the ListView to a RechargeRecordController. The
 * controller then calls back into this class as its ListAdapterDelegate to build rows, fetch pages
 * and handle taps. Each page is fetched with AccountService.queryAppList and its result is passed
 * back to the controller unchanged.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.ShopItem;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdAppListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

public class AppSearchListPage extends BasePage implements ListAdapterDelegate {
    private RechargeRecordController listController = new RechargeRecordController();
    private PagedResultList pager = new PagedResultList();
    private ListView listView;
    private String searchName;
    private String uin;

    public AppSearchListPage(Context arg0) {
        super(arg0);
    }

    /**
     * Arguments travel through MessageBus under key 3005 rather than through the constructor; a
     * null name selects the plain title.
     */
    public static void search(String uin, String name) {
        DataBundle b = new DataBundle(3005);
        b.setAttribute("Uin", uin);
        b.setAttribute("Name", name);
        MessageBus.replacePage(111, b);
    }

    /**
     * The bundle is removed right after reading, so it is used once. The name-formatted title is
     * used only when a name was passed, and notifyStart publishes the new label.
     */
    private void loadArgs() {
        DataBundle b = MessageBus.getPage(3005);
        if(null != b) {
            uin = (String) b.getAttribute("Uin");
            searchName = (String) b.getAttribute("Name");
        }
        MessageBus.removePage(3005);
        if(null != searchName) {
            label = super.getContext().getString(ResourceIds.StringRes.userAppsTitleFormat);
            label = String.format(label, searchName);
        } else {
            label = super.getContext().getString(ResourceIds.StringRes.userAppsTitle);
        }
        notifyStart();
    }

    @Override
    protected View createView(LayoutInflater arg0) {
        listView = (ListView) arg0.inflate(ResourceIds.LayoutRes.listView, null);
        return listView;
    }

    @Override
    protected void onViewCreated(View view) {
    }

    @Override
    protected void prepare() {
        Context me = super.getContext();
        cancelable = true;
        reloadable = true;
        // Default title, replaced by loadArgs once the arguments are read; there is no action
        // button, since subtitle and clickListener are null.
        label = me.getString(ResourceIds.StringRes.userAppsTitle);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable = false;
    }

    @Override
    protected void onDataLoaded(boolean arg0, int arg1) {
        // Nothing happens unless the flag is true, and resetView runs only when a uin was passed.
        if(arg0) {
            loadArgs();
            listController.init(super.getContext(), listView, this, pager);
            if(null != uin) {
                listController.resetView();
            }
        }
    }

    @Override
    public View createBlankView(LayoutInflater arg0) {
        return (NdListBlankView) arg0.inflate(ResourceIds.LayoutRes.listBlank, null);
    }

    @Override
    public ListHolder createHolder(View arg0) {
        // Rows must be NdAppListItem views, or the cast throws.
        return new AppListItemPresenter((NdAppListItem) arg0);
    }

    @Override
    public void bindItem(ListHolder arg0, Object arg1) {
        bindAppItem(arg0, (ShopItem) arg1);
    }

    public void bindAppItem(ListHolder holder, ShopItem info) {
        ((AppListItemPresenter) holder).bind(info);
    }

    @Override
    public void clearHolder(ListHolder arg0) {
        ((AppListItemPresenter) arg0).clear();
    }

    @Override
    public View createFooterView(LayoutInflater arg0) {
        return (NdListViewFooter) arg0
                .inflate(ResourceIds.LayoutRes.listFooter, null);
    }

    @Override
    public View createProgressView(LayoutInflater arg0) {
        // The progress row reuses the app list item layout.
        return (NdAppListItem) arg0.inflate(ResourceIds.LayoutRes.appListItem, null);
    }

    @Override
    public void loadPage(int arg0) {
        AccountService acc = AccountService.getInstance();
        ResultCallback callback = new ResultCallback() {

            public void onResult(int result, PagedResult result2) {
                listController.onIconLoaded(this, result, result2);
            }

            @Override
            public void callback(int result, Object data) {
                onResult(result, (PagedResult) data);
            }
        };
        addGlobalRequest(callback);
        NdPagination pg = new NdPagination();
        // The page index sent is one above the controller's, so controller page 0 is requested as
        // 1 and page 2 as 3; the page size comes from the shared PagedResultList.
        pg.setPageIndex(arg0 + 1);
        pg.setPageSize(pager.getPageSize());
        acc.queryAppList(uin, pg, super.getContext(), callback);
    }

    @Override
    public void showEmptyText(View arg0, int arg1) {
        ((NdListBlankView) arg0).showSecondary(ResourceIds.StringRes.noAppsText);
    }

    @Override
    public void styleBlankView(View arg0) {
        ((NdListBlankView) arg0).showEmpty(ResourceIds.Colors.blankText);
    }

    @Override
    public void updateFooter(View arg0, int arg1, int arg2, boolean arg3) {
        ((NdListViewFooter) arg0).setLoading(arg3);
    }

    @Override
    public void onItemClick(Object arg0, ListHolder arg1) {
        openApp((ShopItem) arg0, arg1);
    }

    public void openApp(ShopItem info, ListHolder pos) {
        // Opens a profile keyed by the item's type number, passed as a string.
        ProfileLauncher.launch(String.valueOf(info.getInfo().getType()));
    }
}
