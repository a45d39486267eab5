package com.nd.commplatform.account;

/**
 * Shared loader that passes disk index 2 to IconRequest.
 */
public class NetIconSource extends TypedIconLoader {
	protected NetIconSource() {
	}

	private static NetIconSource instance = null;

	public static NetIconSource initMaps() {
		if (instance == null) {
			instance = new NetIconSource();
		}
		return instance;
	}

	@Override
	int loadDiskIndex() {
		return 2;
	}

}
