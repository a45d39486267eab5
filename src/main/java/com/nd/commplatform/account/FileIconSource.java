/*
 * Lazily creates one shared icon loader and reuses it; its requests pass disk index 1 to
 * IconRequest.
 */
package com.nd.commplatform.account;

public class FileIconSource extends TypedIconLoader {
	protected FileIconSource() {
	}

	private static FileIconSource instance = null;

	public static FileIconSource initMaps() {
		if (instance == null) {
			instance = new FileIconSource();
		}
		return instance;
	}

	@Override
	int loadDiskIndex() {
		return 1;
	}

}
