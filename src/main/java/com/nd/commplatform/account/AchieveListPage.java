/*
 * Pages through a user's achievements for one app in a ListView. open() stores the uin and app id
 * under key 3007. On the first incremental load, readArguments() takes them out and the page hands
 * itself, as a ListAdapterDelegate, to a RechargeRecordController together with a shared
 * PagedResultList. The controller then calls back into loadPage(), createHolder(), bindItem() and
 * the blank/footer hooks. loadPage() queries AccountService and passes each paged result back to
 * the controller. Tapping a row opens AchieveDetailView with that achievement and the same uin.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

public class AchieveListPage extends BasePage implements ListAdapterDelegate {

    /**
     * listController drives the list; pageState is the paging state it shares with this page, and
     * loadPage() reads the page size from it.
     */
    private RechargeRecordController listController = new RechargeRecordController();
    private PagedResultList pageState = new PagedResultList();
    private int appId;
    private String uin;

    private ListView listView;

    public AchieveListPage(Context context) {
        super(context);
        // Defaults to the current app, so appId has a value even when no arguments arrive.
        appId = AccountService.getInstance().getAppId();
    }

    public static void open(String uin, int app) {
        DataBundle data = new DataBundle(3007);
        data.setAttribute("Uin", uin);
        data.setAttribute("App", app);
        MessageBus.replacePage(0x6a, data);
    }

    /**
     * With a bundle present, a missing app entry falls back to the current app id. Without a
     * bundle, uin and appId keep their earlier values. The bundle is removed either way.
     */
    private void readArguments() {
        DataBundle data = MessageBus.getPage(3007);
        if (data != null) {
            uin = (String) data.getAttribute("Uin");
            Integer app = (Integer) data.getAttribute("App");
            if (app != null) {
                appId = app.intValue();
            } else {
                appId = AccountService.getInstance().getAppId();
            }
        }
        MessageBus.removePage(3007);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The inflated root is the ListView itself, and onDataLoaded hands it to the controller.
        listView = (ListView) inflater.inflate(ResourceIds.LayoutRes.achieveList, null, false);
        return listView;
    }

    @Override
    protected void prepare() {
        Context c = super.getContext();
        cancelable = true;
        reloadable = true;
        label = c.getString(ResourceIds.StringRes.achieveListTitle);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable = false;
    }

    @Override
    protected void onViewCreated(View view) {}

    @Override
    public void showEmptyText(View loadingView, int position) {
        NdListBlankView blankView = (NdListBlankView) loadingView;
        blankView.showSecondary(ResourceIds.StringRes.achieveListEmpty);
    }

    @Override
    public void updateFooter(View progressView, int position, int size, boolean flag) {
        NdListViewFooter footer = (NdListViewFooter) progressView;
        footer.setLoading(flag);
    }

    @Override
    public void clearHolder(ListHolder listholder) {
        // A recycled holder gets its background reapplied and its contents cleared.
        AchievementListItem item = (AchievementListItem) listholder;
        item.applyRowBackground();
        item.clear();
    }

    /**
     * applyRowBackground() runs before bind() so a reused holder carries nothing over from its previous item.
     */
    public void bindItem(ListHolder router, NdAppAchieveInfo item) {
        AchievementListItem presenter = (AchievementListItem) router;
        presenter.applyRowBackground();
        presenter.bind(item, false);
    }

    @Override
    public void bindItem(ListHolder listholder, Object item) {
        // The controller passes untyped items, and this cast requires every item in a page result
        // to be an NdAppAchieveInfo.
        bindItem(listholder, (NdAppAchieveInfo)item);
    }

    public void onItemAction(NdAppAchieveInfo item, ListHolder router) {
        // Passes this page's uin on, and the detail page compares it with the channel id to decide
        // whether the share button shows.
        AchieveDetailView.open(item, uin);
    }

    @Override
    public void onItemClick(Object item, ListHolder router) {
        onItemAction((NdAppAchieveInfo)item, router);
    }

    @Override
    protected void onDataLoaded(boolean isIncremental, int position) {
        // Non-incremental loads do nothing here, so the list is only reset when arguments are read
        // again.
        if (isIncremental) {
            readArguments();
            listController.init(super.getContext(), listView, this, pageState);
            listController.resetView();
        }
    }

    @Override
    public View createBlankView(LayoutInflater inflater) {
        return (NdListBlankView) inflater.inflate(ResourceIds.LayoutRes.listBlank, null);
    }

    @Override
    public ListHolder createHolder(View view) {
        // Maps the generic row fields onto the achievement. The nickname slot holds the unlock
        // time, the display name is the app name and the user id is the app id. The signature line
        // shows getIconPath(), the icon URL. setNickname writes back into the unlock time.
        DataHolder model = new DataHolder() {

            @Override
            public String getNickname() {
                return ((NdAppAchieveInfo)item).getUnlockTime();
            }

            @Override
            public void setNickname(String s) {
                ((NdAppAchieveInfo)item).setUnlockTime(s);
            }

            @Override
            public String getDisplayName() {
                return ((NdAppAchieveInfo)item).getAppName();
            }

            @Override
            public String getUserId() {
                return ((NdAppAchieveInfo)item).getAppId();
            }

            public String getIconPath() {
                return ((NdAppAchieveInfo)item).getIconUrl();
            }

            @Override
            public CharSequence getSignature() {
                return getIconPath();
            }
        };
        return new AchievementListItem((NdUserListItem) view, model);
    }

    @Override
    public void loadPage(int page) {
        AccountService service = AccountService.getInstance();
        ResultCallback rc = new ResultCallback() {

            public void onResult(int code, PagedResult result) {
                // The controller receives the callback object itself along with the code and the
                // result.
                listController.onIconLoaded(this, code, result);
            }

            @Override
            public void callback(int code, Object obj) {
                onResult(code, (PagedResult) obj);
            }
        };
        super.addGlobalRequest(rc);

        NdPagination pagination = new NdPagination();
        // The controller's page number is shifted by one for NdPagination, so the first load, page
        // 0, is requested as page index 1.
        pagination.setPageIndex(page + 1);
        // The page size comes from the same PagedResultList that was handed to the controller.
        pagination.setPageSize(pageState.getPageSize());
        service.queryAchievements(pagination, appId, uin, super.getContext(), rc);
    }

    @Override
    public View createFooterView(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutRes.listFooter, null);
    }

    @Override
    public void styleBlankView(View loadingView) {
        NdListBlankView blankView = (NdListBlankView) loadingView;
        // The blank view is styled with a colour resource, while showEmptyText shows the
        // empty-list string.
        blankView.showEmpty(ResourceIds.Colors.listBlankText);
    }

    @Override
    public View createProgressView(LayoutInflater inflater) {
        // The cast requires the root of the user list item layout to be an NdUserListItem.
        return (NdUserListItem) inflater.inflate(ResourceIds.LayoutRes.userListItem, null);
    }
}
