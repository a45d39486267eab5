/*
 * Lists a third-party platform's users and sends a tapped user to ThirdPartyBindPage. open()
 * stores the platform under key 0x6f and replaces page 3010; cancel() stores the same data but
 * calls replaceTop instead. The first incremental load takes the bundle, titles the page with the
 * platform name and hands this delegate to a RechargeRecordController. The controller pages
 * through loadPage(), which calls AccountService.fetchThirdPlatformUsers. Rows are
 * InviteFriendViewBinder holders, and their invite listener forwards the tapped DisplayInfo.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdInviteFriendListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class PlatformStore extends BasePage implements ListAdapterDelegate {

    private RechargeRecordController listController = new RechargeRecordController();
    private PagedResultList pageState = new PagedResultList();

    private ListView listView;

    /**
     * Set only by readArguments(). loadPage() and the row listener read it, so both need the
     * bundle to have been present.
     */
    private PlatformInfo platform;

    public PlatformStore(Context context) {
        super(context);
    }

    public static void open(PlatformInfo platform) {
        DataBundle data = new DataBundle(0x6f);
        data.setAttribute("ndThirdPartyPlatform", platform);
        MessageBus.replacePage(3010, data);
    }

    private void sendToPlatform(List notices, PlatformInfo platform) {
        // Only the first element is used; the row listener wraps the single tapped item in a
        // one-element list.
        DisplayInfo item = (DisplayInfo) notices.get(0);
        ThirdPartyBindPage.open(item, platform);
    }

    /**
     * The title is formatted with the platform name, and notifyStart() is called, only when a
     * bundle exists, and the platform in it must be non-null. The bundle is removed either way.
     */
    private void readArguments() {
        DataBundle data = MessageBus.getPage(0x6f);
        if (data != null) {
            platform = (PlatformInfo) data.getAttribute("ndThirdPartyPlatform");
            label = getContext().getString(ResourceIds.StringRes.thirdPartyFriendTitle, platform.getName());
            notifyStart();
        }
        MessageBus.removePage(0x6f);
    }

    public static void cancel(PlatformInfo platform) {
        DataBundle data = new DataBundle(0x6f);
        data.setAttribute("ndThirdPartyPlatform", platform);
        MessageBus.replaceTop(3010, data);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutRes.thirdPartyFriendList, null);
    }

    @Override
    protected void prepare() {
        Context c = super.getContext();
        cancelable = true;
        reloadable = true;
        dirty = false;
        animated = true;
        scrollable = false;
    }

    @Override
    protected void onViewCreated(View view) {
        listView = (ListView) view.findViewById(ResourceIds.IdRes.friendListView);
    }

    @Override
    public void showEmptyText(View loadingView, int position) {
        NdListBlankView blankView = (NdListBlankView) loadingView;
        blankView.showSecondary(ResourceIds.StringRes.thirdPartyFriendEmpty);
    }

    @Override
    public void updateFooter(View progressView, int position, int size, boolean flag) {
        NdListViewFooter footer = (NdListViewFooter) progressView;
        footer.setLoading(flag);
    }

    @Override
    public void clearHolder(ListHolder listholder) {
        ((InviteFriendViewBinder) listholder).reset();
    }

    public void bindItem(ListHolder router, DisplayInfo item) {
        InviteFriendViewBinder presenter = (InviteFriendViewBinder) router;
        presenter.bind(item);
    }

    @Override
    public void bindItem(ListHolder listholder, Object item) {
        bindItem(listholder, (DisplayInfo) item);
    }

    /**
     * Row taps do nothing here; the action goes through the binder's invite listener set in
     * createHolder.
     */
    public void onItemClick(DisplayInfo item, ListHolder router) {}

    @Override
    public void onItemClick(Object item, ListHolder router) {
        onItemClick((DisplayInfo)item, router);
    }

    @Override
    protected void onDataLoaded(boolean isIncremental, int position) {
        // The first load reads arguments and sets up the controller; later loads only ask the
        // controller to refresh.
        if (isIncremental) {
            readArguments();
            listController.init(super.getContext(), listView, this, pageState);
            listController.resetView();
        } else {
            listController.notifyDataChanged();
        }
    }

    @Override
    public View createBlankView(LayoutInflater inflater) {
        return (NdListBlankView) inflater.inflate(ResourceIds.LayoutRes.listBlank, null);
    }

    @Override
    public ListHolder createHolder(View view) {
        InviteFriendViewBinder binder = new InviteFriendViewBinder(
                (NdInviteFriendListItem) view);
        InviteFriendViewBinder.OnInviteClickListener listener = new InviteFriendViewBinder.OnInviteClickListener() {
            // Null items are ignored. The platform field is read at click time.
            public void onItemClicked(DisplayInfo item) {
                if (item != null) {
                    List<DisplayInfo> list = new ArrayList<DisplayInfo>();
                    list.add(item);
                    sendToPlatform(list, platform);
                }
            }

            @Override
            public void onItemClicked(Object item) {
                onItemClicked((DisplayInfo) item);
            }
        };
        binder.setListener(listener);
        return binder;
    }

    @Override
    public void loadPage(int page) {
        AccountService service = AccountService.getInstance();
        ResultCallback rc = new ResultCallback() {

            public void onResult(int code, PagedResult result) {
                listController.onIconLoaded(this, code, result);
            }

            @Override
            public void callback(int code, Object obj) {
                onResult(code, (PagedResult) obj);
            }
        };

        NdPagination pagination = new NdPagination();
        // Controller page 0 is requested as page index 1; the callback is registered after the
        // pagination is built but before the request starts.
        pagination.setPageIndex(page + 1);
        pagination.setPageSize(pageState.getPageSize());
        super.addGlobalRequest(rc);
        // The platform id is a string parsed to int, so a non-numeric id throws
        // NumberFormatException before any request is sent.
        service.fetchThirdPlatformUsers(pagination, Integer.parseInt(platform.getId()),
                super.getContext(), rc);
    }

    @Override
    public View createFooterView(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutRes.listFooter, null);
    }

    @Override
    public void styleBlankView(View loadingView) {
        NdListBlankView blankView = (NdListBlankView) loadingView;
        // Passes 0 to showEmpty, as the invite page does, rather than a resource id.
        blankView.showEmpty(0);
    }

    @Override
    public View createProgressView(LayoutInflater inflater) {
        return (NdInviteFriendListItem) inflater.inflate(ResourceIds.LayoutRes.inviteFriendListItem, null);
    }
}
