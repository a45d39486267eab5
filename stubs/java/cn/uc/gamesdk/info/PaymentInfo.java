package cn.uc.gamesdk.info;

/**
 * Stand-in for the UC game SDK (not served): what the game asks to pay.
 */
public class PaymentInfo {
	private String mCustomInfo;
	private int mServerId;
	private float mAmount;

	public void setCustomInfo(String customInfo) {
		mCustomInfo = customInfo;
	}

	public void setServerId(int serverId) {
		mServerId = serverId;
	}

	public void setAmount(float amount) {
		mAmount = amount;
	}

	public String getCustomInfo() {
		return mCustomInfo;
	}

	public int getServerId() {
		return mServerId;
	}

	public float getAmount() {
		return mAmount;
	}
}
