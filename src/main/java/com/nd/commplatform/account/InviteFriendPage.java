/*
 * Lets the user pick up to ten app friends to invite. open() stores the invite text and app id.
 * The first incremental load reads them and hands the page to a RechargeRecordController; its
 * loadPage() calls query AccountService and wrap each page into FriendItem objects. Tapping a row
 * toggles it and updates a SparseArray of selected items. notifyLoading() then turns the dirty
 * flag, subtitle and click listener into a confirm action that opens InviteFriendsPage with the
 * chosen items. Later loads clear the selection if it holds an allowed item, then refresh the
 * rows.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdInviteFriendListItem;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendPage extends BasePage implements ListAdapterDelegate {

    private RechargeRecordController listController = new RechargeRecordController();
    private PagedResultList pageState = new PagedResultList();

    /**
     * Keyed by the hash code of the friend's uin string; put replaces any entry stored under the
     * same key.
     */
    private SparseArray<FriendItem> selected = new SparseArray<FriendItem>();

    private ListView listView;
    private TextView emptyText;

    private String inviteDesc;
    private int appId;

    public InviteFriendPage(Context context) {
        super(context);
        appId = AccountService.getInstance().getAppId();
    }

    public static void open(String inviteDesc, int app) {
        // Key 0x75 is what readArguments() reads and removes; 3008 is the page id passed to
        // replacePage.
        DataBundle data = new DataBundle(0x75);
        data.setAttribute("inviteDesc", inviteDesc);
        data.setAttribute("app", app);
        MessageBus.replacePage(3008, data);
    }

    private static PagedResult copyPage(PagedResult page) {
        return FriendItem.copyPage(page);
    }

    /**
     * Clears the whole selection as soon as one selected item is allowed, and resets the confirm
     * state. For example, a selection of A (not allowed) and B (allowed) is cleared entirely. If
     * the selection is empty or nothing in it is allowed, it is kept.
     */
    private void clearSelectionIfAny() {
        int size = selected.size();
        for (int i = 0; i < size; i++) {
            if (selected.valueAt(i).isAllowed()) {
                selected.clear();
                notifyLoading(false);
                return;
            }
        }
    }

    /**
     * Acts only when the flag changes, so repeated calls with the same value do not call
     * notifyStart() again. Turning it on sets the confirm subtitle and a listener that builds the
     * selection list at click time. Turning it off only resets dirty and leaves the subtitle and
     * listener as they were.
     */
    private void notifyLoading(boolean flag) {
        if (dirty != flag) {
            dirty = flag;
            if (dirty) {
                subtitle = getContext().getString(ResourceIds.StringRes.inviteConfirm);
                clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InviteFriendsPage.open(selectedList(), inviteDesc);
                    }
                };
            }
            notifyStart();
        }
    }

    private boolean isSelectionFull() {
        // At exactly ten selected items the selection counts as full.
        return selected.size() >= 10;
    }

    private void showEmptyView() {
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order follows the SparseArray's ascending keys, which are uin hashes, not the order in which
     * items were selected.
     */
    private List selectedList() {
        List list = new ArrayList();
        int size = selected.size();
        for (int i = 0; i < size; i++) {
            list.add(selected.valueAt(i));
        }
        return list;
    }

    /**
     * A missing app entry leaves appId unchanged, which on first use is the current app set in the
     * constructor.
     */
    private void readArguments() {
        DataBundle data = MessageBus.getPage(0x75);
        if (data != null) {
            inviteDesc = (String) data.getAttribute("inviteDesc");
            Integer app = (Integer) data.getAttribute("app");
            if (app != null) {
                appId = app;
            }
        }
        MessageBus.removePage(0x75);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutRes.inviteFriendList, null);
    }

    @Override
    protected void prepare() {
        Context c = super.getContext();
        cancelable = true;
        reloadable = true;
        label = c.getString(ResourceIds.StringRes.inviteFriendTitle);
        dirty = false;
        animated = true;
        scrollable = false;
    }

    @Override
    protected void onViewCreated(View view) {
        listView = (ListView) view.findViewById(ResourceIds.IdRes.friendListView);
        emptyText = (TextView) view.findViewById(ResourceIds.IdRes.inviteTipText);
    }

    @Override
    public void showEmptyText(View loadingView, int position) {
        final NdListBlankView blankView = (NdListBlankView) loadingView;
        blankView.showSecondary(ResourceIds.StringRes.inviteFriendEmpty);
    }

    @Override
    public void updateFooter(View progressView, int position, int size, boolean flag) {
        NdListViewFooter footer = (NdListViewFooter) progressView;
        footer.setLoading(flag);
    }

    /**
     * The toast blocks a toggle only when the item is not allowed, not yet selected and ten are
     * already selected. Deselecting, or picking an allowed item, is never blocked. Otherwise the
     * presenter's handleAction() decides. On success the item is stored or removed according to
     * isSelected(), and the confirm action follows whether anything remains selected.
     */
    public void onItemToggle(FriendItem item, ListHolder router) {
        if (!item.isAllowed() && !item.isSelected() && isSelectionFull()) {
            ToastUtil.showMessage(getContext(), ResourceIds.StringRes.inviteLimitReached);
        } else {
            boolean success = ((InviteFriendItemPresenter) router).handleAction();
            if (success) {
                // Needs friend, user and uin to be non-null.
                int key = item.friend.getUser().getUin().hashCode();
                if (item.isSelected()) {
                    selected.put(key, item);
                } else {
                    selected.remove(key);
                }
                notifyLoading(selected.size() > 0);
            }
        }
    }

    @Override
    public void clearHolder(ListHolder listholder) {
        ((InviteFriendItemPresenter) listholder).reset();
    }

    public void bindItem(ListHolder router, FriendItem item) {
        InviteFriendItemPresenter presenter = (InviteFriendItemPresenter) router;
        presenter.bind(item);
    }

    @Override
    public void bindItem(ListHolder listholder, Object item) {
        bindItem(listholder, (FriendItem) item);
    }

    @Override
    public void onItemClick(Object item, ListHolder router) {
        this.onItemToggle((FriendItem)item, router);
    }

    @Override
    protected void onDataLoaded(boolean isIncremental, int position) {
        // The first load reads arguments and builds the list; later loads apply
        // clearSelectionIfAny() and let the controller refresh its rows.
        if (isIncremental) {
            readArguments();
            listController.init(super.getContext(), listView, this, pageState);
            listController.resetView();
        } else {
            clearSelectionIfAny();
            listController.notifyDataChanged();
        }
    }

    @Override
    public View createBlankView(LayoutInflater inflater) {
        return (NdListBlankView) inflater.inflate(ResourceIds.LayoutRes.listBlank, null);
    }

    @Override
    public ListHolder createHolder(View view) {
        // In this row model, checked means not allowed and flagged means selected. toggle() flips
        // the FriendItem's selected field, which onItemToggle reads after handleAction(). The
        // display name is the real name resolved in copyPage, and the signature is the
        // friend-level nickname rather than the user's.
        CheckableItemModel model = new CheckableItemModel() {

            @Override
            public String getNickname() {
                return ((FriendItem)item).friend.getUser().getNickname();
            }

            @Override
            public void setNickname(String s) {
                ((FriendItem)item).friend.getUser().setNickname(s);
            }

            @Override
            public String getDisplayName() {
                return ((FriendItem)item).friend.getUser().getRealName();
            }

            @Override
            public String getUserId() {
                return ((FriendItem)item).friend.getUser().getUin();
            }

            @Override
            public CharSequence getSignature() {
                return getFriendNickname();
            }

            public String getFriendNickname() {
                return ((FriendItem)item).friend.getNickname();
            }

            @Override
            public boolean isFlagged() {
                return ((FriendItem)item).isSelected();
            }

            @Override
            public void toggle() {
                ((FriendItem)item).selected = !((FriendItem)item).selected;
            }

            @Override
            public boolean isChecked() {
                return !((FriendItem)item).isAllowed();
            }
        };

        return new InviteFriendItemPresenter((NdInviteFriendListItem) view, model);
    }

    @Override
    public void loadPage(int page) {
        AccountService service = AccountService.getInstance();
        ResultCallback rc = new ResultCallback() {

            public void onResult(int code, PagedResult result) {
                // The controller gets the FriendItem copy, not the raw result. The tip text
                // appears only for a successful result with a position above 0, and nothing here
                // hides it again.
                listController.onIconLoaded(this, code, copyPage(result));
                if (code == 0
                        && result != null
                        && result.getPosition() > 0) {
                    showEmptyView();
                }
            }

            @Override
            public void callback(int code, Object obj) {
                onResult(code, (PagedResult) obj);
            }
        };
        super.addGlobalRequest(rc);

        NdPagination pagination = new NdPagination();
        // Controller page 0 is requested as page index 1, and the size comes from the shared
        // pageState.
        pagination.setPageIndex(page + 1);
        pagination.setPageSize(pageState.getPageSize());
        service.queryAppFriends(pagination, appId, super.getContext(), rc);
    }

    @Override
    public View createFooterView(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(ResourceIds.LayoutRes.listFooter, null);
    }

    @Override
    public void styleBlankView(View loadingView) {
        NdListBlankView blankView = (NdListBlankView) loadingView;
        blankView.showEmpty(0);
    }

    @Override
    public View createProgressView(LayoutInflater inflater) {
        return (NdInviteFriendListItem) inflater.inflate(ResourceIds.LayoutRes.inviteFriendListItem, null);
    }
}
