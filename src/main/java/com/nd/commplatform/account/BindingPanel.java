package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.ModeResult;
import com.nd.commplatform.widget.BasePage;

import java.util.List;
import java.util.Vector;

/**
 * Shows account settings: an auto-login checkbox, rows leading to password, linked third-party
 * account and phone-security pages, a payment status line and phone verification hints.
 * onDataLoaded sets the checkbox, then on refresh fetches the status and, unless cached, the bound
 * accounts followed by the third-party platform list; accountList and bindedAccounts both being
 * non-null marks cached data. Every onDataLoaded call ends by starting TaskRunner's bind-phone
 * request, whose completion sets the verification texts.
 */
public class BindingPanel extends BasePage {

    /**
     * One handler serves all four clickable views and tells them apart by identity.
     */
    class ClickHandler implements OnClickListener {

        private ClickHandler() {
        }

        @Override
        public void onClick(View v) {
            if (v == syncCheckBox) {
                boolean sync = syncCheckBox.isChecked();
                // The new checked state goes straight to setUpdateCheck; onDataLoaded later sets
                // the box from isAutoLoginEnabled.
                AccountService.getInstance().setUpdateCheck(sync, getContext());
            } else if (v == passwordRow) {
                // The page that replaces this one depends on isPaymentEnabled.
                if (AccountService.getInstance().isPaymentEnabled()) {
                    MessageBus.replacePage(1109, null);
                } else {
                    MessageBus.replacePage(1117, null);
                }

            } else if (v == accountListRow) {
                // Taps are ignored until both lists have loaded and at least one platform exists;
                // both lists then travel to the next page under the keys list and binded.
                if (bindedAccounts == null || accountList == null || accountList.size() == 0) {
                    return;
                }
                DataBundle bundle = new DataBundle(4003);
                bundle.setAttribute("list", accountList);
                bundle.setAttribute("binded", bindedAccounts);

                MessageBus.replacePage(1115, bundle);
            } else if (v == securityRow) {
                if (BindState.hasBound()) {
                    PasswordResetPage.sendResetRequest();
                } else {
                    PhoneVerifyPage.dismissPhoneVerify();
                }
            }
        }

    };

    protected TextView                   summaryView;
    protected CheckBox                   syncCheckBox;
    protected View                       passwordRow;
    protected TextView                   statusView;
    protected View                       accountListRow;
    protected View                       securityRow;
    protected TextView                   securityHintView;
    private ImageView                    iconView;
    private TextView                     bindHintView;
    private TextView                     verifyTipView;
    private View                         listContainer;
    /**
     * Third-party platforms from requestThirdPlatforms and accounts already bound from
     * queryAccountListByType; null means not fetched yet.
     */
    private List                         accountList;
    private List                         bindedAccounts;

    public BindingPanel(Context context) {
        super(context);
    }

    /**
     * Only emptiness of the list matters: null or empty hides the row, otherwise the row is shown
     * with its icon and hint.
     */
    private void refreshBindState(final List list) {
        if (list == null || list.size() == 0) {
            accountListRow.setVisibility(View.GONE);
        } else {
            accountListRow.setVisibility(View.VISIBLE);
            iconView.setImageResource(ResourceIds.DrawableIds.accountListIcon);
            bindHintView.setText(ResourceIds.StringRes.bindAccountListHintText);
        }
    }

