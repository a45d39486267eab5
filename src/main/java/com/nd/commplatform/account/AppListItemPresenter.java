/*
 * Binds one shop app entry to an app list row. bind fills in the title, a clamped rating and the
 * URL summary, then starts an asynchronous icon query; clear shows placeholder content instead.
 * Both first cancel the previous icon callback and reset the stripe background, so a recycled row
 * does not receive a bitmap meant for an earlier entry. The current item and the icon callback are
 * shared between bind and that callback.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.ShopItem;
import com.nd.commplatform.widget.NdAppListItem;

/**
 * App Item View Binder.
 */
public class AppListItemPresenter extends ListHolder {

	private ShopItem appItem;
	private ResultCallback iconCallback;
	private NdAppListItem itemView;

	public AppListItemPresenter(NdAppListItem item) {
		itemView = item;
	}

	/**
	 * Alternates row backgrounds by parity: position 0 uses the even drawable and position 3 the
	 * odd one.
	 */
	private static void setStripeBackground(int position, NdAppListItem item) {
		if (position % 2 == 0) {
			item.setBackgroundResource(ResourceIds.DrawableIds.listBackgroundEven);
		} else {
			item.setBackgroundResource(ResourceIds.DrawableIds.listBackgroundOdd);
		}
	}

	private void loadIcon(int id, String url) {
		if (url == null) {
			url = "";
		}
		AccountService service = AccountService.getInstance();
		// Kept in a field so cancelIconLoad can destroy it when the row is rebound or cleared.
		iconCallback = new ResultCallback() {
			public void onIconLoaded(int callbackId, NdIcon icon) {
				if (icon == null) {
					return;
				}

				Bitmap bitmap = icon.getBitmap();
				if (bitmap == null) {
					return;
				}

				// cancelIconLoad nulls appItem, so a late callback does not write the icon name
				// into an item the row has let go.
				if (appItem != null) {
					appItem.getInfo().setDescription(icon.getName());
				}

				itemView.icon.setImageBitmap(bitmap);
			}

			@Override
			public void callback(int callbackId, Object ndIcon) {
				onIconLoaded(callbackId, (NdIcon) ndIcon);
			}
		};
		service.queryApp(String.valueOf(id), url, 1,
				itemView.getContext(), iconCallback);

	}

	private void showPlaceholderIcon() {
		itemView.icon.setImageResource(ResourceIds.DrawableIds.defaultAppIcon);
	}

	private void cancelIconLoad() {
		if (iconCallback != null) {
			iconCallback.destroy();
			iconCallback = null;
		}
		appItem = null;
	}

	private void refreshIcon() {
		setStripeBackground(getPosition(), itemView);
	}

	public void clear() {
		cancelIconLoad();
		showPlaceholderIcon();
		refreshIcon();
		itemView.name.setText(ResourceIds.StringIds.placeholderName);
		itemView.ratingBar.setVisibility(View.INVISIBLE);
		itemView.summary.setVisibility(View.INVISIBLE);
	}

	public void bind(ShopItem item) {
		cancelIconLoad();
		showPlaceholderIcon();
		refreshIcon();
		appItem = item;
		itemView.name.setText(appItem.getInfo().getTitle());
		itemView.ratingBar.setVisibility(View.VISIBLE);
		itemView.summary.setVisibility(View.VISIBLE);
		int count = appItem.getCount();
		// Caps the rating at five stars; a count of 8 shows 5, and smaller values pass through
		// unchanged.
		if (count > 5) {
			count = 5;
		}
		itemView.ratingBar.setRating(count);

		String url = appItem.getUrl();
		if (url == null) {
			url = "";
		}
		itemView.summary.setText(url);
		// The info type serves as the app id and the stored description as the icon key; the
		// callback later overwrites that description with the loaded icon's name.
		loadIcon(appItem.getInfo().getType(), appItem.getInfo().getDescription());
	}
}
