package cn.uc.gamesdk.info;

/**
 * Stand-in for the UC game SDK (not served): two feature switches the game passes at init.
 */
public class FeatureSwitch {
	private final boolean mFirst;
	private final boolean mSecond;

	public FeatureSwitch(boolean first, boolean second) {
		mFirst = first;
		mSecond = second;
	}
}
