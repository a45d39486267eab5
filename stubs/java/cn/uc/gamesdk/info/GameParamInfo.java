package cn.uc.gamesdk.info;

/**
 * Stand-in for the UC game SDK (not served): the game's ids given to initSDK.
 */
public class GameParamInfo {
	private int mCpId;
	private int mGameId;
	private int mServerId;
	private FeatureSwitch mFeatureSwitch;

	public void setCpId(int cpId) {
		mCpId = cpId;
	}

	public void setGameId(int gameId) {
		mGameId = gameId;
	}

	public void setServerId(int serverId) {
		mServerId = serverId;
	}

	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
		mFeatureSwitch = featureSwitch;
	}

	/** The ids as a form query, sent with each request to the UC server. */
	public String toQuery() {
		return "cpId=" + mCpId + "&gameId=" + mGameId + "&gameServerId=" + mServerId;
	}
}
