/*
 * Binds one message row through a supplied FlaggedDataHolder. bind() stores the item in it, copies
 * title, time, content and flag into the row views, shades the row by position parity, and
 * requests the avatar from AccountService. Both bind and reset cancel the previous avatar request
 * first, so a recycled row does not show another item's portrait. The position must be set before
 * bind or reset, because the background reads it.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdMessageListItem;

public class MessageItemHolder extends ListHolder {
    protected NdMessageListItem itemView;
    /**
     * Shared adapter for the bound item. The holder swaps the item on each bind and clears it on
     * reset.
     */
    protected FlaggedDataHolder data;
    protected ResultCallback iconLoader;

    public MessageItemHolder(NdMessageListItem itemView, FlaggedDataHolder data) {
        this.itemView = itemView;
        this.data = data;
    }
    
    private void updateBackground() {
        // Even positions take the even drawable and odd positions the odd one, so position 4 and
        // position 5 alternate stripes.
        if (getPosition() % 2 == 0) {
            itemView.setBackgroundResource(ResourceIds.DrawableIds.rowBackgroundEven);
        }
        else {
            itemView.setBackgroundResource(ResourceIds.DrawableIds.rowBackgroundOdd);
        }
    }
    
    private void cancelIconLoad() {
        if (iconLoader != null) {
            iconLoader.destroy();
            iconLoader = null;
        }
    }
    
    protected void showDefaultIcon() {
        itemView.avatarView.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
    }
    
    public void bind(Object item) {
        cancelIconLoad();
        data.setItem(item);
        itemView.titleView.setText(data.getTitleText());
        itemView.timeView.setText(data.getSubtitleText());
        itemView.contentView.setText(data.getSignatureText());
        
        // INVISIBLE rather than GONE keeps the flag's space, so the layout does not shift between
        // flagged and unflagged rows.
        itemView.flagView.setVisibility(data.isFlaggedValue() ? View.VISIBLE
                : View.INVISIBLE);
        updateBackground();
        loadIcon(data.getIconUrl(), data.getIconKey());
    }
    
    /**
     * The default avatar is shown first. Only a non-null URL starts a request, and a null nickname
     * is sent as an empty string.
     */
    protected void loadIcon(String url, String nickname) {
        showDefaultIcon();
        if (url != null) {
            if (nickname == null) {
                nickname = "";
            }
            final AccountService service = AccountService.getInstance();
            iconLoader = new ResultCallback() {
                
                public void onIconLoaded(int result, NdIcon data) {
                    if (data != null) {
                        Bitmap bm = data.getBitmap();
                        if (bm != null) {
                            // Qualified with the outer class because the parameter data shadows
                            // the holder's data field.
                            MessageItemHolder.this.data.updateNickname(data.getName());
                            itemView.avatarView.setImageBitmap(bm);
                        }
                    }
                }
                
                @Override
                public void callback(int result, Object data) {
                    onIconLoaded(result, (NdIcon)data);
                }
            };
            service.queryPortrait(url, nickname, DateUtils.getScreenClass(itemView.getContext()), itemView.getContext(), iconLoader);
        }
    }
    
    public void reset() {
        cancelIconLoad();
        data.setItem(null);
        itemView.titleView.setText(ResourceIds.StringRes.placeholderName);
        itemView.timeView.setText("");
        itemView.contentView.setText("");
        itemView.flagView.setVisibility(View.INVISIBLE);
        updateBackground();
        showDefaultIcon();
    }

}
