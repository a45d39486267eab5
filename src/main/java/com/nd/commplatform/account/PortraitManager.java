/*
 * Shared portrait icon cache. Fetched icons return through IconCallback, which caches them by URL
 * and type and then hands them to pending requesters, skipping destroyed callbacks.
 * saveScaledIcons caches a local image at four sizes.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;

public class PortraitManager extends IconCacheBase {
	protected PortraitManager() {
	}

	private static PortraitManager instance = null;

	public static PortraitManager initMaps() {
		if (instance == null) {
			instance = new PortraitManager();
		}
		return instance;
	}

	/**
	 * Caches the image with its longer side at 16, 48, 120 and 160 pixels, keyed by URL with the
	 * size index 0 to 3 as type, and returns the md5 unchanged. Example: a 200x100 image at 48
	 * gives 48x24, and a square image takes the else branch and stays square.
	 */
	public String saveScaledIcons(String iconUrl, String md5, Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		// 每种尺寸各缓存一份，保持宽高比
		int[] scales = {16, 48, 120, 160};
		for (int i = 0; i < 4; i++) {
			int s = scales[i];
			int w = s;
			int h = s;
			if (width > height) {
				h = s * height / width;
			} else {
				w = s * width / height;
			}
			Bitmap bmp = Bitmap.createScaledBitmap(image, w, h, false);
			CacheKey key = new CacheKey();
			key.setName(iconUrl);
			key.setType(i);
			NdIcon info = new NdIcon();
			info.setUrl(iconUrl);
			info.setType(i);
			info.setBitmap(bmp);
			info.setName(md5);
			cacheIcon(key, info);
		}
		return md5;
	}

	@Override
	void notifyCallback(int code, NdIcon info, ResultCallback callback) {
		if (callback != null && !callback.isDestroy()) {
			callback.callback(code, info);
		}
	}

	@Override
	void deliverResult(CacheKey key, int code, NdIcon info) {
		dispatchPending(key, code, info);
	}

	@Override
	protected void requestIcon(String iconUrl, int iconType, Context ctx) {
		PhotoDataRequest service = new PhotoDataRequest();
		IconCallback callback = new IconCallback(iconUrl, iconType);
		service.requestPhotoData(iconUrl, String.valueOf(iconType), null, ctx, callback);
	}

	class IconCallback extends ResultCallback {
		private String key;
		private int type;

		public IconCallback(String iconUrl, int iconType) {
			key = iconUrl;
			type = iconType;
		}

		/**
		 * A null result is keyed by the requested URL and type so waiters are still released.
		 * Otherwise the key comes from the result itself, and a no-image checksum evicts the entry
		 * and clears the bitmap instead of caching it.
		 */
		public void onIcon(int code, NdIcon result) {
			if (result == null) {
				CacheKey bk = new CacheKey();
				bk.setName(key);
				bk.setType(type);
				deliverResult(bk, code, result);
			} else {
				result.setVisible(false);
				CacheKey cacheKey = new CacheKey();
				cacheKey.setName(result.getUrl());
				cacheKey.setType(result.getType());
				// 全f的校验值表示该图标没有图片
				String md5Check = "ffffffffffffffffffffffffffffffff";
				if (md5Check.equals(result.getName())) {
					evictEntry(cacheKey);
					Bitmap placeholder = null;
					result.setBitmap(placeholder);
				} else {
					cacheIcon(cacheKey, result);
				}
				deliverResult(cacheKey, code, result);
			}
		}

		@Override
		public void callback(int returnCode, Object returnValue) {
			onIcon(returnCode, (NdIcon) returnValue);
		}
	}
}
