/*
 * Tests PaymentManager.purchaseProduct called from the game with a plain context. While the server
 * is unpaid, the callback gets the refusal. Once paid, no answer comes yet; instead
 * ControlCenterActivity is started on the pay or recharge view, which pageFor catches by polling
 * the application's started activities. The @Before step adds product p1 at a sale price of 4 and
 * clears ErrorLogger, so result 2 read later comes from this test.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nd.commplatform.ResultCallback;

import com.nd.commplatform.activity.ControlCenterActivity;
import com.nd.commplatform.entry.NdBaseProductInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A purchase from the game through PaymentManager against the billing stand-in, which answers
 * unpaid until the test's own call sets it paid. Pending: comes into the build with the pages
 * (a granted purchase opens the pay page).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest extends StandInTest {
	private NdBaseProductInfo product;

	@Before
	public void addProduct() throws Exception {
		pay.addProduct(new JSONObject().put("ProductId", "p1").put("ProductName", "gems").put("CateId", "c1")
				.put("OriginPrice", 5).put("SalePrice", 4).put("FeeType", 1)
				.put("FeeInfo", new JSONObject().put("Money", "0").put("Limited", 0)));
		product = new NdBaseProductInfo();
		product.setProductId("p1");
		product.setProductName("gems");
		ErrorLogger.clearAll();
	}

	private Reply purchase(int count) throws Exception {
		// call() waits for the callback and returns its code and result.
		return call(cb -> PaymentManager.getInstance().purchaseProduct(-1, product, count, context, cb));
	}

	/** Starts a purchase and waits for the page it opens. */
	private Intent pageFor(int count) throws Exception {
		// NoAnswer fails the test if the callback runs, since a granted purchase opens a page
		// instead of answering.
		PaymentManager.getInstance().purchaseProduct(-1, product, count, context, new NoAnswer());
		// Polls up to 500 times, 10 ms apart, then fails with "no page".
		for (int i = 0; i < 500; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (page != null)
				return page;
		}
		throw new AssertionError("no page");
	}

	private static class NoAnswer extends ResultCallback {
		@Override
		public void callback(int resultCode, Object arg) {
			throw new AssertionError("answered " + resultCode);
		}
	}

	@Test
	public void unpaidPurchaseReachesTheGameAsRefused() throws Exception {
		pay.recharge("card", 100);
		// The balance of 100 covers the buy, yet the unpaid server makes it fail with code -24002.
		assertEquals(-24002, (int) purchase(2).code);
	}

	@Test
	public void paidPurchaseOpensThePayPageOrTheRechargePageWhenTheBalanceIsShort() throws Exception {
		pay.setPaid(true);
		pay.recharge("card", 10);
		// Two at 4 cost 8, within the 10 recharged, so the pay view 1302 opens.
		Intent page = pageFor(2);
		assertEquals(ControlCenterActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1302, page.getIntExtra("intent_view", -1));
		// The game's callback is kept for the pay page's result.
		assertEquals(-18004, ErrorLogger.getResult(2));

		// Five at 4 cost 20, more than the 10 recharged, so the recharge view 1114 opens, flagged
		// to pay once recharged.
		page = pageFor(5);
		assertEquals(1114, page.getIntExtra("intent_view", -1));
		assertEquals(true, page.getBooleanExtra("SNSBalanceNoEnoughView_payAfterRecharge", false));
	}
}
