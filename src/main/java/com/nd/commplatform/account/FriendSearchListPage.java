/*
 * Shows a paged list of one user's friends. search puts the uin and name in a DataBundle under key
 * 3004 and replaces the page. onDataLoaded reads and removes that bundle, sets the title, and
 * starts a RechargeRecordController, which calls back here to create rows, load pages and handle
 * taps. Pages come from AccountService.queryFriends, and resolveNames rewrites each result's
 * nicknames before the controller sees it. Tapping a friend hands its uin to FriendNavigator.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;

import java.util.List;

public class FriendSearchListPage extends BasePage implements ListAdapterDelegate {
    private RechargeRecordController listController = new RechargeRecordController();
    private PagedResultList pager = new PagedResultList();
    private ListView listView;
    private String searchName;
    private String uin;

    public FriendSearchListPage(Context arg0) {
        super(arg0);
    }

    /**
     * Replaces each item's user nickname in place with DateUtils.resolveName, given the user's uin
     * and current nickname, and returns the same object. A null page or a null item list passes
     * through untouched, and every item must be an NdFriendUserInfo.
     */
    private PagedResult resolveNames(PagedResult pg) {
        if(null != pg) {
            List items = pg.getItems();
            if(null != items) {
                for(int i = 0, count = items.size(); i < count; i++) {
                    NdFriendUserInfo info = (NdFriendUserInfo) items
                            .get(i);
                    info.getUser().setNickName(DateUtils.resolveName(info.getUser().getUin(), info.getUser().getNickName()));
                }
            }
        }
        return pg;
    }

    public static void search(String uin, String name) {
        DataBundle b = new DataBundle(3004);
        b.setAttribute("Uin", uin);
        b.setAttribute("Name", name);
        MessageBus.replacePage(112, b);
    }

    /**
     * Uses the bundle once. When a name was passed, the title uses the name format; otherwise it
     * uses the plain friends title. notifyStart then publishes it.
     */
    private void loadArgs() {
        DataBundle b = MessageBus.getPage(3004);
        if(null != b) {
            uin = (String) b.getAttribute("Uin");
            searchName = (String) b.getAttribute("Name");
        }
        MessageBus.removePage(3004);
        if(null != searchName) {
            label = super.getContext().getString(ResourceIds.StringRes.userFriendsTitleFormat);
            label = String.format(label, searchName);
        } else {
            label = super.getContext().getString(ResourceIds.StringRes.userFriendsTitle);
        }
        notifyStart();
    }

    @Override
    protected View createView(LayoutInflater arg0) {
        listView = (ListView) arg0.inflate(ResourceIds.LayoutRes.listView, null, false);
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
        // Default title, which loadArgs replaces; there is no action button, since subtitle and
        // clickListener are null.
        label = me.getString(ResourceIds.StringRes.userFriendsTitle);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable = false;
    }

    @Override
    protected void onDataLoaded(boolean arg0, int arg1) {
        if(arg0) {
            loadArgs();
            listController.init(super.getContext(), listView, this, pager);
            // The list is reset, and so starts loading, only when a uin was passed.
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
        // The DataHolder reads from its item field, which must hold an NdFriendUserInfo. The
        // nickname getter and setter use the user-level nickname, the signature line shows the
        // friend record's own nickname, and the display name comes from DateUtils.getFriendName.
        UserItemPresenter user = new UserItemPresenter((NdUserListItem) arg0,
                new DataHolder() {

            @Override
            public String getNickname() {
                return ((NdFriendUserInfo)item).getUser().getNickname();
            }

            @Override
            public void setNickname(String nickname) {
                ((NdFriendUserInfo)item).getUser().setNickname(nickname);
            }

            public String getFriendNickname() {
                return ((NdFriendUserInfo)item).getNickname();
            }

            @Override
            public String getDisplayName() {
               return DateUtils.getFriendName(FriendSearchListPage.this.getContext(), (NdFriendUserInfo)item);
            }

            @Override
            public String getUserId() {
                return ((NdFriendUserInfo)item).getUser().getUin();
            }

            @Override
            public CharSequence getSignature() {
                return getFriendNickname();
            }
        });
        return user;
    }

    @Override
    public void bindItem(ListHolder arg0, Object arg1) {
        bindFriendItem(arg0, (NdFriendUserInfo) arg1);
    }

    public void bindFriendItem(ListHolder holder, NdFriendUserInfo info) {
        UserItemPresenter user = (UserItemPresenter) holder;
        // The row background is applied both before binding and before clearing, so reused rows
        // get it again each time.
        user.applyRowBackground();
        user.bind(info);
    }

    @Override
    public void clearHolder(ListHolder arg0) {
        UserItemPresenter user = (UserItemPresenter) arg0;
        user.applyRowBackground();
        user.clear();
    }

    @Override
    public View createFooterView(LayoutInflater arg0) {
        return (NdListViewFooter) arg0
                .inflate(ResourceIds.LayoutRes.listFooter, null);
    }

    @Override
    public void loadPage(int arg0) {
        AccountService acc = AccountService.getInstance();
        ResultCallback callback = new ResultCallback() {

            public void onResult(int result, PagedResult pg) {
                listController.onIconLoaded(this, result,
                        resolveNames(pg));
            }

            @Override
            public void callback(int result, Object data) {
                onResult(result, (PagedResult) data);
            }

        };
        addGlobalRequest(callback);
        NdPagination pg = new NdPagination();
        // Server pages count from 1: controller page 0 is sent as pageIndex 1 and page 2 as 3; the
        // page size comes from the shared PagedResultList.
        pg.setPageIndex(arg0 + 1);
        pg.setPageSize(pager.getPageSize());
        acc.queryFriends(uin, pg, super.getContext(), callback);
    }

    @Override
    public void showEmptyText(View arg0, int arg1) {
        ((NdListBlankView) arg0).showSecondary(ResourceIds.StringRes.noFriendsText);
    }

    @Override
    public void styleBlankView(View arg0) {
        ((NdListBlankView) arg0).showEmpty(ResourceIds.Colors.blankText);
    }

    @Override
    public View createProgressView(LayoutInflater arg0) {
        return (NdUserListItem) arg0.inflate(ResourceIds.LayoutRes.userListItem, null);
    }

    @Override
    public void updateFooter(View arg0, int index, int count, boolean loading) {
        NdListViewFooter fo = (NdListViewFooter) arg0;
        fo.setLoading(loading);
    }

    @Override
    public void onItemClick(Object arg0, ListHolder pos) {
        openFriend((NdFriendUserInfo)arg0, pos);
    }

    public void openFriend(NdFriendUserInfo info, ListHolder pos) {
        // The destination is chosen from the friend's user uin alone.
        FriendNavigator.handleUinClick(info.getUser().getUin());
    }
}
