/*
 * Binds an invite list row from a DisplayInfo entry held in an ItemStateModel and forwards clicks
 * on its action button to an OnInviteClickListener. ImageUrlLoader supplies the avatar by
 * downloading a drawable from a URL on a background thread. It keeps results in a static map
 * shared by all loaders and posts each result to a Handler, which applies it to the image view.
 * Each load carries an id, and cancelLoad advances that id so results of replaced loads are
 * dropped.
 */
package com.nd.commplatform.account;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nd.commplatform.widget.NdInviteFriendListItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * List item view binder for invite friend list, see
 * {@link NdInviteFriendListItem}.
 */
public class InviteFriendViewBinder extends ListHolder implements
		View.OnClickListener {
	private NdInviteFriendListItem view;
	private ItemStateModel model = new ItemStateModel();
	private OnInviteClickListener listener;
	private ImageUrlLoader imageLoader;

	static class ImageUrlLoader {
		private static final String TAG = "LoadImageUrlHelper";
		private static final int LOAD_OK = 0;
		private static final int LOAD_ERROR = 1;
		private static final int STATE_LOADED = 0;
		private static final int STATE_PENDING = 1;
		/**
		 * Static and shared by every loader. Both accessors synchronize on the class because
		 * loader threads read and write the map at the same time.
		 */
		private static WeakHashMap drawableCache = new WeakHashMap();

		private ImageView imageView;
		private int loadState = STATE_PENDING;
		private Thread loadThread;
		private int loadId;
		/**
		 * A Handler built without a Looper argument runs handleMessage on the thread that created
		 * the loader, so the image view is only touched on that thread.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The id in arg1 is the one captured when the thread started; a mismatch means the
				// load has since been replaced.
				if (msg.arg1 != loadId) {
					return;
				}
				switch (msg.what) {
				// LOAD_ERROR and any unknown code end up here and only log, so the placeholder
				// stays.
				default:
					if (url != null) {
						Log.d(TAG, "Load Fail:" + url);
					}
					break;

				case LOAD_OK:
					// Marking the load finished lets load skip a repeated request for the same
					// url.
					loadState = STATE_LOADED;
					Drawable drawable = (Drawable) msg.obj;
					if (drawable != null) {
						imageView.setImageDrawable(drawable);
					}
				}
			}
		};
		private String url;

		public ImageUrlLoader(ImageView img) {
			imageView = img;
		}

		private void showPlaceholder() {
			imageView.setImageResource(ResourceIds.DrawableIds.defaultPortrait);
		}

		private static synchronized void cacheDrawable(String url, Drawable drawable) {
			String key = new String(url);
			drawableCache.put(key, drawable);
		}

		/**
		 * Removing queued messages and advancing the load id keeps an old thread's result from
		 * overwriting the image after a rebind.
		 */
		private void cancelLoad() {
			url = null;
			loadId++;
			loadState = STATE_PENDING;

			handler.removeMessages(LOAD_OK);
			handler.removeMessages(LOAD_ERROR);
			if (loadThread != null && loadThread.isAlive()) {
				loadThread.interrupt();
			}
			loadThread = null;
		}

		private static synchronized Drawable getCachedDrawable(String url) {
			return (Drawable) drawableCache.get(url);
		}

		private void startLoad(final String realUrl) {
			url = realUrl;
			// Captured so the thread tags its result with the id that was current when it started.
			final int id = loadId;
			loadThread = new Thread() {
				@Override
				public void run() {
					Message message = handler.obtainMessage();
					message.arg1 = id;
					// The do-while(false) with breaks sets the outcome exactly once before the
					// single send below. A cached drawable skips the download.
					do {
						try {
							Drawable drawable = getCachedDrawable(realUrl);
							if (drawable == null) {
								drawable = downloadDrawable(realUrl);
								// The downloaded result is stored under its url so other loaders
								// can reuse it.
								cacheDrawable(realUrl, drawable);
							}
							message.what = LOAD_OK;
							message.obj = drawable;
							break;
						} catch (MalformedURLException ex) {
							message.what = LOAD_ERROR;
							break;
						} catch (IOException ex) {
							message.what = LOAD_ERROR;
							break;
						}
					} while (false);
					handler.sendMessage(message);
				}
			};
			loadThread.start();
		}

		private static Drawable downloadDrawable(String url)
				throws IOException {
			URL urlConnection = new URL(url);
			return Drawable
					.createFromStream((InputStream) urlConnection.getContent(),
							"name");
		}

		/**
		 * Cancel and clear any pending loads and display placeholder.
		 */
		public void reset() {
			cancelLoad();
			showPlaceholder();
		}

		/**
		 * Load image url.
		 * @return {@code false} if a new load was started, {@code true} otherwise.
		 */
		public boolean load(String url) {
			// A null url only logs and returns true, and the same url already loaded also returns
			// true without work. Any other case cancels the current load, shows the placeholder
			// and starts a new thread, returning false.
			if (url == null) {
				Log.d(TAG, "load error: null url.");
			} else if (url == null || !url.equals(this.url)
					|| loadState != STATE_LOADED) {
				cancelLoad();
				showPlaceholder();
				startLoad(url);
				return false;
			}
			return true;
		}
	}

	/**
	 * Create view binder and bind with {@link NdInviteFriendListItem} view.
	 * @param viewToBind view to bind.
	 */
	public InviteFriendViewBinder(NdInviteFriendListItem viewToBind) {
		view = viewToBind;
		imageLoader = new ImageUrlLoader(view.avatar);
	}
	
	private void setButtonState(boolean enabled) {
		view.action.setVisibility(View.VISIBLE);
		if (enabled) {
			view.action.setBackgroundResource(ResourceIds.DrawableIds.inviteButtonBackground);
			view.action.setText(ResourceIds.StringIds.inviteText);
			view.action.setOnClickListener(this);
		} else {
			view.action.setBackgroundDrawable(null);
			view.action.setText(ResourceIds.StringIds.inviteDisabledText);
			view.action.setOnClickListener(null);
		}
	}

	/**
	 * Clear any pending loads and reset view to placeholder state.
	 */
	public void reset() {
		model.setEntry(null);
		view.name.setText(ResourceIds.StringIds.placeholderName);
		view.action.setVisibility(View.GONE);
		imageLoader.reset();
	}

	public void setListener(OnInviteClickListener listener) {
		this.listener = listener;
	}
	
	public void bind(DisplayInfo entry) {
		model.setEntry(entry);
		view.name.setText(model.getSubtitle());
		// The button is enabled when the entry is not visible, which includes an empty model.
		// Enabling also registers this binder as the click handler, and disabling removes it.
		setButtonState(!model.isAvailable());
		// The model's name is used as the avatar URL.
		imageLoader.load(model.getName());
	}

	/**
	 * Listen for clicks on items.
	 */
	public static interface OnInviteClickListener {
		/**
		 * Called after the action button of the {@link NdInviteFriendListItem} is clicked.
		 * @param item Clicked item.
		 */
		void onItemClicked(Object item);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Clicks after reset find no entry and are not forwarded.
			DisplayInfo item = model.getEntry();
			if (item != null) {
				listener.onItemClicked(item);
			}
		}
	}

}
