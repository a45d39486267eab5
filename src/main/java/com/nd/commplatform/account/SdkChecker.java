/*
 * Keeps one interrupted purchase in static fields so it can be continued later. setPendingBuy
 * records the page to return to and the buy info, and sets a flag on the current activity's
 * intent. resumePending replaces the top page with that page, and clearPending forgets everything.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.NdBuyInfo;

public class SdkChecker {
	private static NdBuyInfo buyInfo = null;
	private static int pendingPageId = -1, pendingSlot = -1;
	
	public static NdBuyInfo getBuyInfo() {
		return buyInfo;
	}
	
	public static void setPendingSlot(int slot){
		SdkChecker.pendingSlot = slot;
	}
	
	/**保存中断购买所需参数，以便继续*/
	public static void setPendingBuy(int continuePageId, NdBuyInfo buyInfo){
		MessageBus.getCurrentActivity().getIntent().putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
		
		SdkChecker.pendingPageId = continuePageId;
		SdkChecker.buyInfo = buyInfo;
		SdkChecker.pendingSlot = -1;
	}
	
	/**
	 * A pending purchase needs a positive page id, so the initial and cleared value of -1 means
	 * nothing is pending.
	 */
	public static boolean hasPending(){
		return pendingPageId > 0;
	}
	
	public static void resumePending(){
		if (hasPending())
			MessageBus.replaceTop(pendingPageId, null);
	}
	
	public static void clearPending(){
		SdkChecker.buyInfo = null;
		SdkChecker.pendingPageId = -1;
		SdkChecker.pendingSlot = -1;
	}
}
