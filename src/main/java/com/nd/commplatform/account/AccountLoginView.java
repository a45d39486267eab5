/*
 * Builds and drives a login page whose layout is picked by screen orientation, and fills it from
 * several asynchronous AccountService requests. Page setup loads remembered credentials, the saved
 * account list and recent third-party platforms, then logs in with either a typed password or a
 * stored sign. Each pending request is registered on the page under a numeric slot: 1 for account
 * state and list, 2 for platforms, 4 for login, 5 for deleting one account, 6 for deleting all.
 * Fields such as accountInfo, accountList and the input views are shared state that callbacks read
 * and write after they return. A masked password links the account pickers to the login handler.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.LoginCredentials;
import com.nd.commplatform.entry.LoginType;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Page whose views are built twice: once in onViewCreated and again each time setPageId calls
 * initViews.
 */
public class AccountLoginView extends BasePage {
    private EditText accountInput;
    private EditText passwordInput;
    private CheckBox rememberCheckBox;
    private LinearLayout recentIconsLayout;
    private TextView accountLinkView;

    private View helpButton;
    private View loginButton;
    private View backButton;
    private View accountListButton;

    /**
     * Last account picker dialog shown; each call to showAccountPicker or showAccountSelector
     * overwrites it.
     */
    private AlertDialog dialog;
    /**
     * Remembered credentials, refreshed in applyAccounts; used to prefill the password and to
     * choose between the two login calls.
     */
    private LoginCredentials accountInfo;
    /**
     * Recent third-party platforms after filtering; null until loadAccountHistory returns, and an
     * empty Vector after a failed load so later null checks do not request it again.
     */
    private List accountList;

    public AccountLoginView(Context context) {
        super(context);
    }

    /**
     * The callback is added as a global request before the query starts, so the icon request is
     * tracked by the page for its whole run.
     */
    private void loadIcon(PlatformInfo user, ImageView iconView) {
        IconCallback callback = new IconCallback(iconView, user);
        addGlobalRequest(callback);

        AccountService.getInstance().query3rdPlatform(user.getId(), user.getChecksum(),
                getContext(), callback);
    }

    /**
     * Fills the inputs from the saved account names in list: remembered credentials first, then an
     * account passed in the intent, and finally the password field is masked or cleared according
     * to the history store.
     */
    private void applyAccounts(List list) {
        accountInfo = AccountService.getInstance().getAccountInfo(getContext());

        // Remembered credentials are used only when their username is in the list; for example,
        // remembered "bob" with list [ann, bob] prefills bob's password and auto-login flag.
        boolean canLinkAccount = accountInfo != null && accountInfo.getUsername() != null
                && -1 != list.indexOf(accountInfo.getUsername());

        if (canLinkAccount) {
            rememberCheckBox.setChecked(accountInfo.isAutoLogin());
            accountInput.setText(accountInfo.getUsername());
            passwordInput.setText(accountInfo.getPassword());
        } else {
            // When the remembered user is not in the list, the stored name is cleared, remember-me
            // defaults to on, and the first listed account is shown.
            AccountService.getInstance().clearUserName(getContext());
            rememberCheckBox.setChecked(true);

            if (list.size() > 0) {
                accountInput.setText((CharSequence) list.get(0));
            }
            passwordInput.setText(null);
        }

        // An account passed as the "intent_account" extra replaces whatever was chosen above and
        // drops the password.
        if(MessageBus.getCurrentActivity() != null) {
            String account = MessageBus.getCurrentActivity().getIntent().getStringExtra("intent_account");
            if (!TextUtils.isEmpty(account)) {
                accountInput.setText(account);
                passwordInput.setText(null);
            }
        }

        // Whatever password was set above is replaced here: the "********" mask when the store
        // holds a sign for the shown account, otherwise empty text.
        if (null != accountInput.getText() && !TextUtils.isEmpty(accountInput.getText())) {
            Account2 account = SearchHistory.getStore(getContext()).findAccount(accountInput.getText().toString().trim());
            if (null == account) {
                passwordInput.setText("");
            } else {
                if (!TextUtils.isEmpty(account.getSign())) {
                    // LoginClickListener checks for this exact mask and sends the stored sign in
                    // its place.
                    passwordInput.setText("********");
                } else {
                    passwordInput.setText("");
                }
            }
        }
        clearFocus();
    }

