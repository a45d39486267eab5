/*
 * Shows paged stranger-search results for a UserProfile condition. startSearch stores the
 * condition in a bundle under 3012 and replaces the page with page id 3006. On first data load,
 * restoreCondition reads the condition back and removes the bundle. The page then hands its list
 * view, itself as ListAdapterDelegate and the shared pagination state to a
 * RechargeRecordController. As the delegate, the page builds the progress, blank and footer views
 * and loads each page through AccountService.queryStrangersByProfile. It also rewrites nicknames
 * in the results and binds each NdStrangerUserInfo to a UserItemPresenter.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.UserProfile;
import com.nd.commplatform.internal.account.Res.Colors;
import com.nd.commplatform.internal.account.Res.DrawableIds;
import com.nd.commplatform.internal.account.Res.LayoutIds;
import com.nd.commplatform.internal.account.Res.StringIds;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class StrangerListPage extends BasePage 
        implements ListAdapterDelegate {

    /**
     * Drives the list through the delegate callbacks below; it is created here but initialised
     * only in onDataLoaded.
     */
    private RechargeRecordController listPresenter;

    private PagedResultList paginationState;
    /**
     * Null until restoreCondition finds a condition; loadPage passes it to the query as is.
     */
    private UserProfile searchCondition;
    private ListView resultList;

    public StrangerListPage(Context context) {
        super(context);
        listPresenter = new RechargeRecordController();
        paginationState = new PagedResultList();
        searchCondition = null;
    }
    @Override
    protected View createView(LayoutInflater inflater) {
        resultList = (ListView)inflater.inflate(LayoutIds.stranger_list, null, false);
        return resultList;
    }

    @Override
    protected void prepare() {
        Context ctx = super.getContext();
        cancelable = true;
        reloadable = true;
        label = ctx.getString(StringIds.condition_search);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable  = false;
    }

    @Override
    protected void onViewCreated(View view) {
        setBackgroundResource(Colors.page_background);
    }

    @Override
    public View createProgressView(LayoutInflater inflater) {
        NdUserListItem progress = (NdUserListItem) inflater.inflate(LayoutIds.user_list_item, null);
        progress.setBackgroundResource(DrawableIds.list_item_background);
        return progress;
    }

    @Override
    public View createBlankView(LayoutInflater inflater) {
        return (NdListBlankView) inflater.inflate(LayoutIds.list_blank_view, null);
    }

    @Override
    public void styleBlankView(View blankView) {
        NdListBlankView view = (NdListBlankView) blankView;
        view.showEmpty(0);
    }

    @Override
    public View createFooterView(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(LayoutIds.list_footer, null);
    }

    @Override
    public void updateFooter(View holder, int resultSize, int pageSize,
            boolean hasMore) {
        NdListViewFooter view = (NdListViewFooter) holder;
        // The footer's loading indicator shows exactly while more pages remain.
        view.setLoading(hasMore);
    }

    @Override
    public void showEmptyText(View blankView, int sectionIndex) {
        NdListBlankView view = (NdListBlankView) blankView;
        view.showSecondary(StringIds.no_result);
    }

    @Override
    public void loadPage(int pageIndex) {
        AccountService instance = AccountService.getInstance();
        ResultCallback callback = new ResultCallback() {
            // Results are decorated before the presenter sees them, and this callback object is
            // passed along with the error code.
            public void onLoaded(int error, PagedResult result) {
                listPresenter.onIconLoaded(this, error, decorateResults(result));
            }
            @Override
            public void callback(int error, Object result) {
                onLoaded(error, (PagedResult)result);
            }
        };
        // The callback is registered with the page through addGlobalRequest before the request is
        // issued.
        addGlobalRequest(callback);
        NdPagination pagination = new NdPagination();
        // Presenter page indexes start at 0 and the service's at 1, so page 0 is requested as page
        // 1; the page size comes from the shared pagination state.
        pagination.setPageIndex(pageIndex + 1);
        pagination.setPageSize(paginationState.getPageSize());
        instance.queryStrangersByProfile(searchCondition, pagination, super.getContext(), callback);
    }

    private PagedResult decorateResults(PagedResult result) {
        // Rewrites each item's nickname in place with DateUtils.resolveName, keyed by its uin. A
        // null result or item list is returned untouched, and every item must be an
        // NdStrangerUserInfo.
        if (result != null) {
            List items = result.getItems();
            if (items != null) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    NdStrangerUserInfo info = (NdStrangerUserInfo) items.get(i);
                    info.getUserInfo().setNickName(DateUtils.resolveName(info.getUserInfo().getUin(), info.getUserInfo().getNickName()));
                }
            }
        }
        return result;
    }

    @Override
    public ListHolder createHolder(View holder) {
        // The holder reads the bound item: the nickname accessors map to the user info's check-sum
        // field, the display name to its nickname, and the signature to the description text.
        return new UserItemPresenter((NdUserListItem)holder, new DataHolder() {

            @Override
            public String getNickname() {
                return ((NdStrangerUserInfo) item).getUserInfo().getCheckSum();
            }

            @Override
            public void setNickname(String v) {
                ((NdStrangerUserInfo) item).getUserInfo().setCheckSum(v);
            }

            public String getDescription() {
                return DateUtils.getStrangerDescription(StrangerListPage.this.getContext(), (NdStrangerUserInfo) item);
            }

            @Override
            public String getDisplayName() {
                return ((NdStrangerUserInfo) item).getUserInfo().getNickName();
            }

            @Override
            public String getUserId() {
                return ((NdStrangerUserInfo) item).getUserInfo().getUin();
            }

            @Override
            public CharSequence getSignature() {
                return getDescription();
            }
        });
    }

    @Override
    public void clearHolder(ListHolder holder) {
        ((UserItemPresenter) holder).clear();
    }

    public void bindStranger(ListHolder holder, NdStrangerUserInfo data) {
        ((UserItemPresenter) holder).bind(data);
    }

    @Override
    public void bindItem(ListHolder holder, Object item) {
        bindStranger(holder, (NdStrangerUserInfo)item);
    }

    @Override
    public void onItemClick(Object data, ListHolder holder) {
        NdStrangerUserInfo info = (NdStrangerUserInfo)data;
        openProfile(info, holder);
    }

    public void openProfile(NdStrangerUserInfo info, ListHolder holder) {
        String uin = info.getUserInfo().getUin();
        // Opening a result passes only its uin to FriendNavigator.handleUinClick.
        FriendNavigator.handleUinClick(uin);
    }

    @Override
    protected void onDataLoaded(boolean first, int error) {
        if (first) {
            // The condition is restored before the presenter is set up. The view is reset only
            // when a condition was found; without one, the list is left as init set it up.
            restoreCondition();
            listPresenter.init(super.getContext(), resultList, this, paginationState);
            if (searchCondition != null) {
                listPresenter.resetView();
            }
        }
    }


    private void restoreCondition() {
        DataBundle bundle = MessageBus.getPage(3012);
        if (bundle != null) {
            searchCondition = (UserProfile)bundle.getAttribute("Condition_Key");
        }
        // The bundle is removed even when none was found, so a later page instance starts with no
        // condition unless startSearch runs again.
        MessageBus.removePage(3012);
    }

    public static void startSearch(UserProfile condition) {
        // Writes the same id and key that restoreCondition reads, then switches to page id 3006.
        DataBundle bundle = new DataBundle(3012);
        bundle.setAttribute("Condition_Key", condition);
        MessageBus.replacePage(3006, bundle);
    }
}
