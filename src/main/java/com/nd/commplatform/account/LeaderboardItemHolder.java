/*
 * Binds one leaderboard row. bind() points an inner DataHolder at an NdUserRankInfo, fills the
 * name, score and rank views from it, then asks AccountService for the avatar. The inner holder
 * maps its nickname to the record's score and its user ID to the icon request, and it labels the
 * current user with a fixed string. Each bind or reset first cancels the pending avatar request,
 * so a recycled row does not take the earlier record's portrait. When the portrait arrives, its
 * name is written back through updateNickname, which for this holder stores it as the score.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.widget.NdLeaderBoardListItem;

public class LeaderboardItemHolder extends ListHolder {
    
    private NdLeaderBoardListItem itemView;
    /**
     * The pending portrait request, held so that the next bind or reset can destroy it before it
     * delivers.
     */
    private ResultCallback iconLoader;
    
    /**
     * Views the bound NdUserRankInfo. Its text getters read itemView for strings, so they work
     * only once the constructor has stored the row view.
     */
    private DataHolder dataHolder = new DataHolder() {
        @Override
        public String getNickname() {
            return ((NdUserRankInfo)item).getScore();
        }
        @Override
        public void setNickname(String nickname) {
            ((NdUserRankInfo)item).setScore(nickname);
        }
        @Override
        public String getDisplayName() {
            String userId = getUserId();
            // A row whose user ID equals the AccountService channel ID is the current user, and it
            // gets the fixed label instead of the stored name.
            boolean aIsU = userId != null && userId.equals(AccountService.getInstance().getChannelId());
            if(aIsU){
                return itemView.getContext().getString(ResourceIds.StringRes.currentUserName);
            }
            else{
                return ((NdUserRankInfo)item).getUserName();
            }
        }        
        @Override
        public String getUserId() {
            return ((NdUserRankInfo)item).getUserId();
        }
        @Override
        public CharSequence getSignature() {
            // The signature is chosen in order: the trimmed region if it is not blank; otherwise
            // the avatar field in scoreFormat unless it trims to "0"; otherwise a no-signature
            // message naming self or other. For example, a blank region with avatar "120" yields
            // scoreFormat filled with "120".
            String signature = ((NdUserRankInfo)item).getRegion();
            if (signature == null) {
                signature = "";
            }
            else {
                signature = signature.trim();
            }
            if ("".equals(signature)) {
                String scoreText = ((NdUserRankInfo)item).getAvatar();
                if (scoreText != null && !scoreText.trim().equals("0")) {
                    signature = itemView.getContext().getString(ResourceIds.StringRes.scoreFormat, scoreText);
                }
                else {
                    String userId = getUserId();
                    boolean aIsU = userId != null && userId.equals(AccountService.getInstance().getChannelId());
                    if(aIsU){
                        signature = itemView.getContext().getString(ResourceIds.StringRes.noSignatureFormat, itemView.getContext().getString(ResourceIds.StringRes.selfLabel));
                    }
                    else{
                        signature = itemView.getContext().getString(ResourceIds.StringRes.noSignatureFormat, itemView.getContext().getString(ResourceIds.StringRes.otherLabel));
                    }
                    
                }
            }
            return signature;
        }
    };

    public LeaderboardItemHolder(NdLeaderBoardListItem itemView ) {
        this.itemView = itemView;
    }
    
    /**
     * Ranks 1 to 3 show a medal drawable with no text, and any other parsed value shows the title
     * text. Rank 0 clears both, and so does an unparseable title, because rank stays 0 after the
     * parse fails. For example, "2" gives rankSecond and "abc" is logged and left blank.
     */
    private void setRank(String title) {
        int rank = 0;
        try{
            rank = Integer.parseInt(title);
        }
        catch(Exception e){
            Log.d("NdLeaderboardListItemHolder", "Error Rank Format:" + title);
        }
        switch(rank) {
        case 0: {
            itemView.rank.setText("");
            // Resource 0 removes any medal left behind by a recycled row.
            itemView.rank.setBackgroundResource(0);
            break;
            }
        case 1: {
            itemView.rank.setText("");
            itemView.rank.setBackgroundResource(ResourceIds.DrawableIds.rankFirst);
            break;
            }
        case 2: {
            itemView.rank.setText("");
            itemView.rank.setBackgroundResource(ResourceIds.DrawableIds.rankSecond);
            break;
            }
        case 3: {
            itemView.rank.setText("");
            itemView.rank.setBackgroundResource(ResourceIds.DrawableIds.rankThird);
            break;
            }
        default: {
            itemView.rank.setText(title);
            itemView.rank.setBackgroundResource(0);
            break;
            }
        
        }
        
    }
    
    /**
     * Does nothing when no request is pending.
     */
    private void cancelIconLoad() {
        if (iconLoader != null) {
            iconLoader.destroy();
            iconLoader = null;
        }
    }

    /**
     * Returns the row to its placeholder look and unbinds the holder, so its guarded getters give
     * null until the next bind.
     */
    public void reset(){
        cancelIconLoad();
        dataHolder.setItem(null);
        itemView.name.setText(ResourceIds.StringRes.placeholderName);
        itemView.score.setText("");
        itemView.rank.setText("");
        itemView.rank.setBackgroundResource(0);
        showDefaultIcon();
    }
    
    /**
     * data must not be null, because its title is read directly for the rank, while the texts go
     * through the guarded holder.
     */
    public void bind(NdUserRankInfo data) {
        cancelIconLoad();
        
        dataHolder.setItem(data);
        itemView.name.setText(dataHolder.getTitleText());
        itemView.score.setText(dataHolder.getSignatureText());
        setRank(data.getTitle());
        
        // The avatar is requested by user ID and keyed by the nickname getter, which here is the
        // score.
        loadIcon(dataHolder.getIconUrl(), dataHolder.getIconKey());
    }
    
    /**
     * The default avatar is shown first, so the row never keeps an earlier image while the request
     * is in flight. A null id makes no request, and the default stays.
     */
    protected void loadIcon(String id, String name) {
        showDefaultIcon();
        if (id != null) {
            if (name == null) {
                name = "";
            }
            final AccountService service = AccountService.getInstance();
            iconLoader = new ResultCallback() {
                
                // Only a non-null bitmap replaces the default. The portrait's name is then written
                // into the record, unless the row has meanwhile been unbound.
                public void onIconLoaded(int result, NdIcon data) {
                    if (data != null) {
                        Bitmap bm = data.getBitmap();
                        if (bm != null) {
                            dataHolder.updateNickname(data.getName());
                            itemView.avatar.setImageBitmap(bm);
                        }
                    }
                }
                
                @Override
                public void callback(int result, Object data) {
                    onIconLoaded(result, (NdIcon)data);
                }
            };
            // The result comes back through callback, which casts it to NdIcon before handling it.
            service.queryPortrait(id, name, DateUtils.getScreenClass(itemView.getContext()), itemView.getContext(), iconLoader);
        }
    }
    
    protected void showDefaultIcon() {
        itemView.avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
    }
}
