/*
 * Lets the user bind an account on a third-party platform, after first checking whether a binding
 * already exists. openPlatformDialog asks the account service for the existing bindings. An
 * enabled binding for the platform opens the platform store directly. Any other outcome stores the
 * platform in a DataBundle under key 114 and replaces page 1009 with it. When that page is
 * prepared it takes the platform back out of the bundle, and its click listener checks the typed
 * account and password before sending the bind request.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.util.HashMap;
import java.util.List;

public class PlatformDialog extends BasePage {
    /**
     * Read from the shared bundle in loadPlatform during prepare, and never null after that, since
     * an empty PlatformInfo is substituted.
     */
    private PlatformInfo platform;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView hintView;

    public PlatformDialog(Context context) {
        super(context);
    }

    public static void openPlatformDialog(BasePage page, PlatformInfo platform) {
        bindPlatformChoice(page, platform);
    }

    private void loadPlatform() {
        // The bundle is removed below whether or not it held a platform, so the hand-off written
        // by savePlatform is consumed here.
        DataBundle bundle = MessageBus.getPage(114);
        if(bundle != null) {
            this.platform = (PlatformInfo)bundle.getAttribute("ndThirdPartyPlatform");
        }

        // The empty fallback keeps later uses, such as getName in prepare and getId in the bind
        // request, from meeting a null field.
        if(this.platform == null) {
            this.platform = new PlatformInfo();
        }

        MessageBus.removePage(114);
    }

    private static void savePlatform(PlatformInfo platform) {
        // The key 114 and the attribute name must match what loadPlatform reads, and page 1009 is
        // the one closed again after a successful bind.
        DataBundle bundle = new DataBundle(114);
        bundle.setAttribute("ndThirdPartyPlatform", platform);
        MessageBus.replacePage(1009, bundle);
    }

    private static void bindPlatformChoice(final BasePage page, final PlatformInfo platform) {
        ResultCallback callback = new ResultCallback() {
            public void onBindingsLoaded(int code, List bindings) {
                // Loading is cleared on every outcome, before the branch, because
                // updateLoading(true) was set just before the query.
                page.updateLoading(false);
                // A failed query, a null list and an empty list are all treated as no binding and
                // lead to the bind page.
                if(code == 0 && bindings != null && !bindings.isEmpty()) {
                    PlatformDialog.applyPlatform(DateUtils.toUserMap(bindings), platform);
                } else {
                    PlatformDialog.savePlatform(platform);
                }

            }

            @Override
            public void callback(int code, Object result) {
                this.onBindingsLoaded(code, (List)result);
            }
        };
        page.addGlobalRequest(callback);
        page.updateLoading(true);
        AccountService.getInstance().queryAccountListByType(page.getContext(), callback);
    }

    private static void applyPlatform(HashMap bindings, PlatformInfo platform) {
        // The map is keyed by integer, so the platform id string is parsed first, and a
        // non-numeric id throws NumberFormatException. Example: id "3" looks up key 3, and only an
        // enabled entry there skips the bind page.
        BindingInfo binding = (BindingInfo)bindings.get(Integer.parseInt(platform.getId()));
        if(bindings != null && binding != null && binding.isEnabled()) {
            PlatformStore.open(platform);
        } else {
            savePlatform(platform);
        }

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutIds.thirdPartyBind, null);
    }

    @Override
    public BasePage setPageId(int pageId) {
        InputUtil.attachSuggestions(this.accountInput);
        return super.setPageId(pageId);
    }

    @Override
    protected void prepare() {
        this.loadPlatform();
        this.cancelable = true;
        this.reloadable = true;
        this.dirty = true;
        this.subtitle = this.getContext().getString(ResourceIds.StringIds.bindTitle);
        // The title is the bind string followed directly by the platform name, with no separator
        // added here.
        this.label = this.subtitle + this.platform.getName();
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String account = PlatformDialog.this.accountInput.getText().toString();
                String password = PlatformDialog.this.passwordInput.getText().toString();
                // The account is checked before the password, so with both empty only the account
                // message is shown and no request is sent.
                if(TextUtils.isEmpty(account)) {
                    ToastUtil.showMessage(PlatformDialog.this.getContext(), ResourceIds.StringIds.accountEmpty);
                } else if(TextUtils.isEmpty(password)) {
                    ToastUtil.showMessage(PlatformDialog.this.getContext(), ResourceIds.StringIds.passwordEmpty);
                } else {
                    ResultCallback bindCallback = new ResultCallback() {
                        @Override
                        public void callback(int code, Object result) {
                            if(code == 0) {
                                // The success string is formatted with three arguments in this
                                // order: the platform name, the account just bound and the current
                                // login name.
                                String message = PlatformDialog.this.getContext().getString(ResourceIds.StringIds.bindSuccess, new String[]{PlatformDialog.this.platform.getName(), account, AccountService.getInstance().getLoginName()});
                                ToastUtil.showMessage(PlatformDialog.this.getContext(), message);
                                // On success the store for the platform opens and page 1009, shown
                                // by savePlatform, is closed.
                                PlatformStore.open(PlatformDialog.this.platform);
                                MessageBus.closePage(1009);
                            } else {
                                ToastUtil.showError(this, PlatformDialog.this.getContext(), code);
                            }

                        }
                    };
                    PlatformDialog.this.addGlobalRequest(bindCallback);
                    AccountService.getInstance().bindAccount(PlatformDialog.this.platform.getId(), account, password, PlatformDialog.this.getContext(), bindCallback);
                }

            }
        };
        this.animated = true;
        this.scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        this.accountInput = (EditText)view.findViewById(ResourceIds.ViewIds.accountInput);
        InputUtil.attachSuggestions(this.accountInput);
        this.passwordInput = (EditText)view.findViewById(ResourceIds.ViewIds.passwordInput);
        this.hintView = (TextView)view.findViewById(ResourceIds.ViewIds.hintText);
        // 8 is View.GONE, so the hint stays hidden until onDataLoaded reports a successful load.
        this.hintView.setVisibility(8);
    }

    @Override
    protected void onDataLoaded(boolean loaded, int code) {
        if(loaded && this.platform != null) {
            // 0 is View.VISIBLE, and the hint text includes the platform name.
            this.hintView.setVisibility(0);
            this.hintView.setText(this.getContext().getString(ResourceIds.StringIds.bindHint, new String[]{this.platform.getName()}));
        }

    }
}
