/*
 * Presents one achievement row: a placeholder icon goes up first, then the icon fetched through
 * AccountService replaces it once the callback delivers a bitmap. Whether an icon is drawn
 * normally or in grayscale is decided at each draw by the NdAppAchieveInfo from getData, so a
 * locked achievement stays gray in both the placeholder and the loaded image.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.core.ui.Res.DrawableIds;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserListItem;

/**
 * @Description Achievement list item
 */
public class AchievementListItem extends UserItemPresenter {
	
	public AchievementListItem(NdUserListItem view, DataHolder holder) {
		super(view, holder);
	}
	
	@Override
	protected void showPlaceholder() {
		NdAppAchieveInfo data = (NdAppAchieveInfo) getData();
		// A missing data object is treated like an unlocked one and gets the plain resource; only
		// a present, locked achievement pays for decoding and converting the bitmap.
		if (data == null || data.isUnlocked()) {
			item.avatarView.setImageResource(DrawableIds.achievement_icon);
		} else {
			// Locked achievements are shown in grayscale
			Bitmap bitmap = BitmapFactory.decodeResource(
					item.getContext().getResources(), DrawableIds.achievement_icon);
			item.avatarView.setImageBitmap(
					GrayscaleUtil.grayscaleBitmap(bitmap));
		}
	}

	@Override
	protected void loadIcon(String name, String token) {		
		// The placeholder is shown before the query so the row never keeps an earlier icon while
		// the request is in flight; a null name stops here with only the placeholder.
		showPlaceholder();
		if (name != null) {
			if (token == null) {
				// A null token is replaced by an empty string before the query.
				token = "";
			}
			AccountService service = AccountService.getInstance();
			
			// The callback is kept in the presenter's iconTask field; a null result or a null
			// bitmap leaves the placeholder in place.
			iconTask =  new ResultCallback() {
				
				@Override
				public void callback(int status, Object result) {
					NdIcon icon = (NdIcon) result;
					if (icon != null) {
						Bitmap bitmap = icon.getBitmap();
						if (bitmap != null) {
							data.updateNickname(icon.getName());
							
							// Data is read again inside the callback, so the lock state used is
							// the one current when the icon arrives, not when it was requested.
							NdAppAchieveInfo data = (NdAppAchieveInfo) 
									getData();
							if (data == null || data.isUnlocked()) {
								item.avatarView.setImageBitmap(bitmap);
							} else {
								item.avatarView.setImageBitmap(
										GrayscaleUtil.grayscaleBitmap(bitmap));
							}
						}
					}
				}
			};
			service.queryAchievement(name, token, 1, 
					item.getContext(), iconTask);
		}
	}

	@Override
	protected void showBadge(boolean flag) {
		// Only a false flag changes anything, clearing the arrow image; true leaves the arrow as
		// it is.
		if (!flag) {
			item.arrowView.setImageDrawable(null);
		}
	}
}
