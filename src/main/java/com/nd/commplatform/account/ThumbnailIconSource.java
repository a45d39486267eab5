/*
 * Lazily creates one shared icon loader and reuses it; its requests pass disk index 8 to
 * IconRequest.
 */
package com.nd.commplatform.account;

public class ThumbnailIconSource extends TypedIconLoader {
	protected ThumbnailIconSource() {
	}

	private static ThumbnailIconSource instance = null;

	public static ThumbnailIconSource initMaps() {
		if (instance == null) {
			instance = new ThumbnailIconSource();
		}
		return instance;
	}

	@Override
	int loadDiskIndex() {
		return 8;
	}

}
