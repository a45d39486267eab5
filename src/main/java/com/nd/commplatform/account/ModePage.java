/*
 * Page that switches a container between two list panels with a radio group: UserListPage for the
 * offline button and ItemListPage for the online one. config is a two-int array taken from the
 * host or from MessageNotificationService.getLastMessage. Slot 0 goes with the offline panel and
 * slot 1 with the online panel, and a slot is zeroed whenever its panel is created or restarted,
 * together with clearUnread for the same index. Checking a button recolours both labels and shows
 * its panel, creating it on first use. The confirm button restarts the panel that is shown.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nd.commplatform.account.Res.Colors;
import com.nd.commplatform.account.Res.IdRes;
import com.nd.commplatform.account.Res.LayoutRes;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.WidgetHost;

public class ModePage extends BasePage {

    /**
     * Index 0 belongs to the offline side and index 1 to the online side. It stays null when
     * neither the host nor the notification service supplies a value.
     */
    private int[] config;
    
    private RadioGroup modeGroup;
    private RadioButton offlineRadio;
    private RadioButton onlineRadio;
    private RelativeLayout containerLayout;
    private Button confirmButton;
    private Button actionButton;
    private UserListPage offlinePanel;
    private ItemListPage onlinePanel;
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
            RelativeLayout.LayoutParams.FILL_PARENT);

    public ModePage(Context context) {
        super(context);
    }

    /**
     * A config from the host is kept unless both values are 0; in that case the last notification
     * values replace it when present. With no config at all, the last values are used directly.
     */
    private void restoreMode() {
        
        int[] value = com.nd.commplatform.notification.MessageNotificationService.getLastMessage();

        if (config == null) {
            config = value;
        }
        else if (config[0] == 0 && config[1] == 0) {
            if (value != null) {
                config = value;
            }
        }

        // Checking a radio button fires the group listener when its state changes, so restoring
        // the mode also creates and shows the matching panel.
        if (config != null) {
            if (isOfflineChosen()) {
                offlineRadio.setChecked(true);
            }
            else {
                onlineRadio.setChecked(true);
            }
        } 
        else {
            offlineRadio.setChecked(true);
        }
    }

    private boolean isOfflineChosen() {
    	
        if (config != null) {
        	
            int msg1 = config[0];
            int msg2 = config[1];
            
            // Offline wins when its value is positive or the online value is not. For example,
            // {0,3} selects online, while {2,3}, {0,0} and {0,-1} select offline.
            return (msg1 > 0) || (msg2 <= 0);
        }
        
        return true;
    }

    /**
     * Restarts whichever panel is checked, clears its unread state and zeroes its config slot. A
     * panel that has not been created yet is skipped.
     */
    private void applyChoice() {
    	
        if (offlineRadio.isChecked()) {
        	
            if (offlinePanel != null) {
                
                offlinePanel.start();
                
                com.nd.commplatform.notification.MessageNotificationService.clearUnread(0);
                
                if (config != null) {
                    
                    config[0] = 0;
                }
            }
        } 
        else if (onlineRadio.isChecked()) {
        	
            if (onlinePanel != null) {
            	
                if (config != null) {
                    // The boundary is passed before the slot is zeroed, so the panel sees the
                    // value as it was.
                    onlinePanel.setReadBoundary(config[1]);
                }
                
                onlinePanel.start();
                
                com.nd.commplatform.notification.MessageNotificationService.clearUnread(1);
                
                if (config != null) {
                    config[1] = 0;
                }
            }
        }
    }

    private void openSettings() {
        MessageBus.replacePage(110, null);
    }

    private void showOffline() {
    	
        if (onlineRadio != null) {
            containerLayout.removeAllViews();
        }

        // Panels are created once and re-added on each switch. Only creation clears the unread
        // slot; re-adding does not.
        if (offlinePanel == null) {
        	
            offlinePanel = new UserListPage(getContext());
            
            offlinePanel.setParentPage(this);
            // bindData is given the panel itself as its argument.
            offlinePanel.bindData(offlinePanel);

            com.nd.commplatform.notification.MessageNotificationService.clearUnread(0);
            
            if (config != null) {
                config[0] = 0;
            }
        }
        containerLayout.addView(offlinePanel, layoutParams);

        // The action button, which opens page 110, is visible only while the offline panel is
        // shown.
        actionButton.setVisibility(View.VISIBLE);
    }

    private void showOnline() {
        if (offlinePanel != null) {
            containerLayout.removeAllViews();
        }

        if (onlinePanel == null) {
            onlinePanel = new ItemListPage(getContext());
            
            onlinePanel.setParentPage(this);
            if (config != null) {
                // The read boundary is set before bindData runs and before config[1] is cleared.
                onlinePanel.setReadBoundary(config[1]);
            }
            onlinePanel.bindData(onlinePanel);

            com.nd.commplatform.notification.MessageNotificationService.clearUnread(1);
            
            if (config != null) {
                config[1] = 0;
            }
        }
        containerLayout.addView(onlinePanel, layoutParams);

        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
    	
        return inflater.inflate(LayoutRes.modePage, null);
    }

    @Override
    protected void prepare() {
    	
        cancelable = false;
        reloadable = false;
        dirty = false;
        subtitle = null;
        clickListener = null;

        animated = true;
        scrollable = false;
    }

    @Override
    protected void onViewCreated(View parent) {
    	
        containerLayout = (RelativeLayout) parent.findViewById(IdRes.modeContainer);

        actionButton = (Button) parent.findViewById(IdRes.modeAction);
        actionButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        confirmButton = (Button) parent.findViewById(IdRes.modeConfirm);
        confirmButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyChoice();
            }
        });

        modeGroup = (RadioGroup) parent.findViewById(IdRes.modeGroup);
        offlineRadio = (RadioButton) parent.findViewById(IdRes.modeOffline);
        onlineRadio = (RadioButton) parent.findViewById(IdRes.modeOnline);

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both the id and isChecked are tested, so only the button that is now checked
                // switches panels.
                if (checkedId == offlineRadio.getId() && offlineRadio.isChecked()) {
                    offlineRadio.setTextColor(getContext().getResources().getColor(
                            Colors.selectedText));
                    onlineRadio.setTextColor(getContext().getResources().getColor(
                            Colors.normalText));
                    showOffline();
                }
                else if (checkedId == onlineRadio.getId() && onlineRadio.isChecked()) {
                    offlineRadio.setTextColor(getContext().getResources().getColor(
                            Colors.normalText));
                    onlineRadio.setTextColor(getContext().getResources().getColor(
                            Colors.selectedText));
                    showOnline();
                }
            }
        });

    }

    @Override
    protected void onCallback(WidgetHost host) {
    	
        // The host's bottom-bar position array becomes config; restoreMode keeps it unless both
        // values are 0.
        config = host.getBottomBarPosition();
    }

    @Override
    protected void onDataLoaded(boolean fromCache, int status) {
    	
        // A fromCache load restores the chosen mode; any other load destroys the panel of the
        // checked button. That panel exists because checking its button through the group listener
        // creates it.
        if (fromCache) {
        	
            restoreMode();

        } 
        else if (offlineRadio.isChecked()) {
        	
            offlinePanel.destroy();

        }
        else if (onlineRadio.isChecked()) {
        	
            onlinePanel.destroy();
        }
    }
}
