/*
 * Binds one user object to a list row through a DataHolder and loads that user's portrait
 * asynchronously. bind cancels any earlier portrait request, stores the object, fills the title
 * and signature, shows or hides the arrow, and starts loadIcon with the holder's icon url and key.
 * clear undoes all of that and shows the placeholder. applyRowBackground alternates row
 * backgrounds by list position.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserListItem;

public class UserItemPresenter extends ListHolder {
    protected DataHolder data = null;
    
    protected NdUserListItem item;
    protected ResultCallback iconTask;
    
    public UserItemPresenter(NdUserListItem item, DataHolder data) {
        this.data = data;
        this.item = item;
    }
    
    /**
     * Destroying the old callback before a new one starts keeps a reused row from waiting on two
     * portrait requests.
     */
    private void cancelIconTask() {
        if (iconTask != null) {
            iconTask.destroy();
            iconTask = null;
        }
    }

    protected void showPlaceholder() {
        item.avatarView.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
    }
    
    /**
     * Rows are clickable by default, so the arrow is shown.
     */
    public void bind(Object item) {
        bind(item, true);
    }
    
    public void bind(Object item, boolean clickable) {
        cancelIconTask();
        data.setItem(item);
        
        this.item.titleView.setText(data.getTitleText());
        this.item.subtitleView.setText(data.getSignatureText());
        showBadge(clickable);
        
        loadIcon(data.getIconUrl(), data.getIconKey());

    }
    
    protected void loadIcon(String url, String key) {
        showPlaceholder();
        // Without a url, no query is made and the placeholder stays; a null key is sent as "".
        if (url != null) {
            if (key == null) key = "";
            final AccountService as = AccountService.getInstance();
            iconTask = new ResultCallback() {
                @Override
                public void callback(int token, Object extra) {
                    onIconLoaded(token, (NdIcon) extra);
                }
                
                // A bitmap updates both the nickname and the avatar. An icon without a bitmap
                // still updates the nickname when it has a name. The title view is not refreshed
                // here.
                public void onIconLoaded(int errorCode, NdIcon icon) {
                    if (icon != null) {
                        Bitmap bm = icon.getBitmap();
                        if (bm != null) {
                            data.updateNickname(icon.getName());
                            item.avatarView.setImageBitmap(bm);
                        } else {
                            if (icon.getName() != null) {
                                data.updateNickname(icon.getName());
                            }
                        }
                    }
                }
            };
            as.queryPortrait(url, key,
                    DateUtils.getScreenClass(item.getContext()),
                    item.getContext(), iconTask);
        }
    }
    
    protected void showBadge(boolean clickable) {
        if (clickable) {
            item.arrowView.setImageResource(ResourceIds.DrawableIds.listArrow);
        } else {
            // A null drawable blanks the arrow while the view keeps its place in the layout.
            item.arrowView.setImageDrawable(null);
        }
    }
    
    /**
     * Returns null instead of throwing when no holder was given.
     */
    public Object getData() {
        return data != null ? data.getItem() : null;
    }
    
    public void clear() {
        cancelIconTask();
        data.setItem(null);
        item.titleView.setText(ResourceIds.StringIds.emptyItemText);
        item.subtitleView.setText("");
        item.arrowView.setImageDrawable(null);
        
        showPlaceholder();
    }
    
    public void applyRowBackground() {
        // Positions 0, 2 and 4 get the even background, and 1, 3 and 5 get the odd one. A negative
        // position such as -1 gives remainder -1 and falls to the odd branch.
        if (getPosition() % 2 == 0) {
            item.setBackgroundResource(ResourceIds.DrawableIds.rowBackgroundEven);
        } else {
            item.setBackgroundResource(ResourceIds.DrawableIds.rowBackgroundOdd);
        }
    }
}
