/*
 * Property action with the web property title and icon. When clicked with a url set, it opens
 * AchieveListPage with that url and the app id from AccountService.
 */
package com.nd.commplatform.widget;

import com.nd.commplatform.account.AccountService;
import com.nd.commplatform.account.AchieveListPage;
import com.nd.commplatform.account.core.ResourceIds;

public class WebPropertyAction extends PropertyAction {
	
	@Override
	protected int getTitleRes() {
		return ResourceIds.StringRes.webPropertyTitle;
	}
	
	@Override
	protected int getIconRes() {
		return ResourceIds.DrawableIds.webPropertyIcon;
	}
	
	@Override
	protected void performAction() {
		// With no url set, a click does nothing.
		if (url == null) {
			return;
		}
		int gameId = AccountService.getInstance().getAppId();
		AchieveListPage.open(url, gameId);
	}

}
