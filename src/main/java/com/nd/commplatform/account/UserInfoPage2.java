/*
 * Shows a read-only profile for one user id. open stores the uin in bundle 3009 and switches to
 * page 103, and prepare reads and discards it. Each onDataLoaded call with a known uin, refresh or
 * not, queries the user info. The callback fills the name, signature, gender, level and location
 * views.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.BasePage;

/**
 * 个人档案页面
 */
public class UserInfoPage2 extends BasePage {

	private TextView nameView;
	private TextView signView;
	private TextView genderView;
	private TextView levelView;
	private TextView locationView;
	private View loadingView;
	/**
	 * Stays null when the page opens without a bundle, and onDataLoaded then does nothing.
	 */
	private String uin;

	public UserInfoPage2(Context context) {
		super(context);
	}

	public static void open(String uin) {
		DataBundle bundle = new DataBundle(3009);
		bundle.setAttribute("Uin", uin);
		MessageBus.replacePage(103, bundle);
	}

	private void loadUin() {
		DataBundle bundle = MessageBus.getPage(3009);
		if (bundle != null) {
			uin = (String) bundle.getAttribute("Uin");
		}
		MessageBus.removePage(3009);
	}

	@Override
	protected View createView(LayoutInflater minflater) {
		return minflater.inflate(ResourceIds.LayoutIds.userInfo, null);
	}

	@Override
	protected void prepare() {
		// loadUin runs first so uin is known before any data load.
		loadUin();
		cancelable = true;
		reloadable = true;
		label = getContext().getString(ResourceIds.StringIds.userInfoTitle);
		dirty = false;
		animated = true;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
		loadingView = findViewById(ResourceIds.ViewIds.loadingPanel);
		// The panel stays hidden here. Progress is shown only through updateLoading around the
		// query.
		loadingView.setVisibility(View.GONE);
		nameView = (TextView) findViewById(ResourceIds.ViewIds.nameText);
		signView = (TextView) findViewById(ResourceIds.ViewIds.signText);
		genderView = (TextView) findViewById(ResourceIds.ViewIds.genderText);
		levelView = (TextView) findViewById(ResourceIds.ViewIds.levelText);
		locationView = (TextView) findViewById(ResourceIds.ViewIds.locationText);
	}

	@Override
	protected void onDataLoaded(boolean refresh, int reason) {
		// The query is issued on every call, not just on refresh.
		if (uin != null) {
			String uin = this.uin;
			ResultCallback callback = new ResultCallback() {
				public void onResult(int error, NdUserInfo ndUserInfo) {
					updateLoading(false);
					// An error shows a toast, but a non-null info object returned with it is still
					// displayed.
					if (error != 0) {
						ToastUtil.showError(this, getContext(), error);
					}
					if (ndUserInfo != null) {
						nameView.setText(ndUserInfo.getNickName());
						signView.setText(ndUserInfo.getSignature());
						// Gender is taken from getBirthday. A value that is neither Male nor
						// Female leaves genderView unchanged.
						if (ndUserInfo.getBirthday() == Gender.Male) {
							genderView.setText(getContext().getResources().getString(ResourceIds.StringIds.male));
						} else if (ndUserInfo.getBirthday() == Gender.Female) {
							genderView.setText(getContext().getString(ResourceIds.StringIds.female));
						}
						levelView.setText(DateUtils.formatBirthday(ndUserInfo));
						locationView.setText(DateUtils.getUserContact(getContext(), ndUserInfo));
					}
				};

				@Override
				public void callback(int param1, Object param2) {
					onResult(param1, (NdUserInfo) param2);
				}
			};
			// The callback is registered and loading shown before the query starts.
			addGlobalRequest(callback);
			updateLoading(true);
			AccountService.getInstance().queryUserInfo(uin, 1, getContext(), callback);
		}

	}
}
