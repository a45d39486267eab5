/*
 * Supplies only a title string and the e-mail bind drawable; the row's layout, click handling and
 * web page all come from WebPropertyAction.
 */
package com.nd.commplatform.widget;

import com.cyrenor.lucku.threekingdoms.uc.R;
import com.nd.commplatform.account.ResourceIds;

/**
 * The e-mail row of the account pages (platform 1 of the bind states): like the phone row
 * (WebPropertyAction) it opens the web page set as its url.
 */
public class AccountWidget extends WebPropertyAction {

	@Override
	protected int getTitleRes() {
		return R.string.nd_email_property_title;
	}

	@Override
	protected int getIconRes() {
		return ResourceIds.DrawableIds.emailBindIcon;
	}
}
