/*
 * Binds an activity owner onto a user view. It resets the avatar to the default portrait, fills
 * the name from the owner's remark, then asks the account service for the portrait asynchronously.
 * A bitmap that arrives is swapped in, and its name is stored back on the owner.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.uap.widget.NdActivityUserView;

/**
 * Shows the owner of an activity: the remark as name and the portrait of the user id.
 */
public class UserViewHolder {
	private NdActivityUserView view;
	private ActivityItem owner;

	public UserViewHolder(NdActivityUserView view, ActivityItem owner) {
		this.view = view;
		this.owner = owner;
	}

	public void bind() {
		// Reset before the null check, so a reused view always drops the previous owner's picture,
		// even when there is no owner.
		view.avatar.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
		if (owner == null) {
			return;
		}
		view.nickname.setText(owner.getRemark());
		AccountService.getInstance().queryPortrait(owner.getUserId(), owner.getAlias(),
				DateUtils.getScreenClass(view.getContext()), view.getContext(), new ResultCallback() {
					@Override
					public void callback(int code, Object icon) {
						if (icon != null && ((NdIcon) icon).getBitmap() != null) {
							owner.setAlias(((NdIcon) icon).getName());
							view.avatar.setImageBitmap(((NdIcon) icon).getBitmap());
						}
					}
				});
	}
}
