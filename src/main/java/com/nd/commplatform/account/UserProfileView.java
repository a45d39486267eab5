/*
 * Profile page for one other user. openProfile puts the user id in bundle 105 and replaces page
 * 202. On restore, onDataLoaded takes the id from that bundle, sets up the two property items and
 * loads the user. It first tries the getBuyInfo record and otherwise sends a queryUserInfo request
 * whose answer arrives through profileCallback. applyUserInfo then sets the name line, title,
 * stored nickname and portrait. Returning with request code 204, the code NicknameView.saveDraft
 * uses, only refreshes the title from the saved remark, while the rows and buttons wired in
 * onViewCreated pass the user id, and sometimes the title or icon id, to other pages.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.ViewState;
import com.nd.commplatform.widget.AccountWidget;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.NdAppPropertyItem;
import com.nd.commplatform.widget.WebPropertyAction;

import java.util.List;

public class UserProfileView extends BasePage
{
	protected Button bindButton;
	public UserProfileView(Context activity)
	{
		super(activity);
	}

	private void applyUserInfo(NdUserInfo info)
	{
		// The name line changes only for a non-blank verify token; otherwise it keeps its hint.
		if ((info.getVerifyToken() != null) && (!info.getVerifyToken().trim().equals("".trim()))) {
			nameView.setText(info.getVerifyToken());
		}

		// nickname keeps the server name so that refreshNickname can fall back to it when the
		// remark is cleared.
		nickname = info.getNickName();
		label = nickname;
		notifyStart();
		// getCity supplies the icon id that is passed to loadIcon and later to the settings page.
		iconId = info.getCity();
		loadIcon(userId, iconId);
	}

	public static void openProfile(String userId)
	{
		DataBundle bundle = new DataBundle(105);
		bundle.setAttribute("", userId);
		MessageBus.replacePage(202, bundle);
	}

	private void loadProperties()
	{
		// Both items get the user id and start visible. The friend list answer then sets
		// visibility per platform, 1 for accountItem and 2 for generalItem, and a null list leaves
		// both visible.
		generalItem.setUrl(userId);
		generalItem.updateView(true);

		accountItem.setUrl(userId);
		accountItem.updateView(true);
		UserInfoManager.getInstance().getFriendList(getContext(), new ResultCallback<List<ViewState>>()
		{
			public void callback(int responseCode, List<ViewState> feedback)
			{
				if (feedback != null) {
					for (ViewState state : feedback) {
						switch (state.getPlatform())
						{
						case 1:
							accountItem.updateView(state.isVisible());
							break;
						case 2:
							generalItem.updateView(state.isVisible());
						}
					}
				}
			}
		});
	}

	private void refreshNickname() {
		CopyableUserInfo currentInfo = AccountService.getInstance().getBuyInfo(userId);

		if (currentInfo != null) {
			String nickname = currentInfo.getExtra();

			// The title changes only when a non-null remark differs from it: a non-empty remark
			// becomes the title, and an empty one restores the stored nickname. For example,
			// remark "" with title "r1" and nickname "n1" gives "n1".
			if ((nickname != null) && (!nickname.equals(label)))
			{
				if (!nickname.equals("")) {
					label = nickname;
				} else {
					label = this.nickname;
				}
				notifyStart();
			}
		}
	}

	private void fetchUserIfKnown()
	{
		if (userId != null) {
			fetchUser();
		}
	}

	private void initCallbacks() {
		unbindCallback = new ResultCallback<Object>()
		{
			public void callback(int responseCode, Object feedback)
			{
				// Only a successful unbind pops the page, but showError is called after every
				// response.
				if (responseCode == 0) {
					MessageBus.popPage(null);
				}
				ToastUtil.showError(this, getContext(), responseCode);
			}
		};
		addGlobalRequest(unbindCallback);
		profileCallback = new ResultCallback<NdUserInfo>()
		{
			public void callback(int responseCode, NdUserInfo info)
			{
				// The loading indicator turned on in fetchUser is turned off before the result is
				// handled.
				updateLoading(false);
				if (responseCode != 0) {
					ToastUtil.showError(this, getContext(), responseCode);
				} else if (info != null) {
					applyUserInfo(info);
				}
			}
		};
		addGlobalRequest(profileCallback);
	}

	private void fetchUser() {
		CopyableUserInfo info = AccountService.getInstance().getBuyInfo(userId);

		// A record from getBuyInfo is applied at once without a request, and its remark, when
		// non-blank, then replaces the nickname title that applyUserInfo set.
		if (info != null) {
			applyUserInfo(info);
			if ((info.getExtra() != null) && (!info.getExtra().trim().equals("".trim())))
			{
				label = info.getExtra();
				notifyStart();
			}
		} else {
			updateLoading(true);
			// profileCallback must already exist here; initCallbacks in onViewCreated creates it.
			AccountService.getInstance().queryUserInfo(userId, 5, getContext(), profileCallback);
		}
	}

	private void restoreUserId()
	{
		DataBundle bundle = MessageBus.getPage(105);
		// Without a bundle, userId keeps its previous value; when a bundle is present it is
		// removed, so it is read once.
		if (bundle != null)
		{
			userId = ((String) bundle.getAttribute(""));
			MessageBus.removePage(105);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutIds.user_profile_view, null);
	}

	@Override
	protected void prepare()
	{
		cancelable = true;
		reloadable = true;
		dirty = true;
		subtitle = getContext().getString(ResourceIds.StringIds.profile_action);

		clickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SignatureEditPage.sendRequest(userId);
			}
		};
	}

	@Override
	protected void onViewCreated(View view)
	{
		// The callbacks are created before any control that uses them is wired.
		initCallbacks();

		iconView = ((ImageView) findViewById(ResourceIds.ViewIds.profile_icon));

		hiddenIcon = ((ImageView) findViewById(ResourceIds.ViewIds.profile_badge));
		// 8 is View.GONE, so the badge takes no space.
		hiddenIcon.setVisibility(8);

		nameView = ((TextView) findViewById(ResourceIds.ViewIds.profile_name));
		nameView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		nameView.setHint(ResourceIds.StringIds.profile_name_hint);

		editNameRow = findViewById(ResourceIds.ViewIds.profile_info_row);

		nameRow = findViewById(ResourceIds.ViewIds.profile_nickname_row);
		nameRow.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				if (userId != null) {
					NicknameView.saveDraft(userId);
				}
			}
		});
		unbindButton = ((Button) findViewById(ResourceIds.ViewIds.profile_unbind));
		unbindButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(ResourceIds.StringIds.unbind_title);
				builder.setMessage(ResourceIds.StringIds.unbind_message);
				builder.setPositiveButton(getContext().getText(ResourceIds.StringIds.unbind_confirm), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The unbind request is sent only from the positive button; the negative
						// button just closes the dialog.
						AccountService.getInstance().deleteFriend(userId, getContext(), unbindCallback);
					}
				});
				builder.setNegativeButton(getContext().getText(ResourceIds.StringIds.unbind_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {}
				});
				AlertDialog dialog = builder.show();
				// Touching outside the dialog does not dismiss the confirmation.
				dialog.setCanceledOnTouchOutside(false);
			}
		});
		feedbackRow = findViewById(ResourceIds.ViewIds.profile_feedback_row);

		editNameRow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UserInfoView.openUserInfo(userId);
			}
		});
		generalItem = new WebPropertyAction();
		generalItem.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.profile_general_item));

		accountItem = new AccountWidget();
		accountItem.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.profile_account_item));

		avatarRow = findViewById(ResourceIds.ViewIds.profile_avatar_row);
		avatarRow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The search needs a nickname, which is known only after applyUserInfo has run.
				if (nickname != null) {
					AppSearchListPage.search(userId, nickname);
				}
			}
		});
		// rowView and settingsButton are looked up by the same id, so they refer to the same view.
		rowView = findViewById(ResourceIds.ViewIds.profile_settings);
		settingsButton = ((Button) findViewById(ResourceIds.ViewIds.profile_settings));
		settingsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// label is the current title, which may be the remark rather than the nickname.
				FangleCheckListPage.sendCheckRequest(userId, label, iconId);
			}
		});
		bindButton = ((Button) findViewById(ResourceIds.ViewIds.profile_bind));
		bindButton.setText(ResourceIds.StringIds.bind_label);
		bindButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FriendSearchListPage.search(userId, label);
			}
		});
	}

	protected void loadIcon(String accountIcon, String iconUrl) {
		// No request is made without an account id, and a null icon URL is sent as "".
		if (accountIcon != null)
		{
			if (iconUrl == null) {
				iconUrl = "";
			}
			AccountService accountService = AccountService.getInstance();
			ResultCallback<NdIcon> fcb = new ResultCallback<NdIcon>()
			{
				public void callback(int responseCode, NdIcon feedback)
				{
					if (feedback != null)
					{
						Bitmap bitmap = feedback.getBitmap();
						// A response without a bitmap leaves the current image in place.
						if (bitmap != null) {
							iconView.setImageBitmap(bitmap);
						}
					}
				}
			};
			addGlobalRequest(fcb);
			accountService.queryPortrait(accountIcon, iconUrl, DateUtils.getScreenClass(getContext()), super.getContext(), fcb);
		}
	}

	@Override
	protected void onDataLoaded(boolean restore, int requestCode)
	{
		// A non-restore load with request code 204 only refreshes the title; other codes do
		// nothing.
		if (!restore)
		{
			if (204 == requestCode) {
				refreshNickname();
			}
		}
		else
		{
			restoreUserId();
			loadProperties();
			fetchUserIfKnown();
		}
	}

	private String userId;
	private String nickname;
	private String iconId;
	private ResultCallback<Object> unbindCallback;
	private ResultCallback<NdUserInfo> profileCallback;
	protected TextView nameView;
	protected ImageView iconView;
	protected View nameRow;
	protected View feedbackRow;
	protected View avatarRow;
	protected View editNameRow;
	protected Button unbindButton;
	protected Button settingsButton;
	private ImageView hiddenIcon;
	protected View rowView;
	protected WebPropertyAction generalItem;
	protected AccountWidget accountItem;
}
