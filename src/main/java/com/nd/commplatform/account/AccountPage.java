/*
 * Shows an account screen with an avatar, a nickname, phone and email bind status, and menu rows
 * that open other pages or dialogs. onViewCreated looks up and wires the views, then initCallbacks
 * builds three result callbacks and registers each through addGlobalRequest. Each onDataLoaded
 * pushes the current channel id into the two property widgets and calls refreshUserInfo.
 * refreshUserInfo either uses the user info cached in UserInfoManager or loads it through
 * userCallback, and both paths end in a portrait query answered by iconCallback. When isNew is
 * true, onDataLoaded also queries the app image for avatarCallback and reads bind states through
 * loadBindStatus. The userInfo field is shared by these paths and gates several click handlers
 * until it is set.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.ViewState;
import com.nd.commplatform.widget.AccountWidget;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdAppPropertyItem;
import com.nd.commplatform.widget.WebPropertyAction;

import java.util.List;

public class AccountPage extends BasePage
{

    public AccountPage(Context context)
    {
        super(context);
    }

    /**
     * Asks for confirmation before logging out. When CommPlatformManager reports isReady, the
     * restart dialog is shown instead and no logout dialog is built. Confirming fires notification
     * -50, resets the payment account, switches debug mode off and hands this page to
     * MessageBus.logoutFromDialog. The cancel button has an empty listener, so it only closes the
     * dialog.
     */
    private void showLogoutDialog()
    {
        if (CommPlatformManager.getInstance().isReady())
        {
            showRestartDialog();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(
                ResourceIds.StringIds.logoutTitle));
        builder.setMessage(getContext().getResources().getString(
                ResourceIds.StringIds.logoutMessage));
        builder.setPositiveButton(getContext().getResources().getString(
                ResourceIds.StringIds.logoutConfirm),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommListeners.fireNotify(-50);
                        PaymentManager.getInstance().resetAccount();
                        AccountService.getInstance().setDebugMode(getContext(),
                                false);
                        MessageBus.logoutFromDialog(AccountPage.this);
                    }
                });

        builder.setNegativeButton(getContext().getResources().getString(
                ResourceIds.StringIds.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog alertDialog = builder.show();
        // Touches outside the dialog do not dismiss it, so it closes through its buttons or the
        // back key.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Offers a full restart in place of a logout. Confirming fires notification -51, switches
     * debug mode off, relaunches the app's launch activity and then kills the current process. The
     * cancel button only closes the dialog.
     */
    private void showRestartDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(
                ResourceIds.StringIds.logoutTitle));
        builder.setMessage(getContext().getResources().getString(
                ResourceIds.StringIds.restartMessage));

        builder.setPositiveButton(getContext().getResources().getString(
                ResourceIds.StringIds.restartConfirm),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommListeners.fireNotify(-51);
                        // 强制重启
                        AccountService.getInstance().setDebugMode(getContext(),
                                false);
                        Intent intent = new Intent();
                        intent = getContext()
                                .getPackageManager()
                                .getLaunchIntentForPackage(
                                        getContext().getPackageName());
                        // If the launch activity is already in the task, CLEAR_TOP closes the
                        // activities above it rather than adding another instance on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The relaunch is requested before the process is killed; with the two
                        // calls reversed, the process would end before startActivity runs.
                        MessageBus.getCurrentActivity().startActivity(intent);
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                    }
                });

        builder.setNegativeButton(getContext().getResources().getString(
                ResourceIds.StringIds.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only a true argument does anything. It queries the app record for the current app id, passed
     * as a decimal string, and the reply goes to avatarCallback, which fills avatarBackground. A
     * false argument sends no request.
     */
    private void notifyLoading(boolean isLoading)
    {
        if (isLoading)
        {
            AccountService.getInstance().queryApp(
                    AccountService.getInstance().getAppId() + "", null, 1,
                    getContext(), avatarCallback);
        }
    }

    /**
     * Shows whether email binding applies. False swaps the top drawable for a grayscale copy of
     * the email icon and disables the button; true restores the normal icon and enables it.
     * emailBindItem is cast to Button before the null check, so it must be a Button; while it is
     * null, nothing changes.
     */
    private void setEmailBound(boolean bound)
    {
        Button e = (Button) emailBindItem;
        if (e != null)
        {
            if (!bound)
            {
                e.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        GrayscaleUtil.grayscaleDrawable(e.getResources()
                                .getDrawable(ResourceIds.DrawableIds.emailBindIcon)), null,
                        null);

                e.setEnabled(false);
            }
            else
            {
                e.setCompoundDrawablesWithIntrinsicBounds(null, e
                        .getResources().getDrawable(ResourceIds.DrawableIds.emailBindIcon),
                        null, null);

                e.setEnabled(true);
            }
        }
    }

    /**
     * Same rule as setEmailBound, applied to phoneBindItem with the phone icon.
     */
    private void setPhoneBound(boolean bound)
    {
        Button p = (Button) phoneBindItem;
        if (p != null)
        {
            if (!bound)
            {
                p.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        GrayscaleUtil.grayscaleDrawable(p.getResources()
                                .getDrawable(ResourceIds.DrawableIds.phoneBindIcon)), null,
                        null);

                p.setEnabled(false);
            }
            else
            {
                p.setCompoundDrawablesWithIntrinsicBounds(null, p
                        .getResources()
                        .getDrawable(ResourceIds.DrawableIds.phoneBindIcon), null, null);

                p.setEnabled(true);
            }
        }

    }

    /**
     * Asks UserInfoManager for a list of ViewState entries and applies each one by platform.
     * Platform 1 drives the email widget and button, platform 2 drives the phone ones, and other
     * values are ignored. For example, entries (1, not visible) and (2, visible) gray out and
     * disable the email button while the phone button stays enabled. A null list changes nothing,
     * and the state code is not checked.
     */
    private void loadBindStatus()
    {
        UserInfoManager.getInstance().getFriendList(getContext(),
                new ResultCallback()
                {
                    public void handleFriendList(int state, List list)
                    {
                        if (list != null)
                            for (ViewState vs : (List<ViewState>) list)
                            {
                                switch (vs.getPlatform())
                                {
                                case 1:
                                    emailProperty.updateView(vs.isVisible());
                                    setEmailBound(vs.isVisible());// 禁用/开启邮箱验证组件
                                    break;

                                case 2:
                                    phoneProperty.updateView(vs.isVisible());
                                    setPhoneBound(vs.isVisible());// 禁用/开启手机验证组件
                                    break;
                                }
                            }
                    }

                    @Override
                    public void callback(int state, Object retObj)
                    {
                        handleFriendList(state, (List) retObj);
                    }
                });
    }

    /**
     * Fills the header from user info. If UserInfoManager has none yet, it shows the loading
     * indicator and loads the user through userCallback, which repeats the display work below once
     * data arrives. Otherwise it sets the texts at once and requests the portrait by user name,
     * city and screen class; iconCallback hides the indicator when that reply comes.
     */
    private void refreshUserInfo()
    {
        // 资料获取器
        userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo == null)
        {
            updateLoading(true);// 显示加载动画

            UserInfoManager.getInstance().loadUser(userCallback, getContext());
        }
        else
        {
            // 昵称
            passportText.setText(AccountService.getInstance().getNickName());
            // A null or whitespace-only verify token, such as "  ", takes the else branch and
            // clears both nickname fields; any other token is shown in both.
            if (userInfo.getVerifyToken() != null
                    && !userInfo.getVerifyToken().trim()
                            .equals("".trim()))
            {
                nickname.setText(userInfo.getVerifyToken());
                nicknameLarge.setText(userInfo.getVerifyToken());
            }
            else
            {
                nickname.setText("");
                nicknameLarge.setText("");
            }

            AccountService.getInstance().queryPortrait(userInfo.getUserName(),
                    userInfo.getCity(),// 城市
                    DateUtils.getScreenClass(getContext()),
                    getContext(), iconCallback);
        }
    }

    /**
     * Builds the callbacks used by refreshUserInfo, notifyLoading and the user-info load, and
     * registers each with addGlobalRequest. They are plain fields, so a request made before this
     * method runs would pass null.
     */
    private void initCallbacks()
    {
        // -- 获取用用户头像
        iconCallback = new ResultCallback()
        {
            // Hides the loading indicator on every reply, success or not. It then sets the same
            // bitmap on both avatar sizes, and a non-zero state, a null icon or a null bitmap
            // falls back to the default avatar in both.
            public void onIcon(int state, final NdIcon icon)
            {
                updateLoading(false);// 隐藏加载动画
                if (state == 0 && icon != null && icon.getBitmap() != null)
                {
                    avatar.setImageBitmap(icon.getBitmap());
                    avatarLarge.setImageBitmap(icon.getBitmap());
                }
                else
                {
                    avatar.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
                    avatarLarge.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
                }
            }

            @Override
            public void callback(int state, Object retObj)
            {
                onIcon(state, (NdIcon) retObj);
            }
        };
        addGlobalRequest(iconCallback);

        // -- 当前玩家的用户信息
        userCallback = new ResultCallback()
        {
            // On success, the new info becomes the page's userInfo and is stored in
            // UserInfoManager, so the next refreshUserInfo takes its cached branch. It then sets
            // the texts as refreshUserInfo does and queries the portrait, here keyed by the
            // channel id instead of the user name. On failure no portrait query follows, so the
            // loading indicator is hidden here instead.
            public void onUserInfo(int status, NdUserInfo newInfo)
            {
                if (status == 0 && newInfo != null)
                {
                    userInfo = newInfo;

                    // 昵称
                    passportText.setText(AccountService.getInstance()
                            .getNickName());
                    UserInfoManager.getInstance().setUserInfo(newInfo);
                    if (newInfo.getVerifyToken() != null
                            && !newInfo.getVerifyToken().trim()
                                    .equals("".trim()))
                    {
                        nickname.setText(newInfo.getVerifyToken());
                        nicknameLarge.setText(newInfo.getVerifyToken());
                    }
                    else
                    {
                        nickname.setText("");
                        nicknameLarge.setText("");
                    }

                    AccountService
                            .getInstance()
                            .queryPortrait(AccountService.getInstance()
                                            .getChannelId(),
                                    newInfo.getCity(),// 城市
                                    DateUtils.getScreenClass(getContext()),
                                    getContext(), iconCallback);
                }
                else
                {
                    updateLoading(false);// 隐藏加载动画
                }
            }

            @Override
            public void callback(int state, Object retObj)
            {
                onUserInfo(state, (NdUserInfo) retObj);
            }
        };
        addGlobalRequest(userCallback);

        avatarCallback = new ResultCallback()
        {
            // Only a successful reply that carries a bitmap changes avatarBackground; any other
            // reply leaves its current image.
            public void onAvatarIcon(int status, NdIcon icon)
            {
                if (status == 0 && icon != null && icon.getBitmap() != null)
                {
                    avatarBackground.setImageBitmap(icon.getBitmap());
                }
            }

            @Override
            public void callback(int state, Object retObj)
            {
                onAvatarIcon(state, (NdIcon) retObj);
            }
        };
        addGlobalRequest(avatarCallback);
    }

    @Override
    protected View createView(LayoutInflater inflater)
    {
        // Inflated with no parent, so the root view is not attached to anything here.
        return inflater.inflate(ResourceIds.LayoutIds.accountPage, null);
    }

    /**
     * Reapplies the orientation choice each time a page id is set: portrait shows loggedInView,
     * and any other orientation shows guestView. Both views are created in onViewCreated, so that
     * method must have run before this call.
     */
    @Override
    public BasePage setPageId(int id)
    {
        if (MessageBus.isPortrait())
        {
            loggedInView.setVisibility(View.VISIBLE);
            guestView.setVisibility(View.GONE);
        }
        else
        {
            loggedInView.setVisibility(View.GONE);
            guestView.setVisibility(View.VISIBLE);
        }

        return super.setPageId(id);
    }

    @Override
    protected void prepare()
    {
        cancelable = false;
        reloadable = false;
        label = getContext().getString(ResourceIds.StringIds.accountPageTitle);
        dirty = false;
        animated = true;
        scrollable = true;
    }

    /**
     * Looks up and wires every view on the page and ends by creating the callbacks. Click handlers
     * that need the player's data check userInfo first and do nothing while it is null.
     */
    @Override
    protected void onViewCreated(View view)
    {
        // 标题栏控件资源
        // --退出按钮
        logoutButton = (Button) findViewById(ResourceIds.ViewIds.logoutButton);
        // setText with an int treats it as a string resource id.
        logoutButton.setText(ResourceIds.StringIds.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLogoutDialog();
            }
        });

        passportText = (TextView) findViewById(ResourceIds.ViewIds.passportText);
        passportText.setText(AccountService.getInstance().getNickName());

        hiddenButton = (Button) findViewById(ResourceIds.ViewIds.hiddenButton);
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        hiddenButton.setVisibility(Button.INVISIBLE);

        // 竖屏与横屏各用一个布局，按当前方向只显示其中一个
        loggedInView = ((ViewStub) findViewById(ResourceIds.ViewIds.portraitStub)).inflate();
        // This stub and the one on the line above are both inflated here, so both layouts exist
        // and later changes only switch visibility. The lookups that follow run after this, so
        // views defined inside either stub layout can be found.
        guestView = ((ViewStub) findViewById(ResourceIds.ViewIds.landscapeStub)).inflate();

        if (MessageBus.isPortrait())
        {
            loggedInView.setVisibility(View.VISIBLE);
            guestView.setVisibility(View.GONE);
        }
        else
        {
            loggedInView.setVisibility(View.GONE);
            guestView.setVisibility(View.VISIBLE);
        }

        avatarLarge = (ImageView) findViewById(ResourceIds.ViewIds.avatarLarge);// 用户头像
        nicknameLarge = (TextView) findViewById(ResourceIds.ViewIds.nicknameLarge);// 昵称
        nicknameLarge.setHint(ResourceIds.StringIds.nicknameHint);// 输入昵称
        // The large and normal nickname fields get the same hint and single-line transformation,
        // so a long token stays on one line in both.
        nicknameLarge
                .setTransformationMethod(SingleLineTransformationMethod
                        .getInstance());

        changePasswordItem = findViewById(ResourceIds.ViewIds.changePasswordItem);
        changePasswordItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                NickEditView.openNickEditor();
            }
        });
        phoneBindItem = findViewById(ResourceIds.ViewIds.phoneBindItem);
        phoneBindItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The phone row passes the user name and app id to AchieveListPage.open only once
                // userInfo is loaded; taps made earlier are ignored.
                if (userInfo != null)
                {
                    AchieveListPage.open(
                            userInfo.getUserName(), AccountService
                                    .getInstance().getAppId());
                }
            }
        });
        emailBindItem = findViewById(ResourceIds.ViewIds.emailBindItem);
        emailBindItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Like the phone row, this needs userInfo and passes its user name with the app id
                // to RankListView.requestRank.
                if (userInfo != null)
                {
                    RankListView.requestRank(userInfo.getUserName(),
                            AccountService.getInstance().getAppId());
                }
            }
        });

        friendsItem = findViewById(ResourceIds.ViewIds.friendsItem);
        friendsItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userInfo != null)
                {
                    // 朋友窗口
                    FriendWebDialog.openWithAppId(AccountService.getInstance()
                            .getAppId() + "");
                }
            }
        });
        rechargeItem = findViewById(ResourceIds.ViewIds.rechargeItem);
        // This row, like shareItem, helpItem, logoutItem and changePasswordItem, acts without
        // checking userInfo.
        rechargeItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StrangerListPage3.saveAppId(AccountService.getInstance()
                        .getAppId());
            }
        });
        shareItem = findViewById(ResourceIds.ViewIds.shareItem);// 分享
        shareItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                InviteFriendPage.open(null,
                        AccountService.getInstance().getAppId());
            }
        });
        helpItem = findViewById(ResourceIds.ViewIds.helpItem);
        helpItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FangleListPage.postFangleEvent();
            }
        });

        avatar = (ImageView) findViewById(ResourceIds.ViewIds.avatar);// 用户头像
        nickname = (TextView) findViewById(ResourceIds.ViewIds.nickname);// 昵称
        nickname.setHint(ResourceIds.StringIds.nicknameHint);// 输入昵称
        nickname.setTransformationMethod(SingleLineTransformationMethod
                .getInstance());

        // 背景资源(用户头像的背景)
        avatarBackground = (ImageView) findViewById(ResourceIds.ViewIds.avatarBackground);
        avatarBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userInfo != null)
                {
                    ProfileLauncher.open(AccountService.getInstance()
                            .getAppId());
                }
            }
        });

        logoutItem = findViewById(ResourceIds.ViewIds.logoutItem);
        logoutItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NickEditView.openNickEditor();
            }
        });

        // web验证帐号
        phoneProperty = new WebPropertyAction();// 手机验证帐号
        // The phone and email widgets both start shown and keyed by the channel id. loadBindStatus
        // later sets their visibility, and onDataLoaded refreshes the channel id.
        phoneProperty.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.phoneProperty));
        phoneProperty.setUrl(AccountService.getInstance().getChannelId());
        phoneProperty.updateView(true);

        emailProperty = new AccountWidget();// 邮箱验证账号
        emailProperty.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.emailProperty));
        emailProperty.setUrl(AccountService.getInstance().getChannelId());
        emailProperty.updateView(true);

        settingsItem = findViewById(ResourceIds.ViewIds.settingsItem);
        settingsItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (userInfo != null)
                {
                    // 朋友窗口
                    FriendWebDialog.openWithAppId(AccountService.getInstance()
                            .getAppId() + "");
                }
            }
        });

        feedbackItem = findViewById(ResourceIds.ViewIds.feedbackItem);
        feedbackItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StrangerListPage3.saveAppId(AccountService.getInstance()
                        .getAppId());
            }
        });

        shareCompact = findViewById(ResourceIds.ViewIds.shareCompact);// 分享
        shareCompact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InviteFriendPage.open(null,
                        AccountService.getInstance().getAppId());
            }
        });
        helpCompact = findViewById(ResourceIds.ViewIds.helpCompact);
        helpCompact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FangleListPage.postFangleEvent();
            }
        });

        // Runs last, after every view field is set, because the callbacks write to those fields
        // when replies arrive.
        initCallbacks();
    }

    /**
     * Runs on each data load. The null checks cover a call made before onViewCreated has created
     * the widgets. User info and the portrait are refreshed every time, while the app image query
     * and the bind status are requested only when isNew is true.
     */
    @Override
    protected void onDataLoaded(boolean isNew, int pageId)
    {
        // 手机验证
        if (phoneProperty != null)
            phoneProperty.setUrl(AccountService.getInstance().getChannelId());

        // 邮箱验证
        if (emailProperty != null)
            emailProperty.setUrl(AccountService.getInstance().getChannelId());

        refreshUserInfo();
        notifyLoading(isNew);// 刷新头像
        if (isNew)
        {
            // 更新手机与邮箱绑定信息
            loadBindStatus();
        }

    }

    /**
     * Set in onViewCreated; loadBindStatus toggles these by platform 2 and platform 1
     * respectively.
     */
    private WebPropertyAction phoneProperty;
    private AccountWidget emailProperty;

    /**
     * Null until refreshUserInfo finds cached info or userCallback succeeds; several click
     * handlers wait for it.
     */
    private NdUserInfo userInfo;

    private Button logoutButton;

    private Button hiddenButton;
    private TextView passportText;

    /**
     * Shown for portrait and for any other orientation respectively, as chosen in onViewCreated
     * and setPageId.
     */
    private View loggedInView, guestView;
    private ImageView avatar;
    private TextView nickname;
    private View changePasswordItem;
    private View phoneBindItem;
    private View emailBindItem;
    private View friendsItem;
    private View rechargeItem;
    private View feedbackItem;
    private View shareItem;
    private View helpItem;
    private View settingsItem;

    private ImageView avatarBackground;

    private View logoutItem;
    private View shareCompact;
    private View helpCompact;

    /**
     * Created once by initCallbacks and reused for every request, so each later reply goes through
     * the same handlers.
     */
    private ResultCallback iconCallback, userCallback, avatarCallback;

    // 大尺寸控件
    private ImageView avatarLarge;
    private TextView nicknameLarge;

}
