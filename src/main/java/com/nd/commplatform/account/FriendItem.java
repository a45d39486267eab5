/*
 * Wraps friend records for the invite list, adding an allowed flag and a selection flag.
 * copyPage() turns a service page of NdFriendUserInfo into a page of FriendItem that keeps the
 * same pagination and position.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.List;

public class FriendItem {

    public NdFriendUserInfo friend = null;
    /**
     * Stored inverted, so a new item counts as not allowed until setAllowed(true) is called.
     */
    private boolean notAllowed = true;
    /**
     * Left non-private so the invite page's row model in this package can flip it directly.
     */
    protected boolean selected = false;

    public FriendItem(NdFriendUserInfo item) {
        this.friend = item;
    }

    /**
     * Returns null for a null page, and a null item list gives a page with no items set. Each
     * user's real name is rewritten in place by DateUtils.resolveName, so the source objects
     * change too. Every item must be an NdFriendUserInfo with a non-null user.
     */
    public static PagedResult copyPage(PagedResult page) {
        if (page == null) {
            return null;
        }
        PagedResult result = new PagedResult();
        result.setPagination(page.getPagination());
        result.setPosition(page.getPosition());
        List friends = page.getItems();
        if (friends != null) {
            List<FriendItem> items = new ArrayList<FriendItem>();
            int size = friends.size();
            for (int i = 0; i < size; i++) {
                NdFriendUserInfo friend = (NdFriendUserInfo) friends.get(i);
                NdBaseUserInfo user = friend.getUser();

                // 名字计算处理
                user.setRealName(DateUtils.resolveName(user.getUin(), user.getRealName()));
                items.add(new FriendItem(friend));
            }
            result.setItems(items);
        }
        return result;
    }

    public void setAllowed(boolean allowed) {
        this.notAllowed = !allowed;
    }

    public boolean isAllowed() {
        return !this.notAllowed;
    }

    public boolean isSelected() {
        return selected;
    }
}