    /**
     * Returns true only when both values are non-empty; otherwise it shows a toast for the first
     * missing one, checking the account before the password.
     */
    private boolean validateInput(String username, String password) {
        if (username == null || username.length() == 0) {
            ToastUtil.showMessage(getContext(), ResourceIds.StringIds.accountEmpty);
        } else if (password == null || password.length() == 0) {
            ToastUtil.showMessage(getContext(), ResourceIds.StringIds.passwordEmpty);
        } else {
            return true;
        }
        return false;
    }

    public static void showLoginPage() {
        MessageBus.showPageWithFlag(1004, true, null);
    }

    /**
     * Shows icons for as many platforms as fit in one row of the screen width, plus a "more" icon
     * that opens the full list when some do not fit.
     */
    private void showRecentAccounts(List array) {
        if (null == array || array.size() == 0) {
            findViewById(ResourceIds.ViewIds.recentPlatformsPanel).setVisibility(View.GONE);
        } else {
            findViewById(ResourceIds.ViewIds.recentPlatformsPanel).setVisibility(View.VISIBLE);

            recentIconsLayout.removeAllViews();

            // Row width less padding and both margins, divided by one icon plus spacing on each
            // side; for example, a 720 px width, 10 px padding on each side, a 20 px margin, a 48
            // px icon and 6 px spacing give (720-20-40)/60 = 11.
            int maxPossibleCount = (getContext().getApplicationContext().getResources()
                    .getDisplayMetrics().widthPixels
                    - recentIconsLayout.getPaddingLeft()
                    - recentIconsLayout.getPaddingRight() - 2
                    * (int) getContext().getResources().getDimension(
                    ResourceIds.DimenIds.platformsMargin))
                    / (int) (getContext().getResources().getDimension(
                    ResourceIds.DimenIds.platformIconSize) + 2
                    * getContext().getResources().getDimension(
                    ResourceIds.DimenIds.platformIconSpacing));
            int count = array.size();
            // When the list is too long, one slot is given up for the "more" icon: 15 platforms
            // with room for 11 show 10 icons plus "more".
            if (count > maxPossibleCount) {
                count = maxPossibleCount - 1;
            }
            for (int i = 0; i < count; i++) {
                ImageView iconView = (ImageView) LayoutInflater.from(
                        getContext()).inflate(ResourceIds.LayoutIds.platformIcon, null);
                loadIcon((PlatformInfo) array.get(i), iconView);
                // The tag carries the PlatformInfo so the click handler can read its type.
                iconView.setTag(array.get(i));
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        (int) (getContext().getResources().getDimension(
                                ResourceIds.DimenIds.platformIconSize)),
                        (int) getContext().getResources().getDimension(
                                ResourceIds.DimenIds.platformIconSize));

                recentIconsLayout.addView(iconView, param);
                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataBundle data = new DataBundle(4002);
                        data.setAttribute("platform", v.getTag());
                        // Type 1 platforms open page 1008 and all other types open page 1012, each
                        // given the platform under "platform".
                        if (((PlatformInfo) v.getTag()).getType() == 1)
                            MessageBus.replacePage(1008, data);
                        else
                            MessageBus.replacePage(1012, data);
                    }
                });
            }
            // Fewer icons than platforms means the row was cut, so the "more" icon is added to
            // reach the rest through page 1005.
            if (count != array.size()) {
                ImageView b = (ImageView) LayoutInflater.from(getContext())
                        .inflate(ResourceIds.LayoutIds.platformIcon, null);

                b.setImageResource(ResourceIds.DrawableIds.morePlatforms);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        (int) (getContext().getResources().getDimension(
                                ResourceIds.DimenIds.platformIconSize)),
                        (int) getContext().getResources().getDimension(
                                ResourceIds.DimenIds.platformIconSize));

                recentIconsLayout.addView(b, param);
                b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataBundle data = new DataBundle(4001);
                        data.setAttribute("list", accountList);
                        MessageBus.replacePage(1005, data);
                    }
                });
            }
        }
    }

    /**
     * Makes the keyboard action on the account field move to the password field, and the action on
     * the password field press the login button; both handlers consume the event.
     */
    private void bindInputListeners() {
        if (accountInput != null && passwordInput != null) {
            accountInput
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            passwordInput.requestFocus();
                            return true;
                        }
                    });

            passwordInput
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            loginButton.performClick();
                            return true;
                        }
                    });
        }
    }

    /**
     * Rebuilds the page content with the layout for the current orientation, keeps any text
     * already typed, and re-wires every control.
     */
    private void initViews() {
        View v = null;
        if (MessageBus.isPortrait()) {
            v = inflate(getContext(), ResourceIds.LayoutIds.loginPortrait, null);
        } else {
            v = inflate(getContext(), ResourceIds.LayoutIds.loginLandscape, null);
        }

        backButton = v.findViewById(ResourceIds.ViewIds.back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBus.goBack();
            }
        });

        helpButton = v.findViewById(ResourceIds.ViewIds.help);
        helpButton.setOnClickListener(new HelpClickListener());
        loginButton = v.findViewById(ResourceIds.ViewIds.login);
        loginButton.setOnClickListener(new LoginClickListener());
        accountInput = (EditText) v.findViewById(ResourceIds.ViewIds.account);

        // The old fields are still attached at this point, so their text is copied into the new
        // fields before the old content is removed below.
        EditText account = (EditText) findViewById(ResourceIds.ViewIds.account);
        accountInput.setText(account.getText());
        InputUtil.attachSuggestions(accountInput);

        accountListButton = v.findViewById(ResourceIds.ViewIds.accountListButton);
        accountListButton.setOnClickListener(new AccountListClickListener());

        passwordInput = (EditText) v.findViewById(ResourceIds.ViewIds.password);

        EditText password = (EditText) findViewById(ResourceIds.ViewIds.password);
        passwordInput.setText(password.getText());

        rememberCheckBox = (CheckBox) v.findViewById(ResourceIds.ViewIds.rememberMe);
        findViewById(ResourceIds.ViewIds.hiddenPanel).setVisibility(View.GONE);

        recentIconsLayout = (LinearLayout) v.findViewById(ResourceIds.ViewIds.recentPlatforms);

        accountLinkView = (TextView) v.findViewById(ResourceIds.ViewIds.accountLink);
        accountLinkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneBindPage.notifyAccountChanged(accountInput.getText().toString());
            }
        });

        // The new layout replaces everything inside the page's first child, filling it.
        ViewGroup vg = ((ViewGroup) getChildAt(0));
        vg.removeAllViews();
        vg.addView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        // Guest logins hide the non-guest panel and the help button.
        if (PaymentManager.getInstance().getAccountInfo() == LoginType.GuestLogin) {
            v.findViewById(ResourceIds.ViewIds.nonGuestPanel).setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
        }

        bindInputListeners();
    }

    /**
     * Runs the update check in request slot 1 with a loading indicator, and loads the account list
     * only when it succeeds; otherwise it shows the error.
     */
    private void requestAccountState() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void callback(int status, Object result) {
                updateLoading(false);
                if (status == 0) {
                    loadAccountList();
                } else {
                    ToastUtil.showError(this, getContext(), status);
                }
            }
        };

        // The indicator is reset before the request is registered and turned on after, the same
        // order every request in this class follows.
        updateLoading(false);
        replaceRequest(1, callback, true);
        updateLoading(true);
        AccountService.getInstance().checkUpdate(getContext(), callback);
    }

    /**
     * Uses the cached account list when SearchHistory already holds one; otherwise it queries the
     * list in slot 1, which is the slot requestAccountState also uses.
     */
    private void loadAccountList() {
        if (SearchHistory.isListLoaded()) {
            loadAccountHistory();
            applyAccounts(SearchHistory.getList());
        } else {
            ResultCallback callback = new ResultCallback() {
                protected void onAccountsLoaded(int status, ArrayList result) {
                    if (status == 0) {
                        // Platforms are fetched only when no earlier load has set accountList, and
                        // the inputs are filled only when a list came back.
                        if (accountList == null) {
                            loadAccountHistory();
                        }
                        if (result != null)
                            applyAccounts(result);
                    }
                }

                @Override
                public void callback(int status, Object result) {
                    onAccountsLoaded(status, (ArrayList) result);
                }
            };

            replaceRequest(1, callback, true);
            AccountService.getInstance().queryAccountList(getContext(), callback);
        }
    }

    /**
     * Fetches recent third-party platforms in slot 2, filters them through PlatformConfigStore,
     * and draws them as icons.
     */
    private void loadAccountHistory() {
        ResultCallback callback = new ResultCallback() {
            protected void onHistoryLoaded(int status, List result) {
                updateLoading(false);
                if (status == 0) {
                    accountList = result;

                    PlatformConfigStore store = new PlatformConfigStore(getContext());
                    accountList = store.filterPlatforms(getContext(), accountList);

                    showRecentAccounts(accountList);
                } else {
                    // An empty list marks the load as done even on failure, so loadAccountList and
                    // onDataLoaded do not request it again.
                    accountList = new Vector();
                    ToastUtil.showError(this, getContext(), status);
                }
            }

            @Override
            public void callback(int status, Object result) {
                onHistoryLoaded(status, (List) result);
            }
        };

        updateLoading(false);
        replaceRequest(2, callback, true);
        updateLoading(true);
        AccountService.getInstance().requestThirdPlatforms(getContext(), callback);
    }

    /**
     * Shows a dialog of up to five saved accounts, each with a delete icon, and fills the inputs
     * from the one picked.
     */
    private void showAccountPicker() {
        MessageBus.hideKeyboard();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(ResourceIds.StringIds.selectAccountTitle);
        final AccountAdapter adapter = new AccountAdapter(getContext(), this,
                ResourceIds.LayoutIds.accountListItem, ResourceIds.ViewIds.accountItemText);

        // Marks the account now typed as checked in the list.
        adapter.setSelectedAccount(accountInput.getText().toString());

        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions at or past the adapter's capped count only close the dialog.
                if (which >= adapter.getCount()) {
                    dialog.cancel();
                } else {
                    String account = accountInput.getText().toString();
                    String password = null;
                    String id = adapter.getAccount(which).toString();

                    // A remembered password is offered only when a different account is picked and
                    // it belongs to that account with remember-me on; otherwise the field is
                    // cleared.
                    if (accountInfo != null && (account == null || id == null || !id.equals(account))) {
                        String userName = accountInfo.getUsername();
                        String pass = accountInfo.getPassword();
                        boolean enable = accountInfo.isRememberMe();

                        if (userName != null && userName.equals(id) && enable && pass != null) {
                            password = pass;
                        }

                        if (password != null) {
                            passwordInput.setText(password);
                        } else {
                            passwordInput.setText(null);
                        }
                    }

                    // The suggestion helper is detached while the text is replaced and the cursor
                    // moved to the end, then attached again.
                    InputUtil.detachSuggestions(accountInput);
                    accountInput.setText(id);
                    accountInput.setSelection(accountInput.getText().length());
                    InputUtil.attachSuggestions(accountInput);

                    // This store lookup sets the password field last: the mask when a sign is
                    // stored, otherwise empty. It replaces the remembered password set above in
                    // every case.
                    Account2 ac2 = SearchHistory.getStore(getContext()).findAccount(id);
                    if (null == ac2) {
                        passwordInput.setText("");
                        dialog.cancel();
                        return;
                    }
                    if (!TextUtils.isEmpty(ac2.getSign())) {
                        passwordInput.setText("********");
                    } else {
                        passwordInput.setText("");
                    }
                    dialog.cancel();
                }
            }
        });

        // The clear-all button appears only on first launch, with statistics off, or with the
        // version-update debug flag on.
        if(AccountService.getInstance().isFirstLaunch()
                || !AccountService.getInstance().isStatisticsOn()
                || AccountService.getInstance().isVersionUpdateDebugOn()) {
            builder.setNeutralButton(ResourceIds.StringIds.clearAccounts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int i) {
                    ResultCallback deleteAllCallback = new ResultCallback() {
                        @Override
                        public void callback(int status, Object result) {
                            updateLoading(false);
                            if (status == 0) {
                                adapter.clear();
                                accountInput.setText("");
                                passwordInput.setText("");
                                dialog.cancel();
                            } else {
                                ToastUtil.showError(this, getContext(), status);
                            }
                        }
                    };

                    // Runs in slot 6; on success it empties the adapter and both inputs and closes
                    // the dialog, and on failure the dialog stays open with an error.
                    replaceRequest(6, deleteAllCallback, true);
                    updateLoading(true);
                    AccountService.getInstance().queryUrl("", getContext(),
                            deleteAllCallback);
                }
            });
        }

        builder.setNegativeButton(ResourceIds.StringIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });

        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Single-choice dialog over every name in SearchHistory.getList(), with the typed account
     * preselected; picking one fills the account field and may set the remembered password.
     */
    private void showAccountSelector() {
        List all = SearchHistory.getList();
        int index = -1;

        Vector accounts = new Vector();

        if (all != null)
            accounts.addAll(all);

        MessageBus.hideKeyboard();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(ResourceIds.StringIds.selectAccountTitle);
        String currentAccount = accountInput.getText().toString();
        int i = -1;

        // Linear search for the typed account; with [a, b, c], "b" gives 1, while "z" runs to 3,
        // which equals the size and becomes -1 below.
        if (currentAccount != null) {
            i = 0;
            while (true) {
                if (i < accounts.size() && !currentAccount.equals(accounts.get(i))) {
                    i++;
                } else {
                    break;
                }
            }
            if (i == accounts.size()) {
                i = -1;
            }
        }

        // only one of the first five entries is shown as checked
        if (i >= 5)
            i = index;

        builder.setSingleChoiceItems((CharSequence[]) accounts
                .toArray(new CharSequence[accounts.size()]), i,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String account = accountInput.getText().toString();
                        String password = null;
                        // The handler reads the same Vector that fed the dialog items, so which
                        // indexes it directly.
                        String id = ((String) accounts.get(which)).toString();

                        if (accountInfo != null
                                && (account == null || id == null || !id
                                .equals(account))) {
                            String userName = accountInfo.getUsername();
                            String pass = accountInfo.getPassword();
                            boolean enable = accountInfo.isRememberMe();

                            if (userName != null && userName.equals(id) && enable
                                    && pass != null) {
                                password = pass;
                            }

                            if (password != null) {
                                passwordInput.setText(password);
                            } else {
                                passwordInput.setText(null);
                            }
                        }

                        accountInput.setText(id);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(ResourceIds.StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                });

        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        ViewGroup v = (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.loginPage,
                null);

        return v;
    }

    /**
     * Each page id change rebuilds the views and redraws the platform icons if they were loaded
     * already, before the base class handles the id.
     */
    @Override
    public BasePage setPageId(int pageId) {
        initViews();
        if (accountList != null)
            showRecentAccounts(accountList);
        return super.setPageId(pageId);
    }

    /**
     * Turns off every base-page option: not cancelable, reloadable, dirty, animated or scrollable,
     * with no label, subtitle or click listener.
     */
    @Override
    protected void prepare() {
        this.cancelable = false;
        this.reloadable = false;
        this.label = null;
        this.dirty = false;
        this.subtitle = null;
        this.clickListener = null;
        this.animated = false;
        this.scrollable = false;
    }

    /**
     * First build of the content: the layout for the current orientation is added to view and the
     * controls are then found inside view.
     */
    @Override
    protected void onViewCreated(View view) {
        View v = null;
        if (MessageBus.isPortrait()) {
            v = inflate(getContext(), ResourceIds.LayoutIds.loginPortrait, null);
            ((ViewGroup) view).addView(v,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
        } else {
            v = inflate(getContext(), ResourceIds.LayoutIds.loginLandscape, null);
            ((ViewGroup) view).addView(v,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
        }

        // Back here pops the page with no data, while the initViews version calls goBack.
        backButton = view.findViewById(ResourceIds.ViewIds.back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBus.popPage((DataBundle) null);
            }
        });
        helpButton = view.findViewById(ResourceIds.ViewIds.help);
        helpButton.setOnClickListener(new HelpClickListener());
        loginButton = view.findViewById(ResourceIds.ViewIds.login);
        loginButton.setOnClickListener(new LoginClickListener());
        accountInput = (EditText) view.findViewById(ResourceIds.ViewIds.account);
        InputUtil.attachSuggestions(accountInput);
        accountListButton = view.findViewById(ResourceIds.ViewIds.accountListButton);
        accountListButton.setOnClickListener(new AccountListClickListener());
        passwordInput = (EditText) view.findViewById(ResourceIds.ViewIds.password);
        rememberCheckBox = (CheckBox) view.findViewById(ResourceIds.ViewIds.rememberMe);
        findViewById(ResourceIds.ViewIds.hiddenPanel)
                .setVisibility(View.GONE);
        recentIconsLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.recentPlatforms);

        accountLinkView = (TextView) view.findViewById(ResourceIds.ViewIds.accountLink);
        accountLinkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneBindPage.notifyAccountChanged(accountInput.getText().toString());
            }
        });

        if (PaymentManager.getInstance().getAccountInfo() == LoginType.GuestLogin) {
            view.findViewById(ResourceIds.ViewIds.nonGuestPanel).setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
        }
        bindInputListeners();
    }

    /**
     * Once the base data load succeeds, guests get platforms only, logged-in users get the account
     * list, and all others get the update check first.
     */
    @Override
    protected void onDataLoaded(boolean success, int status) {
        clearFocus();
        if (success) {
            if (PaymentManager.getInstance().getAccountInfo() == LoginType.GuestLogin) {
                if (accountList == null) {
                    loadAccountHistory();
                }
            } else if (PaymentManager.getInstance().isLoggedIn()) {
                loadAccountList();
            } else {
                requestAccountState();
            }

            if(accountList == null){

            }

            // Platforms loaded earlier are drawn again right away, since the requests above return
            // later.
            if (accountList != null)
                showRecentAccounts(accountList);
        }
    }

    /**
     * Starts a login when none is in slot 4, and disables the button until the result returns.
     */
    class LoginClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // A login still registered in slot 4 makes further clicks do nothing.
            if (getRequest(4) != null)
                return;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void callback(int status, Object result) {
                    removeRequests(4);
                    updateLoading(false);
                    // These two error statuses also clear the typed password.
                    if (status == -104
                            || status == -114) {
                        passwordInput.setText("");
                    }
                    if (status == 0) {
                        ErrorLogger
                                .putResult(1, status);
                        // On success the result is logged, then a phone-binding check runs and the
                        // page closes when that task reports done.
                        TaskRunner.checkBindPhoneFor(AccountLoginView.this,
                                new TaskRunner.TaskCallback() {
                                    @Override
                                    public void onTaskDone() {
                                        MessageBus.goBack();
                                    }
                                });
                    } else {
                        ToastUtil.showError(this, getContext(), status);
                        // Only failures enable the button again; on success it stays disabled.
                        loginButton.setEnabled(true);
                    }
                }
            };

            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            boolean rememberMe = rememberCheckBox.isChecked();

            if (validateInput(account, password)) {
                updateLoading(false);
                replaceRequest(4, callback, true);
                updateLoading(true);
                // When the typed account and password equal the remembered pair exactly, login is
                // done by account name alone. Anything else builds fresh credentials with
                // rememberMe taken from the checkbox and autoLogin off.
                if (null != accountInfo && null != password && null != accountInfo.getPassword()
                        && password.equals(accountInfo.getPassword()) && accountInfo.getUsername() != null
                        && accountInfo.getUsername().equals(account)) {
                    AccountService.getInstance()
                            .loginWithFlags(account, true, true,
                                    getContext(), callback, null);
                } else {
                    LoginCredentials info = new LoginCredentials();
                    info.setAutoLogin(false);
                    info.setRememberMe(rememberMe);
                    info.setPassword(password);
                    info.setUsername(account);
                    // the masked value stands for a stored sign, which is sent instead
                    if (password.equals("********")) {
                        Account2 ac2 = SearchHistory.getStore(getContext())
                                .findAccount(account);
                        // Without a stored sign the mask itself is sent as the password and
                        // auto-login stays off.
                        if (null != ac2 && !TextUtils.isEmpty(ac2.getSign())) {
                            info.setAutoLogin(true);
                            info.setPassword(ac2.getSign());
                        }
                    }

                    AccountService.getInstance().loginWithListener(
                            info, getContext(), callback, null);
                }
                loginButton.setEnabled(false);
            }
        }
    }

    class HelpClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            RegisterPanel.openAccountPage();
        }
    }

    /**
     * An empty or null saved-account list opens the plain selector; otherwise the picker with
     * delete icons opens.
     */
    class AccountListClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            List list = SearchHistory.getList();
            if (list == null || list.size() == 0) {
                showAccountSelector();
            } else {
                showAccountPicker();
            }
        }
    }

    /**
     * Holds one icon view and its platform, and sets the bitmap only on status 0 with a non-null
     * bitmap, so the inflated default stays on failure.
     */
    class IconCallback extends ResultCallback {
        private ImageView iconView;
        private PlatformInfo account;

        public IconCallback(ImageView iconView, PlatformInfo account) {
            this.iconView = iconView;
            this.account = account;
        }

        public void onIconLoaded(int status, NdIcon result) {
            if (status == 0 && result != null && result.getBitmap() != null) {
                Bitmap bitmap = result.getBitmap();
                this.iconView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void callback(int status, Object result) {
            onIconLoaded(status, (NdIcon) result);
        }
    }

    /**
     * Adapter over up to ten account suggestions for the current nickname (empty when none),
     * showing at most five; each row's delete icon removes that account through a request in slot
     * 5.
     */
    class AccountAdapter extends ArrayAdapter implements OnClickListener {
        private BasePage owner;
        private List accounts;
        private String selectedAccount;

        public AccountAdapter(Context context, BasePage owner, int resId,
                              int textViewId) {
            super(context, resId, textViewId);

            String playerId = AccountService.getInstance().getNickName();
            if (TextUtils.isEmpty(playerId))
                playerId = "";

            this.owner = owner;
            this.accounts = SearchHistory.getSuggestions(context, playerId, false, 10);
            this.selectedAccount = "";
        }

        public String getAccount(int index) {
            return (String) accounts.get(index);
        }

        public void setSelectedAccount(String account) {
            this.selectedAccount = account;
        }

        @Override
        public void clear() {
            accounts.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Caps the rows at five, so of ten suggestions only the first five are shown, and
            // removing one lets the sixth move up.
            return accounts.size() <= 5 ? accounts.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            String account = getAccount(position);

            // The delete icon is tagged with its account so onClick can tell which row was
            // pressed.
            View iconView = view.findViewById(ResourceIds.ViewIds.accountItemDelete);
            iconView.setTag(account);
            iconView.setOnClickListener(this);

            TextView titleView = (TextView) view.findViewById(ResourceIds.ViewIds.accountItemText);
            titleView.setText(account);

            View checkView = view.findViewById(ResourceIds.ViewIds.accountItemCheck);
            // The check mark shows only on the row whose text equals selectedAccount.
            checkView.setVisibility(account.equals(selectedAccount) ? View.VISIBLE : View.GONE);

            return view;
        }

        /**
         * Deletes the tagged account remotely and, on success, drops it from the list, clears the
         * selection if it was that account, and empties the inputs if they showed it or no rows
         * remain.
         */
        @Override
        public void onClick(View v) {
            final String account = (String) v.getTag();
            if (account != null) {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void callback(int status, Object result) {
                        updateLoading(false);
                        if (status == 0) {
                            if (account.equals(selectedAccount)) {
                                selectedAccount = "";
                            }

                            accounts.remove(account);
                            notifyDataSetChanged();

                            if (accountInput.getText() != null && accountInput.getText().toString().trim().equals(account)) {
                                accountInput.setText("");
                                passwordInput.setText("");
                            }

                            if (getCount() == 0) {
                                accountInput.setText("");
                                passwordInput.setText("");
                            }
                        } else {
                            ToastUtil.showError(this, getContext(), status);
                        }
                    }
                };

                updateLoading(false);
                owner.replaceRequest(5,
                        callback, true);
                updateLoading(true);
                AccountService.getInstance().queryUrl(account, getContext(), callback);
            }
        }
    }
}
