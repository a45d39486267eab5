/*
 * Binds one friend record to a list row and loads its portrait asynchronously. bind cancels any
 * running portrait request, stores the record in the shared PayFriendData, fills the name and
 * signature text and starts loadIcon. clear does the same cancel and resets the row to an empty
 * state. A loaded portrait both replaces the placeholder and is written back through setAvatarUrl,
 * which changes what getDisplayName returns on the next bind.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdPayFriendListItem;

public class PayFriendItemPresenter extends ListHolder {
    private PayFriendData data;
    protected ResultCallback iconTask;
    private NdPayFriendListItem item;

    public PayFriendItemPresenter(NdPayFriendListItem item, PayFriendData data) {
        this.item = item;
        this.data = data;
    }

    /**
     * destroy is called on the old callback before it is dropped, so a row reused for another
     * record does not keep the previous record's request.
     */
    private void cancelIconTask() {
        if (iconTask != null) {
            iconTask.destroy();
            iconTask = null;
        }
    }

    public void clear() {
        cancelIconTask();
        data.setData(null);
        item.nameView.setText(ResourceIds.StringIds.emptyItemText);
        item.descView.setText("");
        showPlaceholder();
    }

    public void bind(CopyableUserInfo data) {
        cancelIconTask();
        this.data.setData(data);
        item.nameView.setText(this.data.getDisplayName());
        item.descView.setText(this.data.getSubtitle());
        loadIcon(this.data.getName(), this.data.getSubtitle());
    }

    protected void loadIcon(String name, String subtitle) {
        showPlaceholder();
        // A null user name means no query is made and the placeholder stays; a null signature is
        // sent as an empty string.
        if (name != null) {
            if (subtitle == null) {
                subtitle = "";
            }
            AccountService as = AccountService.getInstance();
            iconTask = new ResultCallback() {
                public void onIconLoaded(int errorCode, NdIcon icon) {
                    if (icon != null) {
                        Bitmap bm = icon.getBitmap();
                        if (bm != null) {
                            // The name view is not refreshed here, so the new display name appears
                            // only after bind runs again.
                            data.setAvatarUrl(icon.getName());
                            item.iconView.setImageBitmap(bm);
                        }
                    }
                }

                @Override
                public void callback(int token, Object extra) {
                    onIconLoaded(token, (NdIcon) extra);
                }
            };
            as.queryPortrait(name, subtitle, DateUtils.getScreenClass(item
                    .getContext()), item.getContext(), iconTask);
        }
    }

    protected void showPlaceholder() {
        item.iconView.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
    }
}
