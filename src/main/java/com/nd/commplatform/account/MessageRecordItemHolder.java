/*
 * Holds one message-record row and switches it between a read-only time line and an editable
 * content view, showing just one of the two.
 */
package com.nd.commplatform.account;

import android.view.View;

import com.nd.commplatform.widget.NdMessageRecordListItem;

public class MessageRecordItemHolder extends ListHolder {
    private NdMessageRecordListItem itemView;

    public MessageRecordItemHolder(NdMessageRecordListItem itemView) {
        this.itemView = itemView;
    }
    
    public void setNickname(String nickname) {
        itemView.setTitle(nickname);
    }
    
    /**
     * GONE hides the content view and frees its space; the message goes to the time view.
     */
    public void showAsText(String message) {
        itemView.timeView.setVisibility(View.VISIBLE);
        itemView.contentView.setVisibility(View.GONE);
        
        itemView.setTime(message);
    }
    
    public void showAsEditor(String defaultText) {
        itemView.timeView.setVisibility(View.GONE);
        itemView.contentView.setVisibility(View.VISIBLE);
        
        itemView.setContent(defaultText);
    }
}
