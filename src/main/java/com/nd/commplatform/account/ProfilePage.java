/*
 * Shows the signed-in user's profile: a verification text, portrait, phone and email security
 * items, and items that open other pages. onViewCreated binds views and click handlers.
 * onDataLoaded reloads the security items only on refresh, but always refreshes user info and the
 * count button. The portrait loads through loadIcon, which registers a global request before
 * querying AccountService. Its callback sets the bitmap on iconView.
 */
package com.nd.commplatform.account;

import android.content.Context;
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

public class ProfilePage extends BasePage {
	protected ImageView				iconView;
	protected TextView				nickNameView;
	protected ImageView				avatarView;
	protected View					nameItem;
	protected Button				editButton;
	protected View					logoutItem;
	protected TextView				statusView;
	protected WebPropertyAction		phoneItem;
	protected AccountWidget			emailItem;
	protected View					accountItem;
	protected View					passwordItem;
	protected Button				helpButton;
	protected Button				realNameButton;
	/**
	 * accountId and accountName are read once when the page object is built. The click handlers
	 * use these captured values, not current AccountService state.
	 */
	private String 					accountId = AccountService.getInstance().getChannelId();
	private String 					accountName = AccountService.getInstance().getGameId();

	public ProfilePage(Context context) {
		super(context);
	}

	public static void openEditPage() {
		// Opens page 101 with no argument bundle.
		MessageBus.replacePage(101, null);
	}

	private void loadSecurityItems() {
		// Both items get the channel id as URL and updateView(true) first. The friend-list
		// callback may then override each per platform.
		phoneItem.setUrl(AccountService.getInstance().getChannelId());
		phoneItem.updateView(true);
		emailItem.setUrl(AccountService.getInstance().getChannelId());
		emailItem.updateView(true);
		
		UserInfoManager.getInstance().getFriendList(super.getContext(), new ResultCallback() {
			@Override
			public void callback(int error, Object obj) {
				// The error code is not checked. A null list leaves both items as set above, and
				// platforms other than 1 and 2 are skipped.
				List<ViewState> states = (List<ViewState>) obj;
				if (null == states) {
					return;
				}
				
				for (ViewState state : states) {
					switch (state.getPlatform()) {
					case 1:	// EMail
						emailItem.updateView(state.isVisible());
						break;

					case 2:	// 手机
						phoneItem.updateView(state.isVisible());
						break;

					default:
						break;
					}
				}
			}
		});
	}

	private void showUserInfo() {
		final NdUserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			// A null or blank token sets empty text, so the hint from onViewCreated is shown
			// instead.
			if (info.getVerifyToken() == null || info.getVerifyToken().trim().equals("".trim())) {
				nickNameView.setText("");
			} else {
				nickNameView.setText(info.getVerifyToken());
			}

			// The title changes only for a non-blank nickname, and notifyStart runs only in that
			// case. Otherwise the game id from prepare stays.
			if (info.getNickName() != null && !info.getNickName().trim().equals("".trim())) {
				label = info.getNickName();
				notifyStart();
			}

			// The user name and city become loadIcon's portrait and sex arguments. A null user
			// name means no icon request.
			loadIcon(info.getUserName(), info.getCity());
		}
	}

	@Override
	protected View createView(LayoutInflater minflater) {
		return minflater.inflate(ResourceIds.LayoutIds.profile, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		// This title is the fallback until showUserInfo finds a nickname.
		label = AccountService.getInstance().getGameId();
		dirty = false;
		animated = true;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
		iconView = (ImageView) findViewById(ResourceIds.ViewIds.iconImage);

		nickNameView = (TextView) findViewById(ResourceIds.ViewIds.nickNameText);
		nickNameView.setHint(ResourceIds.StringIds.profileTextHint);
		nickNameView.setTransformationMethod(SingleLineTransformationMethod.getInstance());

		avatarView = (ImageView) findViewById(ResourceIds.ViewIds.avatarImage);

		nameItem = (View) findViewById(ResourceIds.ViewIds.nameItem);
		nameItem.setVisibility(View.GONE);

		editButton = (Button) findViewById(ResourceIds.ViewIds.editButton);
		editButton.setVisibility(View.GONE);

		logoutItem = findViewById(ResourceIds.ViewIds.logoutItem);
		logoutItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageBus.replacePage(102, null);
			}
		});

		statusView = (TextView) findViewById(ResourceIds.ViewIds.statusText);

		phoneItem = new WebPropertyAction();
		phoneItem.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.phoneItem));
		emailItem = new AccountWidget();
		emailItem.setItem((NdAppPropertyItem) findViewById(ResourceIds.ViewIds.emailItem));

		accountItem = findViewById(ResourceIds.ViewIds.accountItem);
		accountItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing while accountId is null. A null accountName is sent as an empty
				// string.
				if (null != accountId) {
					AppSearchListPage.search(accountId, null == accountName ? "" : accountName);
				}
			}
		});
		

		passwordItem = findViewById(ResourceIds.ViewIds.helpButton);
		helpButton = (Button) findViewById(ResourceIds.ViewIds.helpButton);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FangleListPage.postFangleEvent();
			}
		});
		
		
		realNameButton = (Button) findViewById(ResourceIds.ViewIds.realNameButton);
		realNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the account item, this handler acts only when accountId is non-null.
				if (null != accountId) {
					FriendSearchPage.saveFilterFlags(true, false);
				}
			}
		});

	}

	protected void loadIcon(String portrait, String sex) {
		// A null portrait skips the request entirely. A null sex is replaced by "" so the query
		// always gets a string.
		if (portrait != null) {
			if (sex == null) {
				sex = "";
			}

			final AccountService service = AccountService.getInstance();
			final ResultCallback callback = new ResultCallback() {
				public void onResult(int error, NdIcon icon) {
					// A null icon or null bitmap leaves the current image unchanged. The error
					// code is not consulted.
					if (icon != null) {
						final Bitmap bm = icon.getBitmap();
						if (bm != null) {
							iconView.setImageBitmap(bm);
						}
					}
				}

				@Override
				public void callback(int param1, Object param2) {
					final int error = param1;
					onResult(error, (NdIcon) param2);
				}
			};

			// The callback is registered globally before the query that will invoke it is started.
			this.addGlobalRequest(callback);
			service.queryPortrait(portrait, sex, DateUtils.getScreenClass(super.getContext()), super.getContext(), callback);
		}
	}

	@Override
	protected void onDataLoaded(boolean refresh, int step) {
		// Security items reload only on refresh. User info and the count text below update on
		// every call.
		if (refresh) {
			loadSecurityItems();
		}
		showUserInfo();
		// The buy-info count is converted to a string and inserted into the countButtonText
		// format.
		realNameButton.setText(getContext().getString(ResourceIds.StringIds.countButtonText, String.valueOf(AccountService.getInstance().getBuyInfoCount())));
	}
}