    /**
     * Fetches the status under request key 4 without touching the loading indicator; the status
     * panel, hidden in onViewCreated, is revealed on success and failure alike, and on success its
     * text follows isPaymentEnabled.
     */
    private void loadBindStatus() {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void callback(int result, Object data) {
                onBindStatus(result, (ModeResult) data);
            }

            public void onBindStatus(int result, ModeResult data) {
                removeRequests(4);
                findViewById(ResourceIds.IdRes.bindStatusPanel).setVisibility(View.VISIBLE);
                if (result == 0) {
                    if (AccountService.getInstance().isPaymentEnabled()) {
                        statusView.setText(ResourceIds.StringRes.bindStatusEnabledText);
                    } else {
                        statusView.setText(ResourceIds.StringRes.bindStatusDisabledText);
                    }
                } else {
                    ToastUtil.showError(this, getContext(), result);
                }
            }
        };
        replaceRequest(4, callback, true);
        AccountService.getInstance().resetUserSettings(getContext(), callback);
    }

    /**
     * Second step of the chain, run only after the bound accounts arrive; a failure stores an
     * empty list, so both lists are non-null, a later refresh takes the cached branch instead of
     * fetching again, and the row keeps its earlier visibility.
     */
    private void loadAccountList() {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void callback(int result, Object data) {
                onAccountList(result, (List) data);
            }

            public void onAccountList(int result, List list) {
                updateLoading(false);
                removeRequests(2);
                if (result == 0) {
                    accountList = list;
                    refreshBindState(accountList);
                } else {
                    accountList = new Vector();
                    ToastUtil.showError(this, getContext(), result);
                }
            }
        };

        updateLoading(false);
        replaceRequest(2, callback, true);

        updateLoading(true);
        AccountService.getInstance().requestThirdPlatforms(getContext(), callback);
    }

    /**
     * First step: on success a null list becomes empty and loadAccountList starts; on failure both
     * lists are emptied and the whole list area is hidden.
     */
    private void loadBindedAccounts() {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void callback(int result, Object data) {
                onBindedAccounts(result, (List) data);
            }

            public void onBindedAccounts(int result, List list) {
                updateLoading(false);
                if (result == 0) {
                    if (list == null) {
                        bindedAccounts = new Vector();
                    } else {
                        bindedAccounts = list;
                    }
                    loadAccountList();
                } else {
                    bindedAccounts = new Vector();
                    accountList = new Vector();
                    listContainer.setVisibility(View.GONE);
                    ToastUtil.showError(this, getContext(), result);
                }
            }
        };

        updateLoading(false);
        replaceRequest(1, callback, true);

        updateLoading(true);
        AccountService.getInstance().queryAccountListByType(getContext(), callback);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutRes.bindingLayout, null);
    }

    @Override
    protected void prepare() {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringRes.bindPageTitleText);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = false;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        ClickHandler handler = new ClickHandler();

        summaryView = (TextView) view.findViewById(ResourceIds.IdRes.bindSummary);

        syncCheckBox = (CheckBox) view.findViewById(ResourceIds.IdRes.bindSyncCheck);
        syncCheckBox.setOnClickListener(handler);

        passwordRow = view.findViewById(ResourceIds.IdRes.bindPasswordRow);
        passwordRow.setOnClickListener(handler);
        statusView = (TextView) view.findViewById(ResourceIds.IdRes.bindStatus);
        
        listContainer = view.findViewById(ResourceIds.IdRes.bindListContainer);
        accountListRow = view.findViewById(ResourceIds.IdRes.bindAccountListRow);
        accountListRow.setOnClickListener(handler);
        iconView = (ImageView) view.findViewById(ResourceIds.IdRes.bindIcon);
        bindHintView = (TextView) view.findViewById(ResourceIds.IdRes.bindHint);
        
        securityRow = view.findViewById(ResourceIds.IdRes.bindSecurityRow);
        securityRow.setOnClickListener(handler);
        securityHintView = (TextView) view.findViewById(ResourceIds.IdRes.bindSecurityHint);
        verifyTipView = (TextView) view.findViewById(ResourceIds.IdRes.bindVerifyTip);
        
        summaryView.setText(getContext().getString(ResourceIds.StringRes.bindSummaryFormatText, AccountService.getInstance().getNickName()));
        
        // The status panel stays hidden until loadBindStatus gets a reply.
        view.findViewById(ResourceIds.IdRes.bindStatusPanel).setVisibility(View.GONE);
    }

    @Override
    protected void onDataLoaded(boolean refresh, int errorCode) {
        // The checkbox is updated on every call, refresh or not.
        syncCheckBox.setChecked(AccountService.getInstance().isAutoLoginEnabled(getContext()));
        if (refresh) {
            loadBindStatus();
            if (accountList == null || bindedAccounts == null) {
                loadBindedAccounts();
            } else {
                refreshBindState(accountList);
            }
        } else {
            // Without refresh nothing is fetched: the status text comes from the current
            // isPaymentEnabled value and the row is redrawn only from cached lists.
            if (AccountService.getInstance().isPaymentEnabled()) {
                statusView.setText(ResourceIds.StringRes.bindStatusEnabledText);
            } else {
                statusView.setText(ResourceIds.StringRes.bindStatusDisabledText);
            }
            if (accountList != null && bindedAccounts != null) {
                refreshBindState(accountList);
            }
        }
        // Loading stays on until the task completes. The binding flag is reset before the task
        // starts.
        updateLoading(true);
        TaskRunner.setBinding(false);
        TaskRunner.requestBindPhone(getContext(), new TaskRunner.OnCompleteListener() {

            @Override
            public void onComplete() {
                updateLoading(false);
                // Verified and not binding gives the verified texts; otherwise the tip reads
                // unverified, and the security hint is the binding text while isBinding holds,
                // else the default.
                if (TaskRunner.isVerified() && !TaskRunner.isBinding()) {
                    verifyTipView.setText(ResourceIds.StringRes.verifyTipVerifiedText);
                    securityHintView.setText(ResourceIds.StringRes.securityHintVerifiedText);
                } else {
                    verifyTipView.setText(ResourceIds.StringRes.verifyTipUnverifiedText);
                    if (TaskRunner.isBinding()) {
                        securityHintView.setText(ResourceIds.StringRes.securityHintBindingText);
                    } else {
                        securityHintView.setText(ResourceIds.StringRes.securityHintDefaultText);
                    }
                }
            }
        });
    }
}
