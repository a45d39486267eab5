/*
 * Binds a checkable friend entry to an invite list row. bind loads the item into the shared
 * CheckableItemModel, fills in the name and status, sets the action button from the checked and
 * flagged state and starts a portrait query. handleAction toggles the model and redraws the
 * button, and reset returns the row to placeholder content. The icon callback is destroyed before
 * each bind or reset, so an earlier load cannot replace the current avatar.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdInviteFriendListItem;

/**
 * Friend item view controller for invite friend list view.
 */
public class InviteFriendItemPresenter extends ListHolder {
	private NdInviteFriendListItem view;
	private CheckableItemModel model;
	private ResultCallback iconCallback;

	/**
	 * Construct binder with given list item view and data model.
	 */
	public InviteFriendItemPresenter(NdInviteFriendListItem item,
			CheckableItemModel source) {
		view = item;
		model = source;
	}

	/**
	 * An unchecked entry shows the disabled text with no background. A checked entry shows no
	 * text, with the flagged background only when it is flagged.
	 */
	private void updateButton(boolean isChecked, boolean isFlagged) {
		view.action.setVisibility(View.VISIBLE);
		if (!isChecked) {
			view.action.setBackgroundDrawable(null);
			view.action.setText(ResourceIds.StringIds.inviteDisabledText);
		} else {
			view.action.setText("");
			if (isFlagged) {
				view.action.setBackgroundResource(ResourceIds.DrawableIds.flaggedBackground);
			} else {
				view.action.setBackgroundDrawable(null);
			}
		}
	}

	private void cancelIconLoad() {
		if (iconCallback != null) {
			iconCallback.destroy();
			iconCallback = null;
		}
	}

	public void bind(Object item) {
		cancelIconLoad();
		model.setItem(item);
		view.name.setText(model.getTitleText());
		view.status.setText(model.getSignatureText());
		// An empty model counts as checked and unflagged, so the button shows blank text and no
		// background.
		updateButton(model.isCheckedOrDisabled(), model.isFlaggedSafe());
		loadIcon(model.getIconUrl(), model.getIconKey());
	}

	protected void loadIcon(String iconUrl, String iconKey) {
		showPlaceholderIcon();
		// A null url keeps the placeholder set just above; a null key is sent as an empty string.
		if (iconUrl == null) {
			return;
		}
		if (iconKey == null) {
			iconKey = "";
		}
		AccountService service = AccountService.getInstance();
		iconCallback = new ResultCallback() {
			public void onIconLoaded(int callbackId, NdIcon icon) {
				if (icon == null) {
					return;
				}

				Bitmap bitmap = icon.getBitmap();
				if (bitmap == null) {
					return;
				}

				model.updateNickname(icon.getName());

				view.avatar.setImageBitmap(bitmap);
			}

			@Override
			public void callback(int callbackId, Object ndIcon) {
				onIconLoaded(callbackId, (NdIcon) ndIcon);
			}
		};
		service.queryPortrait(iconUrl, iconKey, DateUtils.getScreenClass(view
				.getContext()), view.getContext(), iconCallback);
	}

	/**
	 * Handle click on action button.
	 * @return {@code false} if the button is disabled.
	 */
	public boolean handleAction() {
		// isCheckedOrDisabled is true for an empty model, where toggleIfAllowed does nothing, so
		// this still returns true. Only a non-empty unchecked entry returns false and leaves the
		// button untouched.
		boolean isAllowed = model.isCheckedOrDisabled();
		if (isAllowed) {
			model.toggleIfAllowed();
			// Always redraws as checked, so only the flagged background can change here.
			updateButton(true, model.isFlaggedSafe());
		}
		return isAllowed;
	}

	/**
	 * Clear state and display placeholder content.
	 */
	public void reset() {
		cancelIconLoad();
		model.setItem(null);
		view.name.setText(ResourceIds.StringIds.placeholderName);
		view.status.setText("");
		view.action.setVisibility(View.GONE);
		showPlaceholderIcon();
	}

	/**
	 * Display icon placeholder.
	 */
	protected void showPlaceholderIcon() {
		view.avatar.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
	}
}
