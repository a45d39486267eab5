package cn.uc.gamesdk.info;

/**
 * Stand-in for the UC game SDK (not served): the paid order the SDK reports.
 */
public class OrderInfo {
	private final String mOrderId;
	private final float mOrderAmount;
	private final int mPayWay;
	private final String mPayWayName;

	public OrderInfo(String orderId, float orderAmount, int payWay, String payWayName) {
		mOrderId = orderId;
		mOrderAmount = orderAmount;
		mPayWay = payWay;
		mPayWayName = payWayName;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public float getOrderAmount() {
		return mOrderAmount;
	}

	public int getPayWay() {
		return mPayWay;
	}

	public String getPayWayName() {
		return mPayWayName;
	}
}
