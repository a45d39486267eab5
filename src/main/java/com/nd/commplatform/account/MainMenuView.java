/*
 * Shows a main menu page whose buttons lead to other pages or to logout and restart flows, and
 * displays the SDK version. onViewCreated finds each button and attaches one shared
 * MenuClickListener. That listener tells buttons apart by reference and then calls
 * MessageBus.replacePage with a page number, opens the upgrade page, or starts confirmLogout. When
 * CommPlatformManager reports ready, the logout button offers an app restart instead of a plain
 * logout. Both confirmation dialogs can be closed only with their buttons, not by touching outside
 * them.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.widget.BasePage;

public class MainMenuView extends BasePage {
    
    protected View accountButton;
    protected View recordsButton;
    protected View rechargeButton;
    protected View withdrawButton;
    protected View historyButton;
    
    private View helpButton;
    private View settingsButton;
    /**
     * Holds the versionText view, which onDataLoaded fills with the SDK version; it gets no
     * listener.
     */
    private TextView balanceText;
    private View exitButton;
    
    private View logoutButton;
    
    public MainMenuView(Context context) {
        super(context);
    }
    
    /**
     * A ready platform manager sends the user to the restart confirmation; otherwise a logout
     * confirmation is built here.
     */
    private void confirmLogout() {
        if (CommPlatformManager.getInstance().isReady()) {
            confirmRestart();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getContext().getResources().getString(
                    ResourceIds.StringIds.confirmTitle));
            builder.setMessage(getContext().getResources().getString(
                    ResourceIds.StringIds.logoutMessage));
            builder.setPositiveButton(getContext().getResources().getString(
                    ResourceIds.StringIds.logoutButton),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirmation, notify code -50 is fired first. The payment account
                            // is then reset and debug mode switched off before MessageBus performs
                            // the logout with this page as the source.
                            CommListeners.fireNotify(-50);
                            PaymentManager.getInstance().resetAccount();
                            AccountService.getInstance().setDebugMode(getContext(), false);
                            MessageBus.logoutFromDialog(MainMenuView.this);
                        }
                    });
            builder.setNegativeButton(
                    getContext().getResources().getString(
                            ResourceIds.StringIds.cancelButton),
                    new DialogInterface.OnClickListener() {
                        // Empty handler: AlertDialog buttons dismiss the dialog by themselves, so
                        // cancelling needs no code.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            Dialog confirmDialog = builder.show();
            confirmDialog.setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * On confirmation, the restart flow fires notify code -51, turns debug mode off, relaunches
     * the app's launch activity and kills the current process.
     */
    private void confirmRestart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(
                ResourceIds.StringIds.confirmTitle));
        builder.setMessage(getContext().getResources().getString(
                ResourceIds.StringIds.restartMessage));
        builder.setPositiveButton(getContext().getResources().getString(
                ResourceIds.StringIds.restartButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommListeners.fireNotify(-51);
                        AccountService.getInstance().setDebugMode(getContext(), false);
                        // 重启应用
                        Intent intent = new Intent();
                        PackageManager pm = getContext()
                                .getPackageManager();
                        // Replaces the empty intent created above with the package manager's
                        // launch intent for this app's own package.
                        intent = pm.getLaunchIntentForPackage(getContext()
                                .getPackageName());
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above the launch activity if
                        // it is already in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MessageBus.getCurrentActivity()
                                .startActivity(intent);
                        // The launch intent is handed to the system before this process is killed,
                        // so the app starts again after the current run ends.
                        Process.killProcess(Process.myPid());
                    }
                });
        builder.setNegativeButton(
                getContext().getResources()
                        .getString(ResourceIds.StringIds.cancelButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog confirmDialog = builder.show();
        confirmDialog.setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.mainMenu, null);
    }
    
    @Override
    protected void prepare() {
        // This page is not reloadable and sets no subtitle or clickListener. It is not marked
        // dirty, and it is animated and scrollable.
        cancelable = true;
        reloadable = false;
        label = getContext().getString(ResourceIds.StringIds.menuTitle);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable = true;
    }
    
    /**
     * One instance serves every button. Clicks are dispatched by reference equality against the
     * fields set in onViewCreated, so a click from any other view does nothing.
     */
    class MenuClickListener implements View.OnClickListener {
        
        private MenuClickListener() {
        }
        
        @Override
        public void onClick(View v) {
            if (v == accountButton) {
                // Each navigation branch passes a fixed page number and null extra data to
                // replacePage.
                MessageBus.replacePage(1108, null);
            } else if (v == recordsButton) {
                MessageBus.replacePage(1102, null);
            } else if (v == rechargeButton) {
                MessageBus.replacePage(1110, null);
            } else if (v == withdrawButton) {
                MessageBus.replacePage(1114, null);
            } else if (v == historyButton) {
                MessageBus.replacePage(1113, null);
            } else if (v == helpButton) {
                MessageBus.replacePage(602, null);
            } else if (v == settingsButton) {
                MessageBus.replacePage(1119, null);
            } else if (v == exitButton) {
                // The exitButton branch is the only one that goes to AppUpdateView.openUpgradePage
                // instead of replacePage.
                AppUpdateView.openUpgradePage();
            } else if (v == logoutButton) {
                confirmLogout();
            }
        }
    }
    
    @Override
    protected void onViewCreated(View view) {
        // Each findViewById result is used immediately, so every id must exist in the mainMenu
        // layout or setOnClickListener throws NullPointerException.
        MenuClickListener listener = new MenuClickListener();
        
        accountButton = view.findViewById(ResourceIds.ViewIds.accountButton);
        accountButton.setOnClickListener(listener);
        recordsButton = view.findViewById(ResourceIds.ViewIds.recordsButton);
        recordsButton.setOnClickListener(listener);
        rechargeButton = view.findViewById(ResourceIds.ViewIds.rechargeButton);
        rechargeButton.setOnClickListener(listener);
        withdrawButton = view.findViewById(ResourceIds.ViewIds.withdrawButton);
        withdrawButton.setOnClickListener(listener);
        historyButton = view.findViewById(ResourceIds.ViewIds.historyButton);
        historyButton.setOnClickListener(listener);
        
        helpButton = view.findViewById(ResourceIds.ViewIds.helpButton);
        helpButton.setOnClickListener(listener);
        settingsButton = view.findViewById(ResourceIds.ViewIds.settingsButton);
        settingsButton.setOnClickListener(listener);
        balanceText = (TextView) view.findViewById(ResourceIds.ViewIds.versionText);
        exitButton = view.findViewById(ResourceIds.ViewIds.exitButton);
        exitButton.setOnClickListener(listener);
        logoutButton = view.findViewById(ResourceIds.ViewIds.logoutButton);
        logoutButton.setOnClickListener(listener);
        
    }
    
    @Override
    protected void onDataLoaded(boolean local, int count) {
        // Runs on every load regardless of local or count, and always shows the version string
        // from AccountService.
        AccountService as = AccountService.getInstance();
        String version = as.getSdkVersion();
        balanceText.setText(version);
    }
}
