/*
 * Read-only page showing another user's details. openUserInfo puts the user id in bundle 107 and
 * replaces page 203. On restore, onDataLoaded takes the id out of that bundle, switches the title
 * when the request code is 202 and queries the user info. showUserInfo then copies the result into
 * the five text views that onViewCreated looks up.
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

public class UserInfoView extends BasePage
{
	public UserInfoView(Context activity)
	{
		super(activity);
	}

	private void showUserInfo(NdUserInfo info)
	{
		// nameView shows the nickname and accountView the signature, as the getters return them.
		nameView.setText(info.getNickName());
		accountView.setText(info.getSignature());

		// The gender label comes from comparing getBirthday with the Gender values; any other
		// value leaves genderView untouched.
		if (info.getBirthday() == Gender.Male) {
			genderView.setText(getContext().getResources().getString(ResourceIds.StringIds.gender_male));
		} else if (info.getBirthday() == Gender.Female) {
			genderView.setText(getContext().getString(ResourceIds.StringIds.gender_female));
		}

		levelView.setText(DateUtils.formatBirthday(info));

		// The location line is built from two avatar URLs. It shows the common URL alone when both
		// match, both joined with nothing between them when they differ, otherwise the region URL
		// alone, otherwise "". For example, "u1" and "u2" give "u1u2".
		StringBuilder urls = new StringBuilder();
		String commonUrl = info.getAvatarUrl(getContext());
		String regionUrl = info.getAvatarUrlForRegion(getContext());
		if ((commonUrl != null) && (!commonUrl.equals("")))
		{
			if (urls.length() > 0) {
				urls.append(",");
			}
			if (commonUrl.equals(regionUrl)) {
				urls.append(commonUrl);
			} else {
				urls.append(commonUrl).append(regionUrl);
			}
		}
		else if ((regionUrl != null) && (!regionUrl.equals("")))
		{
			if (urls.length() > 0) {
				urls.append(",");
			}
			urls.append(regionUrl);
		}
		else
		{
			urls.append("");
		}

		locationView.setText(urls.toString());
	}

	public static void openUserInfo(String userId)
	{
		DataBundle bundle = new DataBundle(107);
		bundle.setAttribute("", userId);
		MessageBus.replacePage(203, bundle);
	}

	private void restoreUserId()
	{
		DataBundle bundle = MessageBus.getPage(107);
		// The bundle is removed after reading, so each openUserInfo feeds one restore.
		userId = (String) bundle.getAttribute("");
		MessageBus.removePage(107);
	}

	@Override
	protected View createView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutIds.user_info_view, null);
	}

	@Override
	protected void prepare()
	{
		cancelable = true;
		reloadable = true;
		label = getContext().getString(ResourceIds.StringIds.user_info_title);
		dirty = false;
		super.animated = true;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view)
	{
		nameView = ((TextView) findViewById(ResourceIds.ViewIds.info_name));
		accountView = ((TextView) findViewById(ResourceIds.ViewIds.info_account));
		genderView = ((TextView) findViewById(ResourceIds.ViewIds.info_gender));
		levelView = ((TextView) findViewById(ResourceIds.ViewIds.info_level));
		locationView = ((TextView) findViewById(ResourceIds.ViewIds.info_location));
	}

	@Override
	protected void onDataLoaded(boolean restore, int requestCode)
	{
		if (restore)
		{
			// Request code 202, the page code that UserProfileView.openProfile uses, selects the
			// alternate title, and notifyStart is then called.
			if (requestCode == 202)
			{
				label = getContext().getString(ResourceIds.StringIds.user_info_title_from_profile);
				notifyStart();
			}
			restoreUserId();
			if (userId != null)
			{
				ResultCallback<NdUserInfo> cb = new ResultCallback<NdUserInfo>()
				{
					public void callback(int responseCode, NdUserInfo info)
					{
						// An error shows a toast; a successful response with null info leaves the
						// views as they were.
						if (responseCode != 0) {
							ToastUtil.showError(this, getContext(), responseCode);
						} else if (info != null) {
							showUserInfo(info);
						}
					}
				};
				addGlobalRequest(cb);
				AccountService.getInstance().queryUserInfo(userId, 1, getContext(), cb);
			}
		}
	}

	private String userId;
	private TextView nameView;
	private TextView accountView;
	private TextView genderView;
	private TextView levelView;
	private TextView locationView;
}
