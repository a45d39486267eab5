/*
 * Base for icon caches that fetch through IconRequest; each subclass only supplies the disk index
 * sent with every request. Results arrive in TypedIconCallback, which caches hits by URL and type
 * and then dispatches them to pending requesters, skipping destroyed callbacks.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;

public abstract class TypedIconLoader extends IconCacheBase {
	protected TypedIconLoader() {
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

	abstract int loadDiskIndex();

	@Override
	protected void requestIcon(String url, int quality, Context ctx) {
		IconRequest service = new IconRequest();
		TypedIconCallback callback = new TypedIconCallback(url, quality);
		// The caller's quality becomes the type in the callback's fallback key.
		service.startRequest(loadDiskIndex(), url, null, quality, ctx, callback);
	}

	class TypedIconCallback extends ResultCallback {
		private String key;
		private int type;

		public TypedIconCallback(String iconUrl, int iconType) {
			key = iconUrl;
			type = iconType;
		}

		/**
		 * A null result is keyed by the requested URL and quality so waiters are still released. A
		 * no-image checksum evicts the cached entry and clears the bitmap instead of caching it.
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
