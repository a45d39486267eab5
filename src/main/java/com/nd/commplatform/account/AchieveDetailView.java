/*
 * Shows the detail page for one achievement. open() puts the achievement and an owner id into a
 * DataBundle under key 3003 and asks MessageBus to replace the page. On the first incremental
 * load, readArguments() takes that bundle back out, removes it and sets the title. onDataLoaded
 * then decides whether the share button is visible and calls bindInfo(), which fills the text
 * views and starts loadIcon(). loadIcon() shows a local placeholder right away and later swaps in
 * the icon returned by AccountService. onViewCreated must run before onDataLoaded, because binding
 * uses the views it looks up.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.BasePage;

public class AchieveDetailView extends BasePage {

    private NdAppAchieveInfo achieveInfo;

    private String ownerUin;

    private ImageView iconView;
    private TextView nameText;
    private TextView descText;
    private TextView scoreText;
    private Button actionButton;

    public AchieveDetailView(Context context) {
        super(context);
    }

    /**
     * The bundle key 3003 must match the key that readArguments() reads and removes. The page id
     * passed to replacePage selects which page is shown.
     */
    public static void open(NdAppAchieveInfo info, String uin) {
        DataBundle data = new DataBundle(3003);
        data.setAttribute("NdAppAchieveInfo", info);
        data.setAttribute("uin", uin);
        MessageBus.replacePage(0x6b, data);
    }

    /**
     * Does nothing when no achievement came in the bundle, so the views keep their layout defaults
     * and no icon request is made.
     */
    private void bindInfo() {
        if (achieveInfo != null) {
            nameText.setText(achieveInfo.getAppName());
            descText.setText(achieveInfo.getIconUrl());
            scoreText.setText(achieveInfo.getSummary());

            loadIcon();
        }
    }

    /**
     * The placeholder is set before the request, so the view has an image while the service works.
     * A locked achievement gets a grayscale copy of the drawable and an unlocked one gets the
     * drawable itself. The same locked/unlocked rule is applied again to the downloaded bitmap.
     */
    private void loadIcon() {
        if (!achieveInfo.isUnlocked()) {
            Bitmap b0 = BitmapFactory.decodeResource(getContext().getResources(), ResourceIds.DrawableIds.achieveDefaultIcon);
            Bitmap b1 = GrayscaleUtil.grayscaleBitmap(b0);
            iconView.setImageBitmap(b1);
        } else {
            iconView.setImageResource(ResourceIds.DrawableIds.achieveDefaultIcon);
        }

        AccountService service = AccountService.getInstance();
        ResultCallback callback = new ResultCallback() {

            // Ignores the result unless code is 0, the icon is non-null and it carries a bitmap;
            // in every other case the placeholder stays. The icon's name is stored as the unlock
            // time first, so isUnlocked() is read after that update when choosing gray or colour.
            public void onIconResult(int code, NdIcon ni) {
                if (ni != null && code == 0) {
                    Bitmap bm = ni.getBitmap();
                    if (bm != null) {
                        achieveInfo.setUnlockTime(ni.getName());
                        if (!achieveInfo.isUnlocked()) {
                            Bitmap b1 = GrayscaleUtil.grayscaleBitmap(bm);
                            iconView.setImageBitmap(b1);
                        } else {
                            iconView.setImageBitmap(bm);
                        }
                    }
                }
            }

            @Override
            public void callback(int code, Object obj) {
                onIconResult(code, (NdIcon) obj);
            }
        };
        // The callback is registered with the page before the query starts.
        super.addGlobalRequest(callback);
        // The query receives the app id, the current unlock time and the constant 1, and answers
        // through the callback above.
        service.queryAchievement(achieveInfo.getAppId(), achieveInfo.getUnlockTime(), 1, super.getContext(),
                callback);
    }

    /**
     * The 3003 bundle is removed even when it was missing. The title falls back to an empty string
     * when no achievement came through. notifyStart() runs last, after label has its final value.
     */
    private void readArguments() {
        DataBundle data = MessageBus.getPage(3003);
        if (data != null) {
            achieveInfo = (NdAppAchieveInfo) data.getAttribute("NdAppAchieveInfo");
            ownerUin = (String) data.getAttribute("uin");
        }
        MessageBus.removePage(3003);
        if (achieveInfo != null) {
            label = achieveInfo.getAppName();
        } else {
            label = "";
        }
        notifyStart();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(ResourceIds.LayoutRes.achieveDetail, null);
    }

    @Override
    protected void prepare() {
        // The title starts empty here; readArguments() replaces it later with the app name.
        cancelable = true;
        reloadable = true;
        label = "";
        dirty = false;
        subtitle = null;
        clickListener = null;
        animated = true;
        scrollable = true;
    }

    @Override
    protected void onViewCreated(View view) {
        iconView = (ImageView) findViewById(ResourceIds.IdRes.achieveIcon);
        nameText = (TextView) findViewById(ResourceIds.IdRes.achieveName);
        descText = (TextView) findViewById(ResourceIds.IdRes.achieveDesc);
        scoreText = (TextView) findViewById(ResourceIds.IdRes.achieveSummary);
        actionButton = (Button) findViewById(ResourceIds.IdRes.achieveActionButton);
        // The share action reads achieveInfo at click time, so it relies on onDataLoaded having
        // set it. It posts the localized message with type 2 and the app id.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                String msg = c.getString(ResourceIds.StringRes.achieveShareMessage);
                PostEditView.dispatchInfo(msg, 2, achieveInfo.getAppId());
            }

        });
    }

    @Override
    protected void onDataLoaded(boolean isIncremental, int position) {
        // Only the incremental load reads arguments and binds; other loads leave the page
        // unchanged.
        if (isIncremental) {
            readArguments();
            if (achieveInfo != null) {
                // The button is hidden when ownerUin is set and differs from getChannelId(). For
                // example, ownerUin "123" against channel "456" gives GONE whatever the unlock
                // state. When ownerUin is null or matches, the button shows only for unlocked
                // achievements.
                if (ownerUin != null
                        && !ownerUin.equals(AccountService.getInstance().getChannelId())) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    if (achieveInfo.isUnlocked()) {
                        actionButton.setVisibility(View.VISIBLE);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                }
                bindInfo();
            }
        }
    }

}
