/*
 * Shows the running app's name, icon and installed version, then asks the account service for the
 * latest version info and an app detail, and fills the page as each reply arrives. onDataLoaded
 * fills in the local package data and then calls loadAppInfo. Each of that method's two callbacks
 * clears the loading state and writes into the views found in onViewCreated, so those views must
 * exist before any reply is handled. The version reply is kept in latestInfo, which the page's
 * click listener passes to showUpgradeDialog, and a download starts only after the user confirms
 * that dialog.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.LabeledItem;
import com.nd.commplatform.entry.AppInfo2;
import com.nd.commplatform.widget.BasePage;

public class AppUpdateView extends BasePage {
    private TextView statusView;
    private TextView nameView;
    private TextView versionView;
    private TextView sizeView;
    private TextView upgradeButton;
    private ImageView iconView;
    private TextView descView;
    private String versionName;
    /**
     * Set from the name field of a successful version reply; it stays null if that reply has no
     * name.
     */
    private String latestVersion;
    /**
     * Stays null until a version reply succeeds, and showUpgradeDialog does nothing while it is
     * null.
     */
    private AppInfo2 latestInfo;

    public AppUpdateView(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.app_update_page, null);
    }

    @Override
    protected void prepare() {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringIds.app_update_title);
        dirty = false;
        subtitle = getContext().getString(ResourceIds.StringIds.upgrade_action);
        // The listener reads latestInfo at click time, so a click made before the version reply
        // arrives opens no dialog.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showUpgradeDialog(latestInfo);
            }

        };
        animated = false;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        statusView = (TextView) findViewById(ResourceIds.ViewIds.update_status);
        // Kept hidden until the version reply arrives; the callback makes it visible on success
        // and on error alike.
        statusView.setVisibility(View.INVISIBLE);
        nameView = (TextView) findViewById(ResourceIds.ViewIds.app_name);
        versionView = (TextView) findViewById(ResourceIds.ViewIds.app_version);        
        sizeView = (TextView) findViewById(ResourceIds.ViewIds.app_size);
        upgradeButton = (TextView) findViewById(ResourceIds.ViewIds.upgrade_button);
        iconView = (ImageView) findViewById(ResourceIds.ViewIds.app_icon);
        descView = (TextView) findViewById(ResourceIds.ViewIds.app_description);
    }

    @Override
    protected void onDataLoaded(boolean succeed, int token) {
        if (succeed) {
            try {
                // Reads this app's own package. If the lookup fails, the exception is only printed
                // and loadAppInfo still runs below.
                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                versionName = packageInfo.versionName;
                // String.valueOf turns a null versionName into the text "null" rather than
                // throwing.
                String currentVersion = String.valueOf(versionName);
                Drawable applicationIcon = packageInfo.applicationInfo.loadIcon(getContext().getPackageManager());
                if (null != applicationIcon) {
                    iconView.setImageDrawable(applicationIcon);
                }
                CharSequence applicationLabel = packageInfo.applicationInfo.loadLabel(getContext().getPackageManager());                
                nameView.setText(applicationLabel);
                versionView.setText(getContext().getString(ResourceIds.StringIds.version_format, currentVersion));                
            } catch (PackageManager.NameNotFoundException e) {                
                e.printStackTrace();
            }
            // Remote data is requested only after a successful load; on failure the page keeps its
            // empty views.
            loadAppInfo();
        }

    }

    /**
     * A null info shows nothing. The dialog message is a fixed string; the info's description,
     * url, name and status go to DownloadLauncher in that order.
     */
    private void showUpgradeDialog(final AppInfo2 info) {
        if (info != null) {
            final Context context = getContext();
            String msg = info.getName();
            String size = DateUtils.formatFileSize(info.getStatus());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ResourceIds.StringIds.upgrade_dialog_title);
            builder.setMessage(context.getString(ResourceIds.StringIds.upgrade_dialog_message));
            builder.setPositiveButton(ResourceIds.StringIds.upgrade_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloadLauncher.startDownload(info.getDescription(), info.getUrl(), info.getName(), info.getStatus(),
                            context);
                    // One second after the download is started, a toast is shown and the upgrade
                    // button is made visible.
                    postDelayed(new Runnable() {
                        public void run() {
                            ToastUtil.showMessage(context, context.getString(ResourceIds.StringIds.download_started));
                            upgradeButton.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }
            });
            builder.setNegativeButton(ResourceIds.StringIds.upgrade_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.show();
            // Stops the dialog from closing on a touch outside it; only its buttons or the back
            // key close it.
            dialog.setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * Replaces the current page with page 1120 and passes no data bundle.
     */
    public static void openUpgradePage() {
        MessageBus.replacePage(1120, null);        
    }
    
    // Requests the latest version info and the app detail in parallel.
    private void loadAppInfo() {
        ResultCallback callback = new ResultCallback() {

            // Receives the token of callback() as its error code, so only a token of 0 with a
            // non-null AppInfo2 counts as success.
            public void onProductLoaded(int error, AppInfo2 appInfo) {
                updateLoading(false);
                statusView.setVisibility(View.VISIBLE);
                if (error == 0 && appInfo != null) {
                    latestInfo = appInfo;
                    if (appInfo.getName() != null) {
                        latestVersion = appInfo.getName();
                    } 
                    // A null or blank description returns early. latestInfo is already kept, but
                    // the status text, version and size are not updated and dirty stays false.
                    if (appInfo.getDescription() == null || appInfo.getDescription().trim().equals("".trim())) {
                        return;
                    } else {
                        // The name view is overwritten with the reply's url field.
                        nameView.setText(appInfo.getUrl());
                    }
                    statusView.setText(getContext().getString(ResourceIds.StringIds.update_available));
                    versionView.setText(getContext().getString(ResourceIds.StringIds.version_format, appInfo.getName()));
                    String size = DateUtils.formatFileSize(appInfo.getStatus());
                    sizeView.setText(getContext().getString(ResourceIds.StringIds.size_format, size));
                    sizeView.setVisibility(View.VISIBLE);
                    // The mobile-network notice appears only when Wi-Fi is not connected and
                    // isSizeInvalid accepts the reply's status value.
                    if (!DateUtils.isWifiConnected(getContext()) 
                            && DateUtils.isSizeInvalid(appInfo.getStatus())) {
                        upgradeButton.setText(ResourceIds.StringIds.mobile_network_notice);
                        upgradeButton.setVisibility(View.VISIBLE);
                    }
                    // dirty is set only on this full-success path, before notifyStart is called.
                    dirty = true;
                    notifyStart();
                } else {
                    ToastUtil.showError(this, getContext(), error);
                }
            }

            @Override
            public void callback(int token, Object resultData) {
                onProductLoaded(token, (AppInfo2) resultData);
            }
        };
        updateLoading(true);
        // The callback is registered with the page before the request is sent, so a fast reply
        // still has a place to land.
        addGlobalRequest(callback);
        AccountService.getInstance().requestAppVersion(getContext(), callback);
        
        ResultCallback callback2 = new ResultCallback() {                
            // On success the description view shows the detail's key through description_format;
            // any failure shows an error toast.
            public void onDetailLoaded(int error, LabeledItem detail) {               
                updateLoading(false);
                if (error == 0 && detail != null) {                   
                    descView.setText(getContext().getString(ResourceIds.StringIds.description_format, detail.getKey()));
                } else {
                    ToastUtil.showError(this, getContext(), error);                                  
                }                   
            }                

            @Override
            public void callback(int token, Object resultData) {               
                onDetailLoaded(token, (LabeledItem)resultData);
            }
        };
        
        // The detail request runs alongside the version request. Each of them turns loading on,
        // and each reply turns it off.
        updateLoading(true);        
        addGlobalRequest(callback2);
        // Asks with id 0 and this app's id written as a string.
        AccountService.getInstance().requestInfo(0, String.valueOf(AccountService.getInstance().getAppId()), getContext(), callback2);  
    }
    
}
