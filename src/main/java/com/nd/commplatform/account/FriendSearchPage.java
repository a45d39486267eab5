/*
 * Shows the user's friend list with a live text filter, and can offer a jump to stranger search in
 * the title bar. Before display, prepare reads two Boolean flags from the data bundle kept under
 * 3014; the static saveFilterFlags builds a bundle with the same id and keys. On first data load
 * the page subscribes a cache observer to AccountService that pushes friend lists into the section
 * panel. It also listens to the panel's loading events so the search box is enabled only between
 * loads. A page state of 1 unsubscribes the observer, and each onState call refreshes the panel.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.friend.NdFriendSectionPanel;
import com.nd.commplatform.internal.account.Res.Colors;
import com.nd.commplatform.internal.account.Res.LayoutIds;
import com.nd.commplatform.internal.account.Res.StringIds;
import com.nd.commplatform.internal.account.Res.ViewIds;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

public class FriendSearchPage extends BasePage implements NdFriendSectionPanel.LoadStateListener, BasePage.StateListener {

    private NdFriendSectionPanel friendPanel;
    private EditText searchInput;
    /**
     * Kept in a field so onState can unregister the same instance it registered; it stays null
     * until the first data load, which onState checks.
     */
    private FriendCacheObserver panelCallback;

    public FriendSearchPage(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.friend_search_page, null, false);
    }

    @Override
    protected void prepare() {
        // The key-1 read must come first and must leave the bundle in place, because
        // readFlagTwo(true) removes it and key-1 would then fall back to its default of true.
        boolean justRestoredFromSearchResult = notifyLoading(false);
        boolean searchEnable = readFlagTwo(true);
        Context ctx = super.getContext();
        cancelable = true;
        // The key-2 flag, false when absent, decides whether the page is reloadable.
        reloadable = searchEnable;
        label = ctx.getString(StringIds.friend_search_title);
        // With key-1 true or missing, the page is marked dirty and gets a stranger-search subtitle
        // whose click replaces the current page with page id 3001.
        if (justRestoredFromSearchResult) {
            dirty = true;
            subtitle = ctx.getString(StringIds.stranger_search);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageBus.replacePage(3001, null);
                }
            };
        } else {
            dirty = false;
        }
        animated = true;
        scrollable = false;
    }

    @Override
    protected void onDataLoaded(boolean isFirstEntry, int lastNetError) {
        // Setup runs once per page instance; later loads only drop focus and hide the keyboard.
        if (isFirstEntry) {
            // The input stays disabled until the panel reports onLoadingFinished, so typing cannot
            // filter a list that is still being filled.
            searchInput.setEnabled(false);
            friendPanel.initList();
            panelCallback = new FriendCacheObserver() {
                public void onDataUpdated(List friends) {
                    // The list is copied into an array of its exact size before it goes to the
                    // panel; every element must be a CopyableUserInfo or toArray throws
                    // ArrayStoreException.
                    CopyableUserInfo[] array = new CopyableUserInfo[friends.size()];
                    friends.toArray(array);
                    showFriends(array);
                }
            };
            friendPanel.setStateListener(this);
            AccountService.getInstance().addListener(panelCallback);
            setStateListener(this);
        }
        searchInput.clearFocus();
        MessageBus.hideKeyboard();
    }

    @Override
    public void onState(int state) {
        // State 1 stops further friend updates from reaching the panel; the null check covers a
        // state that arrives before the first data load.
        if (panelCallback != null && 1 == state) {
            AccountService.getInstance().removeListener(panelCallback);
        }
        if (friendPanel != null) {
            friendPanel.refresh();
        }
    }

    @Override
    public void onLoadingFinished() {
        searchInput.setEnabled(true);
    }

    @Override
    public void onLoadingStarted() {
        searchInput.setEnabled(false);
    }

    @Override
    protected void onViewCreated(View view) {
        searchInput = (EditText) view.findViewById(ViewIds.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Text typed while loading is not applied, and it is not reapplied after loading
                // ends until the text changes again; the filter is always the whole current text.
                if (searchInput.isEnabled()) {
                    friendPanel.setFilter(s.toString());
                }
            }
        });
        friendPanel = (NdFriendSectionPanel) findViewById(ViewIds.friend_panel);
        friendPanel.setItemListener(new NdFriendSectionPanel.ItemSelectedListener() {
            @Override
            public void onItemSelected(CopyableUserInfo item) {
                UserProfileView.openProfile(item.getUserName());
            }
        });
        setBackgroundResource(Colors.page_background);
    }

    private void showFriends(CopyableUserInfo[] friends) {
        friendPanel.setFriends(friends);
    }

    private boolean notifyLoading(boolean remove) {
        // Defaults to true when there is no bundle or no key-1 value; passing true for remove also
        // drops the bundle.
        boolean justRestoredFromSearchResult = true;
        DataBundle bundle = MessageBus.getPage(3014);
        if (bundle != null) {
            Boolean markFlag = (Boolean)bundle.getAttribute("key-1");
            if (markFlag != null)
                justRestoredFromSearchResult = markFlag;
            if (remove)
                MessageBus.removePage(3014);
        }
        return justRestoredFromSearchResult;
    }

    private boolean readFlagTwo(boolean remove) {
        // Defaults to false; with remove true the whole 3014 bundle is dropped, taking key-1 with
        // it.
        boolean searchEnabled = false;
        DataBundle bundle = MessageBus.getPage(3014);
        if (bundle != null) {
            Boolean markFlag = (Boolean)bundle.getAttribute("key-2");
            if (markFlag != null)
                searchEnabled = markFlag;
            if (remove)
                MessageBus.removePage(3014);
        }
        return searchEnabled;
    }

    /**
     * Mind the argument order: needNotify goes to key-1, which prepare reads as the subtitle
     * switch, and allowResearch goes to key-2, which is read as reloadable. The bundle is passed
     * to MessageBus.replacePage with page id 2.
     */
    public static void saveFilterFlags(boolean allowResearch, boolean needNotify) {
        DataBundle bundle = new DataBundle(3014);
        bundle.setAttribute("key-1", Boolean.valueOf(needNotify));
        bundle.setAttribute("key-2", Boolean.valueOf(allowResearch));
        MessageBus.replacePage(2, bundle);
    }
}
