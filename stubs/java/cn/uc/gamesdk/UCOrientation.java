package cn.uc.gamesdk;

/**
 * Stand-in for the UC game SDK (not served): the orientation of the SDK's screens.
 */
public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
