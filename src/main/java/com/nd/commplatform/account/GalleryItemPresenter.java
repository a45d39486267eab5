/*
 * Binds a user activity row: avatar, title, signature, subtitle and a horizontal gallery of item
 * thumbnails taken from an ActivityDataSource. bind loads the given item into the shared model,
 * fills the text views, queries the portrait asynchronously and hands the model's visible items to
 * a GalleryAdapter, which issues one icon query per thumbnail. Before each bind or clear, cancel
 * destroys the avatar callback and every pending thumbnail callback, so results for an earlier
 * item do not reach a reused row. The adapter is created once and then reused with new data.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.widget.NdUserFangleExtItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gallery View/Item Binder.
 */
public class GalleryItemPresenter extends ListHolder {

	private ActivityDataSource model;
	private NdUserFangleExtItem view;
	private ResultCallback iconCallback;
	private GalleryAdapter adapter;
	
	public GalleryItemPresenter(NdUserFangleExtItem item, ActivityDataSource source) {
		model = source;
		view = item;
	}

	/**
	 * Shows the placeholder first so the avatar never keeps an earlier user's image. A null url
	 * skips the query and leaves the placeholder, while a null key is sent as an empty string.
	 */
	private void loadIcon(String url, String key) {
		showPlaceholderIcon();
		if (url == null) {
			return;
		}
		if (key == null) {
			key = "";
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

				// Passes the loaded icon's name back into the model before the bitmap is shown.
				model.updateNickname(icon.getName());

				view.avatarView.setImageBitmap(bitmap);
			}

			@Override
			public void callback(int callbackId, Object ndIcon) {
				onIconLoaded(callbackId, (NdIcon) ndIcon);
			}
		};
		service.queryPortrait(url, key, DateUtils.getScreenClass(view.getContext()),
				view.getContext(), iconCallback);
	}
	
	/**
	 * Null or empty arrays hide the gallery. The first non-empty call creates and attaches the
	 * adapter; later calls swap in the new data and notify, keeping the same adapter and its
	 * callback list.
	 */
	private void bindGallery(ActivityDataSource.ActivityDataItem[] items) {
		if (items == null || items.length <= 0) {
			view.gallery.setVisibility(View.GONE);
			return;
		}
		if (adapter == null) {
			adapter = new GalleryAdapter(view.getContext());
			adapter.setData(items, model);
			view.gallery.setAdapter(adapter);
		} else {
			adapter.setData(items, model);
			adapter.notifyDataSetChanged();
		}

		// Selects the middle thumbnail: 5 items select index 2, 4 items index 2 and 1 item index
		// 0.
		int center = items.length / 2;
		view.gallery.setSelection(center);
		view.gallery.setVisibility(View.VISIBLE);
	}

	private void showPlaceholderIcon() {
		view.avatarView.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
	}
	
	private void cancel() {
		if (iconCallback != null) {
			iconCallback.destroy();
			iconCallback = null;
		}
		if (adapter != null) {
			adapter.cancelAll();
		}
	}

	private void setStripeBackground() {
		if (getPosition() % 2 == 0) {
			view.setBackgroundResource(ResourceIds.DrawableIds.listBackgroundEven);
		} else {
			view.setBackgroundResource(ResourceIds.DrawableIds.listBackgroundOdd);
		}
	}

	public void clear() {
		cancel();
		setStripeBackground();
		// Empties the model so its getters report the empty state until the next bind.
		model.setItem(null);
		view.titleView.setText(ResourceIds.StringIds.placeholderName);
		view.descView.setContent("");
		view.subtitleView.setText("");
		showPlaceholderIcon();
		view.gallery.setVisibility(View.GONE);
	}
	
	public void bind(Object item) {
		cancel();
		setStripeBackground();
		model.setItem(item);

		view.titleView.setText(model.getTitleText());
		view.descView.setContent(model.getSignatureText());
		// getVisibleTitle returns null for an empty model, which clears the subtitle.
		view.subtitleView.setText(model.getVisibleTitle());
		loadIcon(model.getIconUrl(), model.getIconKey());
		bindGallery(model.getVisibleItems());
	}

	/**
	 * Supplies gallery thumbnails from the items array. Every icon query it starts is recorded in
	 * pendingCallbacks, so cancelAll can stop them together.
	 */
	static final class GalleryAdapter extends BaseAdapter {
		private Context context;
		private ActivityDataSource.ActivityDataItem[] items;
		private ActivityDataSource model;
		private List pendingCallbacks = new ArrayList();

		public GalleryAdapter(Context ctx) {
			context = ctx;
		}

		private void loadItemImage(final int position,
				ActivityDataSource.ActivityDataItem item, final ImageView imageView) {
			// Picks the placeholder by icon type: 0 shows a portrait, 1 an app icon, and any other
			// type no image. A null name stops here without a query.
			if (item.iconType == 0) {
				imageView.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
			} else if (1 == item.iconType) {
				imageView.setImageResource(ResourceIds.DrawableIds.defaultAppIcon);
			} else {
				imageView.setImageResource(0);
			}
			if (item.name == null) {
				return;
			}
			if (item.iconUrl == null) {
				item.iconUrl = "";
			}

			ResultCallback callback = new ResultCallback() {
				public void onIconLoaded(int callbackId, NdIcon icon) {
					if (icon == null) {
						return;
					}

					Bitmap bitmap = icon.getBitmap();
					if (bitmap == null) {
						return;
					}
					imageView.setImageBitmap(bitmap);

					String name = icon.getName();
					// The bounds check covers setData swapping in a shorter array while the query
					// was running. When the returned name differs from the stored key, the key is
					// updated and the item is passed to model.addItem.
					if (name != null && position < items.length) {
						if (!name.equals(items[position].iconUrl)) {
							items[position].iconUrl = icon.getName();
							model.addItem(items[position]);
						}
					}
				}

				@Override
				public void callback(int callbackId, Object ndIcon) {
					onIconLoaded(callbackId, (NdIcon) ndIcon);
				}
			};

			AccountService service = AccountService.getInstance();
			// Tagging the view with its callback lets getView destroy that callback when the view
			// is recycled for another position.
			imageView.setTag(callback);
			pendingCallbacks.add(callback);
			// For icon types other than 0 and 1 the callback is registered, but no query is made.
			if (item.iconType == 0) {
				service.queryPortrait(item.name, item.iconUrl,
						DateUtils.getScreenClass(context), context, callback);
			} else if (1 == item.iconType) {
				service.queryApp(item.name, item.iconUrl,
						1, context, callback);
			}
		}

		/**
		 * Converts 30 dp to pixels and rounds up: density 1.5 gives 45, and density 1.33 gives
		 * 39.9, rounded to 40. Without a context the system display metrics are used.
		 */
		private int getThumbnailSize() {
			float dpi = 30.0F;
			Context ctx = context;
			Resources resources;
			if (ctx == null) {
				resources = Resources.getSystem();
			} else {
				resources = ctx.getResources();
			}
			dpi = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi,
					resources.getDisplayMetrics());
			return (int) Math.ceil(dpi);
		}

		/**
		 * Destroys every callback started since the last call, then empties the list.
		 */
		public void cancelAll() {
			Iterator iterator = pendingCallbacks.iterator();
			while (iterator.hasNext()) {
				ResultCallback callback = (ResultCallback) iterator.next();
				callback.destroy();
			}
			pendingCallbacks.clear();
		}

		public void setData(ActivityDataSource.ActivityDataItem[] items,
				ActivityDataSource model) {
			this.items = items;
			this.model = model;
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Ids count down from Integer.MAX_VALUE: position 0 gets 2147483647 and position 3
			// gets 2147483644.
			return Integer.MAX_VALUE - position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view still carries the callback of the thumbnail it last showed;
			// destroying it first keeps that result out of this position.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(context);
				int size = getThumbnailSize();
				imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				ResultCallback cb = (ResultCallback) imageView.getTag();
				if (cb != null) {
					cb.destroy();
					imageView.setTag(null);
				}
			}
			loadItemImage(position, items[position], imageView);
			return imageView;
		}
	}
}
