/*
 * Adapts a CopyableUserInfo for a friend list row. Every getter reads the wrapped object, so
 * setData must supply a non-null value first.
 */
package com.nd.commplatform.account;

public class PayFriendData {
    protected CopyableUserInfo data;

    public String getName() {
        return data.getUserName();
    }

    public void setData(CopyableUserInfo data) {
        this.data = data;
    }

    public void setAvatarUrl(String url) {
        data.setExtra(url);
    }

    /**
     * Prefers extra, then nickname, then "", so the result is never null.
     */
    public String getDisplayName() {
        String alias = data.getExtra();
        if (alias == null || alias.length() == 0) {
            alias = data.getNickName();
        }

        if (alias == null || alias.length() == 0) {
            alias = "";
        }

        return alias;
    }

    public String getIconUrl() {
        return data.getAvatarId();
    }

    public String getSubtitle() {
        return data.getSignature();
    }
}
