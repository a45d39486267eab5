/*
 * Shows a page listing purchasable products for one app, headed by a card with the user's balance.
 * When the page comes to the foreground, onDataLoaded reads the page arguments and loadGoodsInfo
 * fetches the balance. Only on success does it store accountInfo, build the list through
 * listPresenter and request a message to show in a dialog. The presenter calls back through the
 * HeaderProvider and ListAdapterDelegate methods to create header, footer, blank and item views,
 * and calls loadPage for each page. accountInfo is shared state read by the header card, item
 * binding and product selection, so those paths need it set first.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.CurrencyAmount;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;
import com.nd.commplatform.widget.goods.NdGoodsListItem;

import java.text.DecimalFormat;

public class GoodsListView extends BasePage implements HeaderProvider,
        ListAdapterDelegate {
    /**
     * Drives paging and view recycling for the list; it is configured in setupList and asked to
     * redraw from onDataLoaded.
     */
    private RechargeRecordController listPresenter = new RechargeRecordController();
    /**
     * Shared paging state; its page size sets the size of every product query made in loadPage.
     */
    private PagedResultList pageState = new PagedResultList();
    private ListView listView;
    /**
     * Query filters filled by readArguments. appId, feedType and packageId keep their previous
     * values when an argument is missing, while cateId becomes null.
     */
    private int appId = 0;
    private String cateId;
    private int feedType = 0;
    private int packageId;
    /**
     * Balance and currency from the last successful refresh, null until then. The header
     * signature, item binding and addToCart all dereference it.
     */
    private CurrencyAmount accountInfo;
    /**
     * Assigned only in createBlankView, so hideBlankView and notifyLoading check it for null
     * before use.
     */
    private NdListBlankView blankView;

    UserItemPresenter userInfoLoader;

    public GoodsListView(Context context) {
        super(context);
    }

    /**
     * A new presenter is built whenever a header view is passed, or when none exists yet, so a
     * recreated header gets its own binding. A null argument with an existing presenter only
     * rebinds it to the current accountInfo.
     */
    private void refreshUserItem(NdUserListItem userItem) {
        if (null != userItem || null == userInfoLoader) {
            userInfoLoader = new UserItemPresenter(userItem, new DataHolder() {
                private String nickname = null;

                @Override
                public String getUserId() {
                    return AccountService.getInstance().getGameId();
                }

                @Override
                public String getDisplayName() {
                    return AccountService.getInstance().getChannelId();
                }

                @Override
                public CharSequence getSignature() {
                    // Builds prefix, amount, currency unit and name, and colors only the amount.
                    // For example, 12.5 is formatted as "12.50", and the span from start to end
                    // covers exactly those five characters.
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(getContext().getString(
                            ResourceIds.StringRes.balance_prefix));
                    int start = ssb.length();
                    ssb.append(new DecimalFormat("0.00").format(accountInfo.getAmount()));
                    int end = ssb.length();
                    ssb.append(accountInfo.getCurrency().getUnit());
                    ssb.append(accountInfo.getCurrency().getName());
                    ssb.setSpan(
                            new ForegroundColorSpan(getContext().getResources()
                                    .getColor(ResourceIds.Colors.balance_highlight)), start,
                            end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return ssb;
                }

                @Override
                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                @Override
                public String getNickname() {
                    return this.nickname;
                }
            });
            userInfoLoader.bind(accountInfo, false);
        } else {
            userInfoLoader.bind(accountInfo, false);
        }
    }

    /**
     * UserInfoManager may consume the message first; only text it does not handle is shown, with
     * newlines turned into spaces, in a dialog with one confirm button.
     */
    private void showMessage(String message) {
        if (!isMessageHandled(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message.replace('\n', ' ').replace('\r', '\uFEFF'));
            builder.setPositiveButton(ResourceIds.StringRes.dialog_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(true);
            AlertDialog dialog = builder.show();
            // Set after show(): the back key still cancels the dialog, but a touch outside it does
            // not.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    // 获取账号余额，显示购买信息
    private void loadGoodsInfo() {
        // A nonzero code or a null result hides the blank view and ends the chain. Only a real
        // balance goes on to list setup and the message request, so the list is set up after
        // accountInfo exists.
        ResultCallback infoCallback = new ResultCallback() {
            public void onResult(int code, CurrencyAmount info) {
                updateLoading(false);

                if (code != 0) {
                    hideBlankView();
                    ToastUtil.showError(this, getContext(),
                            code);
                } else {
                    if (null == info) {
                        hideBlankView();
                    } else {
                        accountInfo = info;
                        setupList();
                        loadBalance();
                    }
                }
            }

            @Override
            public void callback(int code, Object ret) {
                onResult(code, (CurrencyAmount) ret);
            }
        };
        updateLoading(true);
        addGlobalRequest(infoCallback);
        UserInfoManager.getInstance().refreshCurrency(getContext(),
                infoCallback, false);
    }

    private boolean isMessageHandled(String message) {
       return UserInfoManager.getInstance().updateAccount(message);
    }

    private void hideBlankView() {
        if (null != blankView) {
            blankView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the argument is true, this shows the blank view with the empty-list text, but only if
     * the view already has RelativeLayout params; when false, it hides the view. The list's own
     * empty view is cleared first, so the two never show together.
     */
    private void notifyLoading(boolean isLoading) {
        if (null == blankView) {
            return;
        }
        listView.setEmptyView(null);
        if (!isLoading) {
            blankView.setVisibility(View.INVISIBLE);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blankView
                    .getLayoutParams();
            if (null != lp) {
                blankView.setVisibility(View.VISIBLE);
                blankView.showSecondary(ResourceIds.StringRes.goods_list_empty);
                blankView.setLayoutParams(lp);
                blankView.invalidate();
            }
        }
    }

    private void setupList() {
        listPresenter.setHeaderProvider(this);
        listPresenter.init(super.getContext(), listView, this, pageState);
        listPresenter.resetView();
    }

    /**
     * The bundle is removed after reading, and also when it is absent, so the arguments are
     * consumed once. A later foreground load keeps the values already held.
     */
    private void readArguments() {
        DataBundle parameters = MessageBus.getPage(7060);
        if (null != parameters) {
            Integer rawValue = (Integer) parameters.getAttribute("appId");
            if (null != rawValue) {
                appId = rawValue;
            }

            cateId = (String) parameters.getAttribute("cateId");

            rawValue = (Integer) parameters.getAttribute("feedType");
            if (null != rawValue) {
                feedType = rawValue;
            }
            rawValue = (Integer) parameters.getAttribute("packageId");
            if (null != rawValue) {
                packageId = rawValue;
            }
        }
        MessageBus.removePage(7060);
    }

    // 获取应用消息，有内容时弹窗显示
    private void loadBalance() {
        // Shows a dialog only for a successful, non-empty message. Error codes go to ToastUtil.
        ResultCallback balanceCallback = new ResultCallback() {
            public void onResult(int code, String message) {
                updateLoading(false);

                if (code != 0) {
                    ToastUtil.showError(this, getContext(),
                            code);
                } else {
                    if (null != message && message.length() != 0) {
                        GoodsListView.this.showMessage(message);
                    }
                }
            }

            @Override
            public void callback(int code, Object ret) {
                onResult(code, (String) ret);
            }
        };
        addGlobalRequest(balanceCallback);
        updateLoading(true);
        // Requests a text message for appId; the balance itself was already stored by
        // loadGoodsInfo.
        AccountService.getInstance().requestPromotion(appId,
                getContext(), balanceCallback);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutRes.goods_list_page, null);
    }

    @Override
    protected void prepare() {
        Context context = super.getContext();

        cancelable = true;
        reloadable = true;
        label = context.getString(ResourceIds.StringRes.goods_list_title);
        dirty = false;
        animated = false;
        scrollable = false;
    }

    @Override
    protected void onViewCreated(View view) {
        // listView must be set before the balance request succeeds, because setupList and
        // notifyLoading both use it.
        this.listView = (ListView) view.findViewById(ResourceIds.IdRes.goods_list);
    }

    @Override
    public void showEmptyText(View view, int pagedResultCode) {
        NdListBlankView blankView = (NdListBlankView) view;
        blankView.showSecondary(ResourceIds.StringRes.goods_list_empty);
    }

    @Override
    public void updateFooter(View footerView, int pos, int total, boolean visible) {
        NdListViewFooter footer = (NdListViewFooter) footerView;
        // The footer shows its loading state while the presenter reports it visible.
        footer.setLoading(visible);
    }

    @Override
    public void onHeaderBound(View headerView, int pos, Object item) {
    }

    @Override
    public void clearHolder(ListHolder holder) {
        ProductItemBinder productBinder = (ProductItemBinder) holder;
        productBinder.clear();
    }

    /**
     * Requires accountInfo to be non-null, because its currency is passed to the binder along with
     * the product.
     */
    public void bindGoodsItem(ListHolder holder, NdProductInfo product) {
        ProductItemBinder productBinder = (ProductItemBinder) holder;
        productBinder.bind(product, accountInfo.getCurrency());
    }

    @Override
    public void bindItem(ListHolder holder, Object item) {
        NdProductInfo product = (NdProductInfo) item;
        bindGoodsItem(holder, product);
    }

    public void addToCart(NdProductInfo product, ListHolder holder) {
        // Publishes the chosen product, appId and current currency for the purchase page to pick
        // up.
        ProductPurchaseView.publishSelection(appId, product, accountInfo.getCurrency());
    }

    @Override
    public void onItemClick(Object opaque, ListHolder extra) {
        NdProductInfo product = (NdProductInfo) opaque;
        addToCart(product, extra);
    }

    @Override
    protected void onDataLoaded(boolean isForeground, int pageId) {
        // In the foreground, this reads the arguments and starts the balance, list and message
        // chain. Otherwise it reuses the cached currency if there is one, rebinds the header
        // without replacing its presenter, and asks the list to redraw.
        if (isForeground) {
            readArguments();
            loadGoodsInfo();
        } else {
            CurrencyAmount currencyInfo = UserInfoManager.getInstance()
                    .getCurrencyInfo();
            if (null != currencyInfo) {
                accountInfo = currencyInfo;
            }

            refreshUserItem(null);
            listPresenter.notifyDataChanged();
        }
    }

    @Override
    public View createBlankView(LayoutInflater inflater) {
        blankView = (NdListBlankView) inflater.inflate(
                ResourceIds.LayoutRes.list_blank, null);
        return blankView;
    }

    @Override
    public ListHolder createHolder(View convertView) {
        return new ProductItemBinder(
                (NdGoodsListItem) convertView);
    }

    @Override
    public void loadPage(int pageIndex) {
        final AccountService service = AccountService.getInstance();

        ResultCallback resultCallback = new ResultCallback() {
            // The result goes to the presenter first. The empty-list view is then shown only when
            // the call succeeded and reported position 0; an error or a later position hides it.
            public void onResult(int i, PagedResult pagedResult) {
                listPresenter.onIconLoaded(this, i, pagedResult);
                boolean empty = (i == 0) &&
                        (pagedResult != null) &&
                        (pagedResult.getPosition() == 0);
                notifyLoading(empty);
            }

            @Override
            public void callback(int i, Object ret) {
                onResult(i, (PagedResult) ret);
            }
        };

        addGlobalRequest(resultCallback);
        NdPagination pagination = new NdPagination();
        // pageIndex counts from zero while the query counts from one, so page 0 is requested as
        // page 1.
        pagination.setPageIndex(1 + pageIndex);
        pagination.setPageSize(pageState.getPageSize());

        // 获取商品列表
        service.queryProductList(appId, cateId,
                feedType, packageId, pagination, getContext(), resultCallback);
    }

    @Override
    public View createFooterView(LayoutInflater inflater) {
        return (NdListViewFooter) inflater.inflate(
                ResourceIds.LayoutRes.list_footer, null);
    }

    @Override
    public void styleBlankView(View emptyView) {
        NdListBlankView blankView = (NdListBlankView) emptyView;
        blankView.showEmpty(0);
    }

    @Override
    public View createProgressView(LayoutInflater inflater) {
        return (NdGoodsListItem) inflater.inflate(
                ResourceIds.LayoutRes.goods_list_item, null);
    }

    @Override
    public View createHeaderView(LayoutInflater inflater) {
        RelativeLayout result = new RelativeLayout(getContext());
        NdUserListItem userListItem = (NdUserListItem) inflater.inflate(
                ResourceIds.LayoutRes.user_list_item, null);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        // 20 dp converted to pixels, for example 40 px at density 2.0; the bottom margin mirrors
        // the top.
        rl.topMargin = (int) (20.f * getResources().getDisplayMetrics().density);
        rl.bottomMargin = rl.topMargin;
        result.addView(userListItem, rl);
        userListItem.setBackgroundResource(ResourceIds.DrawableIds.user_item_background);
        // Passing the new view makes refreshUserItem build a fresh presenter bound to it.
        refreshUserItem(userListItem);
        return result;
    }

}
