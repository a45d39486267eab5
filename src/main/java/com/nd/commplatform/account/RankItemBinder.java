/*
 * Binds one leaderboard entry to a list row: bind sets the title and a default icon, then starts a
 * single icon request. The pending request is kept in a field and destroyed before each new bind
 * or reset, so the row holds at most one outstanding request. When the icon arrives, the row's
 * image is set and the entry takes the returned icon name.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.widget.NdCategoryPlusImageItem;

public class RankItemBinder extends ListHolder {
    private NdCategoryPlusImageItem itemView;
    /**
     * The only pending icon callback, or null when none is running.
     */
    private ResultCallback iconRequest;
    private NdRankInfo rankInfo;

    public RankItemBinder(NdCategoryPlusImageItem itemView) {
        this.itemView = itemView;
    }

    private void cancelIconRequest() {
        if (iconRequest != null) {
            iconRequest.destroy();
            iconRequest = null;
        }
    }

    /**
     * Does nothing for an entry with no id; a missing icon name is sent as empty text.
     */
    private void loadRankIcon() {
        String id = rankInfo.getId();
        String iconName = rankInfo.getIconName();

        if (id != null) {
            if (iconName == null) {
                iconName = "";
            }

            AccountService service = AccountService.getInstance();
            iconRequest = new ResultCallback() {
                protected void onIconLoaded(int status, NdIcon result) {
                    // A null result puts the default icon back; a result with no bitmap leaves the
                    // row as it is.
                    if (result == null) {
                        showDefaultIcon();
                    } else {
                        Bitmap bitmap = result.getBitmap();
                        if (bitmap != null) {
                            if (rankInfo != null) {
                                // The entry takes the name returned with the icon, and is skipped
                                // when reset has already cleared the entry.
                                rankInfo.setIconName(result.getName());
                            }
                            itemView.icon.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void callback(int status, Object result) {
                    onIconLoaded(status, (NdIcon) result);
                }
            };

            service.queryLeaderboard(id, iconName, 1, itemView.getContext(), iconRequest);
        }
    }

    /**
     * Cancels any icon load and blanks the row so it can be reused.
     */
    public void reset() {
        cancelIconRequest();
        rankInfo = null;
        itemView.title.setText("");
        showDefaultIcon();
    }

    /**
     * Cancels the previous request before replacing the entry, so each load is for the new entry.
     */
    public void bind(NdRankInfo rankInfo) {
        cancelIconRequest();
        this.rankInfo = rankInfo;
        itemView.title.setText(this.rankInfo.getTitle());
        showDefaultIcon();
        loadRankIcon();
    }

    protected void showDefaultIcon() {
        itemView.icon.setImageResource(ResourceIds.DrawableIds.defaultRankIcon);
    }
}
