/*
 * The game's settings object, which init installs in AppContext. Getters read it: getGameId
 * returns the app id and getClientId returns the app key, while orientation can still change after
 * init.
 */
package com.bridetra.platform;

/**
 * The SDK settings the game gives a_2 at init: game type, app id and key, orientation.
 */
public class b_2 {
	/** The two orientations a_2.a(int) takes. */
	public static int a = OrientationType.LANDSCAPE;
	public static int b = OrientationType.PORTRAIT;

	/** Kind of game. */
	public enum a {
		ONLINE_Game
	}

	private a gameType;
	private String appId;
	private String appKey;
	/**
	 * Portrait until the game or a_2.a(int) says otherwise.
	 */
	private int orientation = OrientationType.PORTRAIT;

	public void a(a type) {
		gameType = type;
	}

	/**
	 * Stores the value getGameId returns, which init also saves under "mAppid".
	 */
	public void a(String appId) {
		this.appId = appId;
	}

	/**
	 * Stores the value getClientId returns.
	 */
	public void b(String appKey) {
		this.appKey = appKey;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getGameId() {
		return appId;
	}

	public String getClientId() {
		return appKey;
	}
}
