package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.LoginCredentials;
import com.nd.commplatform.widget.BasePage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lists remembered account names from SearchHistory and lets the user log in as one of them or, in
 * edit mode, delete one. HistoryAdapter rebuilds its items from SearchHistory.getSuggestions and
 * marks the entry equal to the current nickname; each row view carries a HistoryItemHolder as its
 * tag, which binds an item and handles that row's taps. Login tries a stored sign first and falls
 * back to PaymentManager's login flow, while a delete waits for AccountService.queryUrl to succeed
 * before RemoveCallback drops the record. Each request goes through replaceRequest under a
 * REQUEST_* key.
 */
public class AccountHistoryPanel extends BasePage implements OnClickListener {

    /**
     * Row data; the expanded flag lives here rather than in the view so that it survives row
     * recycling and bind can reapply it.
     */
    class HistoryItem {
        private String  name;
        private boolean current;
        private boolean expanded;

        public HistoryItem(String str, boolean curr) {
            name = str;
            current = curr;
            expanded = false;
        }

        public boolean isCurrent() {
            return current;
        }

        public String getName() {
            return name;
        }

        public void setExpanded(boolean exp) {
            expanded = exp;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * View holder stored as the row view's tag; it lives as long as its row view and is rebound to
     * a different HistoryItem whenever the ListView recycles that view.
     */
    class HistoryItemHolder implements OnClickListener {

        /**
         * The item last passed to bind; the tap handlers act on it, so it changes as rows are
         * recycled.
         */
        HistoryItem          item;
        
        TextView             nameView;
        View                 deleteView;
        View                 loginView;
        View                 expandView;
        View                 extraView;
        
        private RotateAnimation     expandAnim;
        private RotateAnimation     collapseAnim;
        private TranslateAnimation  slideInAnim;
        private TranslateAnimation  slideOutAnim;

        /**
         * Copy of the global CommListeners.loginListener taken when login starts, restored when
         * the fallback login flow finishes.
         */
        CommListeners.LoginFinishedListener loginListener;

        public HistoryItemHolder(View page) {
            expandView = page.findViewById(ResourceIds.IdRes.historyItemExpand);
            expandView.setOnClickListener(this);
            
            nameView = (TextView) page.findViewById(ResourceIds.IdRes.historyItemName);
            
            deleteView = page.findViewById(ResourceIds.IdRes.historyItemDelete);
            deleteView.setOnClickListener(this);
            
            loginView = page.findViewById(ResourceIds.IdRes.historyItemLogin);

            loginView.setOnClickListener(this);
            extraView = page.findViewById(ResourceIds.IdRes.historyItemExtra);
            
            initAnimations();
        }

        /**
         * The arrow rotations turn between 0 and 90 degrees about the view centre in 250 ms and
         * use fill-after, so the arrow stays at its end angle; the delete slides move by one width
         * of the view itself between its place and just off to the right, without fill-after.
         */
        protected void initAnimations() {
            expandAnim = new RotateAnimation(0.0f, 90.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            expandAnim.setInterpolator(new LinearInterpolator());
            expandAnim.setDuration(250);
            expandAnim.setFillAfter(true);
            
            collapseAnim = new RotateAnimation(90.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            collapseAnim.setInterpolator(new LinearInterpolator());
            collapseAnim.setDuration(250);
            collapseAnim.setFillAfter(true);
            
            slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            slideInAnim.setInterpolator(new LinearInterpolator());
            slideInAnim.setDuration(250);
            
            slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            slideOutAnim.setInterpolator(new LinearInterpolator());
            slideOutAnim.setDuration(250);
        }

        /**
         * The expand arrow exists only in edit mode and is INVISIBLE, keeping its space, for the
         * current account; delete shows only in edit mode on an expanded row; login shows only
         * outside edit mode; the extra view shows only for the current account. For example, a
         * collapsed non-current row in edit mode gets arrow VISIBLE, delete INVISIBLE, login
         * INVISIBLE and extra GONE.
         */
        public void bind(HistoryItem data, boolean editMode) {
            item = data;
            
            boolean current = data.isCurrent();
            expandView.setVisibility(editMode ? (current ? View.INVISIBLE : View.VISIBLE) : View.GONE);
            // A recycled view may still carry another row's rotation, so it is cleared and
            // expandAnim is reattached only for an expanded item.
            expandView.clearAnimation();
            if (data.isExpanded()) {
                expandView.setAnimation(expandAnim);
            }
            nameView.setText(data.getName());
            deleteView.setVisibility(editMode ? (data.isExpanded() ? View.VISIBLE : View.INVISIBLE) : View.INVISIBLE);
            // This second pass overrides the first: the current account never shows delete or
            // login, whatever the mode.
            deleteView.setVisibility(current ? View.INVISIBLE : deleteView.getVisibility());
            deleteView.clearAnimation();
            loginView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            loginView.setVisibility(current ? View.INVISIBLE : loginView.getVisibility());
            extraView.setVisibility(current ? View.VISIBLE : View.GONE);
        }

        public void login() {
            loginListener = CommListeners.loginListener;
            Account2 account = SearchHistory.getStore(getContext()).findAccount(item.getName());
            // A non-empty stored sign allows a silent login; a missing account or an empty sign
            // goes straight to PaymentManager's interactive login with the name filled in.
            boolean signExists = account != null && !TextUtils.isEmpty(account.getSign());
            if (signExists) {
                // do login
                ResultCallback resultCallback = getRequest(REQUEST_LOGIN);
                // A non-null entry under REQUEST_LOGIN means a login is still pending, so a
                // repeated tap does nothing.
                if (resultCallback == null) {
                    ResultCallback callback = new ResultCallback() {

                        @Override
                        public void callback(int result, Object data) {
                            removeRequests(REQUEST_LOGIN);
                            updateLoading(false);
                            // Result 0 resets UserInfoManager, records the result and leaves the
                            // page; any other result falls back to the interactive login for the
                            // same name.
                            switch (result) {
                                case 0: {
                                    UserInfoManager.getInstance().reset();
                                    ErrorLogger.putResult(1, result);
                                    MessageBus.goBack();
                                    break;
                                }
                                default: {
                                    PaymentManager.getInstance().login(getContext(), true, item.getName(), new CommListeners.LoginFinishedListener() {

                                        @Override
                                        public void finishLoginProcess(int resultCode) {
                                            // Restores the listener saved when login began, then
                                            // leaves the page on success or reloads the list on
                                            // failure.
                                            CommListeners.setLoginListener(loginListener);
                                            ErrorLogger.putResult(1, resultCode);
                                            if (resultCode == 0) {
                                                MessageBus.goBack();
                                            } else {
                                                if (historyAdapter != null) {
                                                    historyAdapter.reload(true);
                                                }
                                            }
                                        }

                                    });
                                    break;
                                }
                            }
                        }

                    };

                    // Loading is switched off before replaceRequest and on again after it, the
                    // same order every request in this file uses.
                    updateLoading(false);
                    replaceRequest(REQUEST_LOGIN, callback, true);

                    updateLoading(true);
                    // The stored sign is sent in the password field, with auto-login and
                    // remember-me set.
                    LoginCredentials lp = new LoginCredentials();
                    lp.setAutoLogin(true);
                    lp.setRememberMe(true);
                    lp.setPassword(account.getSign());
                    lp.setUsername(account.getName());

                    AccountService.getInstance().loginWithListener(
                            lp, 
                            getContext(), 
                            callback, 
                            CommListeners.loginListener);
                }
            } else {
                PaymentManager.getInstance().login(getContext(), true, item.getName(), new CommListeners.LoginFinishedListener() {

                    @Override
                    public void finishLoginProcess(int resultCode) {
                        CommListeners.setLoginListener(loginListener);
                        ErrorLogger.putResult(1, resultCode);
                        if (resultCode == 0) {
                            MessageBus.goBack();
                        } else {
                            if (historyAdapter != null) {
                                historyAdapter.reload(true);
                            }
                        }
                    }

                });
            }
        }

        /**
         * The record is dropped only after queryUrl reports success, in RemoveCallback; the name
         * is copied now because this holder may be bound to another item by the time the reply
         * comes.
         */
        public void remove() {
            // do delete
            final String name = item.getName();
            
            ResultCallback callback = new RemoveCallback(name);
            
            updateLoading(false);
            replaceRequest(REQUEST_REMOVE, callback, true);

            updateLoading(true);
            AccountService.getInstance().queryUrl(name, getContext(), callback);
        }

        /**
         * Opening one row closes every other: visible rows get the animated collapse through their
         * holders, collapseAll then clears the flag on every item, including rows with no view,
         * and only then is this row expanded, so at most one item is expanded.
         */
        public void toggle() {
            if (item.isExpanded()) {
                collapse();
            } else {
                int count = historyList.getChildCount();
                for (int i = 0; i < count; i++) {
                    Object tag = historyList.getChildAt(i).getTag();
                    if (tag != this && tag instanceof HistoryItemHolder) {
                        HistoryItemHolder holder = (HistoryItemHolder) tag;
                        if (holder.item.isExpanded()) {
                            holder.collapse();
                        }
                    }
                }
                historyAdapter.collapseAll();
                expand();
            }
        }

        /**
         * expand and collapse set the item's flag as well as the views, so a later bind shows the
         * same state.
         */
        public void expand() {
            expandView.clearAnimation();
            expandView.startAnimation(expandAnim);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.clearAnimation();
            deleteView.startAnimation(slideInAnim);
            item.setExpanded(true);
        }

        public void collapse() {
            expandView.clearAnimation();
            expandView.startAnimation(collapseAnim);
            deleteView.clearAnimation();
            deleteView.startAnimation(slideOutAnim);
            deleteView.setVisibility(View.INVISIBLE);
            item.setExpanded(false);
        }

        @Override
        public void onClick(View v) {
            if (v == expandView) {
                toggle();
            } else if (v == loginView) {
                login();
            } else if (v == deleteView) {
                remove();
            }
        }

    };

    /**
     * Keys for replaceRequest, getRequest and removeRequests, one per kind of request this page
     * makes.
     */
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOGIN = 4;
    private static final int REQUEST_REMOVE = 5;

    private ListView        historyList;
    private Button          backButton;
    private Button          editButton;
    private HistoryAdapter  historyAdapter;

    public AccountHistoryPanel(Context context) {
        super(context);
    }

    /**
     * When SearchHistory reports the list unloaded, queries it through AccountService and reloads
     * the adapter on success; otherwise reloads the adapter at once.
     */
    private void refreshHistory() {
        if (!SearchHistory.isListLoaded()) {
            ResultCallback callback = new ResultCallback() {

                @Override
                public void callback(int result, Object data) {
                    onLoaded(result, (ArrayList) data);
                }

                public void onLoaded(int result, ArrayList r) {
                    updateLoading(false);
                    if (result == 0) {
                        historyAdapter.reload(true);
                    } else {
                        ToastUtil.showError(this, getContext(), result);
                    }
                }
            };
            
            updateLoading(false);
            replaceRequest(REQUEST_REFRESH, callback, true);

            updateLoading(true);
            AccountService.getInstance().queryAccountList(getContext(), callback);
        } else {
            if (historyAdapter != null) {
                historyAdapter.reload(true);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutRes.historyLayout, null);
    }

    @Override
    protected void prepare() {
        cancelable = false;
        reloadable = false;
        // This page sets an empty label and subtitle and turns every flag off.
        label = "";
        dirty = false;
        subtitle = "";
        clickListener = null;
        animated = false;
        scrollable = false;
    }

    @Override
    protected void onViewCreated(View view) {
        backButton = (Button) view.findViewById(ResourceIds.IdRes.historyBack);
        backButton.setOnClickListener(this);
        editButton = (Button) view.findViewById(ResourceIds.IdRes.historyEdit);
        editButton.setText(ResourceIds.StringRes.historyEditText);
        editButton.setOnClickListener(this);
        
        historyList = (ListView) view.findViewById(ResourceIds.IdRes.historyList);
        
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);
    }

    @Override
    protected void onDataLoaded(boolean refresh, int errorCode) {
        if (refresh && !SearchHistory.isListLoaded()) {
            refreshHistory();
        }
        // The adapter is reloaded right away even while a list query is in flight, so rows show
        // what SearchHistory holds now and are rebuilt again when the query succeeds.
        if (historyAdapter != null) {
            historyAdapter.reload(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            MessageBus.popPage((DataBundle) null);
        } else if (v == editButton) {
            // Flips edit mode and reads it back to pick the button text: the done text while
            // editing, the edit text otherwise.
            boolean select = historyAdapter.isEditMode();
            historyAdapter.setEditMode(!select);
            select = historyAdapter.isEditMode();
            editButton.setText(select ? ResourceIds.StringRes.historyDoneText : ResourceIds.StringRes.historyEditText);
        }
    }

    /**
     * Backs the ListView with HistoryItem objects; reload rebuilds the whole list from
     * SearchHistory, and only removeItem edits it in place.
     */
    class HistoryAdapter extends BaseAdapter {

        private Vector      items;
        private boolean     editMode;

        public HistoryAdapter() {
            items = new Vector(11);
        }
        
        /**
         * Clears the expanded flag on every item; setEditMode notifies the list afterwards, while
         * toggle has already animated the visible rows itself.
         */
        private void collapseAll() {
            for (HistoryItem item : (Vector<HistoryItem>) items) {
                item.setExpanded(false);
            }
        }

        public HistoryItem itemAt(int pos) {
            return (HistoryItem) items.get(pos);
        }

        /**
         * Deletes the record from SearchHistory, then removes only the first list item with that
         * name.
         */
        public void removeItem(String name) {
            SearchHistory.removeRecord(getContext(), name, true);
            for (int i = 0; i < items.size(); i++) {
                HistoryItem item = (HistoryItem) items.elementAt(i);
                if (item.getName().equals(name)) {
                    items.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void reload(boolean rebuild) {
            items.clear();
            // A null or empty nickname is normalised to an empty string before it goes to
            // getSuggestions and is compared with each entry.
            String dispName = AccountService.getInstance().getNickName();
            if (TextUtils.isEmpty(dispName)) {
                dispName = "";
            }
            // Suggestions are requested with 10 as the last argument; the entry equal to the
            // nickname is flagged as current.
            List<String> historyList = SearchHistory.getSuggestions(getContext(), dispName, true, 10);
            for (String key : historyList) {
                HistoryItem item = new HistoryItem(key, key.equals(dispName));
                items.add(item);
            }
            // With rebuild false the items change without notifying the ListView; every caller in
            // this file passes true.
            if (rebuild) {
                notifyDataSetChanged();
            }
        }

        public boolean isEditMode() {
            return editMode;
        }

        public void setEditMode(boolean select) {
            this.editMode = select;
            collapseAll();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            if (contentView == null) {
                contentView = View.inflate(getContext(), ResourceIds.LayoutRes.historyItemLayout, null);
            }
            // A holder is created only for a view that has no tag yet, so each row view keeps one
            // holder; toggle finds the visible holders through these tags.
            HistoryItemHolder holder = null;
            Object tag = contentView.getTag();
            if (tag == null) {
                tag = new HistoryItemHolder(contentView);
                contentView.setTag(tag);
            }
            holder = ((HistoryItemHolder) tag);
            HistoryItem item = itemAt(position);
            holder.bind(item, editMode);
            return contentView;
        }

    }

    /**
     * Handles the queryUrl reply for one deletion: success removes the named entry from
     * SearchHistory and the adapter, failure shows an error toast, and loading ends either way.
     */
    class RemoveCallback extends ResultCallback {

        private String  name;
        
        public RemoveCallback(String key) {
            name = key;
        }
        
        @Override
        public void callback(int result, Object data) {
            updateLoading(false);
            if (result == 0) {
                historyAdapter.removeItem(name);
            } else {
                ToastUtil.showError(this, getContext(), result);
            }
        }
        
    }

}
