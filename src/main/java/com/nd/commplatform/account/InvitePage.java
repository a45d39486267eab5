/*
 * Lists invite targets returned by AccountService and opens a dialog or an invite page for them.
 * openInvite stores an app id in data bundle 116 and replaces page 104. On a new data load,
 * restoreArgs reads that bundle once, and then loadInvites requests the platform list. Each
 * accepted entry becomes a row with its name, an asynchronously loaded icon and a click handler.
 * The page-level invite button passes the restored description and app id to InviteFriendPage.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

/**
 * 邀请好友页面
 */
public class InvitePage extends BasePage
{

    public InvitePage(Context context)
    {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater)
    {
        return inflater.inflate(ResourceIds.LayoutIds.invitePage, null);
    }

    @Override
    protected void prepare()
    {
        cancelable = true;
        reloadable = true;
        label = getContext().getString(ResourceIds.StringIds.invitePageTitle);
        dirty = false;
        animated = true;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view)
    {
        inviteButton = findViewById(ResourceIds.ViewIds.inviteButton);
        inviteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses whatever restoreArgs left: inviteDesc stays null and appId keeps the
                // AccountService default when the bundle lacked them.
                InviteFriendPage.open(inviteDesc, appId);
            }
        });
        inviteList = (LinearLayout) findViewById(ResourceIds.ViewIds.inviteList);
    }

    @Override
    protected void onDataLoaded(boolean isNew, int pageId)
    {
        // Only a new load fetches data, so rows are appended once for each new load.
        if (isNew == false)
            return;

        restoreArgs();

        loadInvites();
    }

    /**
     * Shows the loading indicator and then requests the platform list. The reply hides the
     * indicator first, even when it carries an error or a null list.
     */
    private void loadInvites()
    {
        ResultCallback callback = new ResultCallback()
        {
            public void handleInvites(int error, List list)
            {
                updateLoading(false);

                if (error != 0 || list == null)
                    return;

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (PlatformInfo inv : (List<PlatformInfo>) list)
                {
                    // Rows stop at the first entry whose type is not 1. For example, types 1, 1,
                    // 2, 1 give two rows, and the final entry is never shown.
                    if (!String.valueOf(inv.getType()).equals(String.valueOf(1)))
                    {
                        break;
                    }

                    View item = inflater.inflate(
                            ResourceIds.LayoutIds.inviteItem, null);
                    inviteList.addView(item);
                    // The ImageView is final so that this row's own icon callback updates it, in
                    // whatever order the icon replies arrive.
                    final ImageView icon = (ImageView) item
                            .findViewById(ResourceIds.ViewIds.inviteIcon);
                    TextView name = (TextView) item
                            .findViewById(ResourceIds.ViewIds.inviteName);
                    name.setText(inv.getName());

                    ResultCallback callback = new ResultCallback()
                    {
                        public void onIcon(int status, NdIcon newIcon)
                        {
                            if (status != 0 || newIcon == null
                                    || newIcon.getBitmap() == null)
                                return;

                            icon.setImageBitmap(newIcon.getBitmap());
                        }

						@Override
						public void callback(int state, Object retObj) {
							onIcon(state, (NdIcon)retObj);
						}
                    };
                    AccountService.getInstance().query3rdPlatform(inv.getId(),
                            inv.getChecksum(), getContext(), callback);

                    // The entry travels on the view's tag, so the click handler reads the entry of
                    // the row that was tapped.
                    item.setTag(inv);
                    item.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            PlatformInfo inv = (PlatformInfo) v.getTag();
                            if (inv != null)
                            {
                                PlatformDialog.openPlatformDialog(InvitePage.this, inv);
                            }
                        }
                    });
                }
            }

			@Override
			public void callback(int state, Object retObj) {
				handleInvites(state, (List)retObj);
			}
        };
        addGlobalRequest(callback);
        updateLoading(true);
        AccountService.getInstance().requestThirdPlatforms(getContext(), callback);
    }

    /**
     * Stores the app id under "app" in bundle 116 for restoreArgs to pick up, then asks MessageBus
     * to replace page 104.
     */
    public static void openInvite(int appId)
    {
        DataBundle bundle = new DataBundle(116);
        bundle.setAttribute("app", appId);
        MessageBus.replacePage(104, bundle);
    }

    /**
     * Reads bundle 116 and then removes it, so its arguments apply to a single load; without the
     * bundle nothing changes. A missing "app" attribute keeps the current appId.
     */
    private void restoreArgs()
    {
        DataBundle bundle = MessageBus.getPage(116);
        if (bundle == null)
            return;

        inviteDesc = (String) bundle.getAttribute("inviteDesc");
        Integer admin = (Integer) bundle.getAttribute("app");
        if (admin != null)
        {
            appId = admin;
        }
        MessageBus.removePage(116);
    }

    private String inviteDesc;
    /**
     * Defaults to AccountService's app id when the page object is created; restoreArgs may replace
     * it.
     */
    private int appId = AccountService.getInstance().getAppId();

    private View inviteButton;
    private LinearLayout inviteList;
}
