/*
 * Shows an about page with the SDK version, the host app's version name and icon, the session id
 * and an account id fetched from AccountService. onViewCreated binds every view field, and
 * onDataLoaded then sets the tip row and, only when refresh is true, fills the texts and starts
 * the account request. The view fields are used without null checks, so onViewCreated must run
 * before onDataLoaded.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class AboutPanel extends BasePage {
    private ImageView iconView;

    private TextView userNameView;
    private TextView versionView;
    private TextView idView;
    private TextView tipView;

    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;

    public AboutPanel(Context context) {
        super(context);
    }

    private void updateTexts() {
        titleView.setText(ResourceIds.StringRes.aboutTitleText);
        // The same versionFormatText pattern is filled with the SDK version here and with the host
        // app's versionName in loadAccountInfo.
        subtitleView.setText(getContext().getResources().getString(ResourceIds.StringRes.versionFormatText, AccountService.getInstance().getSdkVersion()));
        footerView.setText(ResourceIds.StringRes.aboutFooterText);
    }

    private void loadAccountInfo() {
        userNameView.setText(AccountService.getInstance().getSessionId());
        try {
            // Looks up this app's own package with no extra flags; on failure the exception is
            // only printed, so the version text and icon keep their layout defaults and the
            // account request below still goes out.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionView.setText(getContext().getResources().getString(ResourceIds.StringRes.versionFormatText, info.versionName));
            Drawable icon = info.applicationInfo.loadIcon(getContext().getPackageManager());
            // If loadIcon yields null, the image set in the layout stays.
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ResultCallback callback = new ResultCallback() {

            @Override
            public void callback(int result, Object data) {
                onAccountInfo(result, (KeyValuePair) data);
            }

            public void onAccountInfo(int result, KeyValuePair data) {
                // Loading ends on both paths; a result of 0 with null data counts as a failure and
                // shows the error toast with code 0.
                updateLoading(false);
                if (result == 0 && data != null) {
                    idView.setText(data.getKey());
                } else {
                    ToastUtil.showError(this, getContext(), result);
                }
            }
        };
        updateLoading(true);
        addGlobalRequest(callback);
        AccountService.getInstance().requestAccountInfo(getContext(), callback);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutRes.aboutLayout, null);
    }

    @Override
    protected void prepare() {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringRes.aboutPageTitleText);
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        iconView = (ImageView) findViewById(ResourceIds.IdRes.aboutIcon);

        userNameView = (TextView) findViewById(ResourceIds.IdRes.aboutUserName);
        versionView = (TextView) findViewById(ResourceIds.IdRes.aboutVersion);
        idView = (TextView) findViewById(ResourceIds.IdRes.aboutId);
        tipView = (TextView) findViewById(ResourceIds.IdRes.aboutTip);

        titleView = (TextView) findViewById(ResourceIds.IdRes.aboutTitle);
        subtitleView = (TextView) findViewById(ResourceIds.IdRes.aboutSubtitle);
        footerView = (TextView) findViewById(ResourceIds.IdRes.aboutFooter);
    }

    @Override
    protected void onDataLoaded(boolean refresh, int error) {
        // On first launch the tip shows whatever text the layout holds; otherwise it appears only
        // when the version-update debug flag is on, with its own text.
        if (AccountService.getInstance().isFirstLaunch()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            if (AccountService.getInstance().isVersionUpdateDebugOn()) {
                tipView.setText(ResourceIds.StringRes.versionDebugTipText);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }

        if (refresh) {
            updateTexts();
            loadAccountInfo();
        }
    }
}
