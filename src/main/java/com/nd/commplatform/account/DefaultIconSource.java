/*
 * Lazily creates one shared icon loader and reuses it; its requests pass disk index 0 to
 * IconRequest.
 */
package com.nd.commplatform.account;

public class DefaultIconSource extends TypedIconLoader {
	protected DefaultIconSource() {
	}

	private static DefaultIconSource instance = null;

	public static DefaultIconSource initMaps() {
		if (instance == null) {
			instance = new DefaultIconSource();
		}
		return instance;
	}

	@Override
	int loadDiskIndex() {
		return 0;
	}

}
