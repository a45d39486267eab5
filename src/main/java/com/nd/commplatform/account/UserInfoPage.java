/*
 * Shows another user's profile by reusing ProfilePage's layout items. launch stores the uin in a
 * DataBundle under 3006 and replaces the page. onDataLoaded reads and removes that bundle, shows
 * the phone and email items, applies visibility settings from UserInfoManager, and fetches the
 * user's details from AccountService. onViewCreated hides the controls for editing one's own
 * profile. The header button and rows open feedback, the user's app list or other pages, but only
 * once userInfo has arrived.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.ViewState;

import java.util.Iterator;
import java.util.List;

public class UserInfoPage extends ProfilePage {
    private String initialUin;
    private String uin;
    private NdUserInfo userInfo;
    private View copyUinView;

    public UserInfoPage(Context context) {
        super(context);
    }

    public static void launch(String uin) {
        DataBundle b = new DataBundle(3006);

        b.setAttribute("Uin", uin);
        MessageBus.replacePage(3009, b);
    }

    /**
     * Nothing is shown or fetched when no uin was passed.
     */
    private void loadSecurityItems() {
        if(null != uin) {
            showUserInfo();
            fetchUserInfo();
        }
    }

    private void showUserInfo() {
        // Both items start visible and carry the uin; the view-state callback may hide them
        // afterwards.
        phoneItem.setUrl(uin);
        phoneItem.updateView(true);
        emailItem.setUrl(uin);
        emailItem.updateView(true);

        UserInfoManager.getInstance().getFriendList(getContext(),
                new ResultCallback() {

                    public void onViewStatesLoaded(int result, List lst) {
                        if(null != lst) {
                            for(Iterator iter = lst.iterator(); iter.hasNext();) {
                                ViewState st = (ViewState) iter.next();
                                // Platform 1 drives the email item and 2 the phone item; other
                                // platforms are skipped, and a null list leaves both visible.
                                switch(st.getPlatform()){
                                case 1:
                                    emailItem.updateView(st.isVisible());
                                    break;

                                case 2:
                                    phoneItem.updateView(st.isVisible());
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void callback(int result, Object data) {
                        onViewStatesLoaded(result, (List)data);
                    }

                }
        );

    }

    private void restoreArgs() {
        DataBundle b = MessageBus.getPage(3006);
        if(null != b) {
            uin = (String) b.getAttribute("Uin");
        }
        MessageBus.removePage(3006);
    }

    /**
     * Fills the nickname view with the fetched user's verify token, not the nickname.
     */
    private void showUserName() {
        nickNameView.setText(userInfo.getVerifyToken());
    }

    private void fetchUserInfo() {
        AccountService acc = AccountService.getInstance();

        ResultCallback callback = new ResultCallback() {

            public void onUserInfo(int result, NdUserInfo info) {
                updateLoading(false);
                // A non-zero result shows an error, but a non-null info is still shown.
                if(result != 0) {
                    ToastUtil.showError(this,
                            nickNameView.getContext(), result);
                }
                if(null != info) {
                    userInfo = info;
                    // The page title becomes the nickname and notifyStart refreshes it; the icon
                    // is loaded from the user name and city.
                    label = userInfo.getNickName();
                    notifyStart();
                    loadIcon(userInfo.getUserName(), userInfo.getCity());

                    showUserName();
                }
            }

            @Override
            public void callback(int result, Object data) {
                onUserInfo(result, (NdUserInfo) data);
            }
        };

        addGlobalRequest(callback);
        updateLoading(true);
        acc.queryUserInfo(uin, 5,
                super.getContext(), callback);
    }

    @Override
    protected View createView(LayoutInflater arg0) {
        return arg0.inflate(ResourceIds.LayoutRes.userInfoPage, null);
    }

    @Override
    protected void prepare() {
        cancelable = true;
        reloadable = true;

        // initialUin is the first title, and fetchUserInfo replaces it with the nickname.
        label = initialUin;
        dirty = true;
        subtitle = super.getContext().getString(ResourceIds.StringRes.userInfoAction);
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until userInfo has loaded; the account and name rows below use the
                // same guard.
                if(null != userInfo) {
                    FeedbackView.submitFeedback(userInfo.getUserName());
                }
            }
        };
        animated = true;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        copyUinView = findViewById(ResourceIds.IdRes.copyUin);
        copyUinView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != uin) {
                    UserInfoView.openUserInfo(uin);
                }
            }
        });
        // Turns off the ProfilePage controls for real name, avatar, password, editing and logout
        // clicks, and shows the name row instead.
        realNameButton.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        logoutItem.setOnClickListener(null);
        nameItem.setVisibility(View.VISIBLE);
        passwordItem.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        accountItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != userInfo) {
                    // The user name is passed as the app search's uin argument and the nickname as
                    // its title name.
                    AppSearchListPage.search(userInfo.getUserName(),
                            userInfo.getNickName());
                }
            }

        });
        nameItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(null != userInfo) {
                    UserInfoPage2.open(userInfo.getUserName());
                }
            }

        });
        nickNameView.setHint(ResourceIds.StringRes.notSetHint);
        statusView.setHint(ResourceIds.StringRes.notSetHint);
    }

    @Override
    protected void onDataLoaded(boolean arg0, int arg1) {
        if(arg0) {
            restoreArgs();
            loadSecurityItems();
        }
    }

}
