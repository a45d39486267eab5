package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.BasePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Buying a product (604 to 1302 or 1114), virtual-currency pay (1302) and the records (1112, 1107). */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest extends PageHarness {

	private void addGem() throws Exception {
		pay.addProduct(new JSONObject().put("ProductId", "p1").put("ProductName", "gem").put("CateId", "c1")
				.put("OriginPrice", 5).put("SalePrice", 4).put("FeeType", 1)
				.put("FeeInfo", new JSONObject().put("Money", "0").put("Limited", 0)));
	}

	/** Logs alice in with balance, offers p1 at 4 a piece and starts buying two as the SDK does. */
	private void buyTwo(double balance) throws Exception {
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		pay.recharge("card", balance);
		addGem();
		pay.setPaid(true);
		NdProductInfo product = new NdProductInfo();
		product.setProductId("p1");
		SdkChecker.clearPending();
		PaymentManager.getInstance().purchaseProduct(604, product, 2, activity, new Result());
	}

	@Test
	public void enoughBalanceOpensTheConfirmPage() throws Exception {
		buyTwo(10);
		waitFor(() -> SdkChecker.getBuyInfo() != null);
		assertEquals(1302, MessageBus.getCurrentPageId());
		assertEquals(-1, (int) ReflectionHelpers.getStaticField(SdkChecker.class, "pendingSlot"));
	}

	@Test
	public void tooLittleBalanceOpensTheRechargePage() throws Exception {
		buyTwo(5);
		waitFor(() -> SdkChecker.getBuyInfo() != null);
		assertEquals(1114, MessageBus.getCurrentPageId());
		assertEquals(-3, (int) ReflectionHelpers.getStaticField(SdkChecker.class, "pendingSlot"));
	}

	@Test
	public void virtualPayAnswersUnpaidUntilTheTestPays() throws Exception {
		buyTwo(10);
		waitFor(() -> SdkChecker.getBuyInfo() != null);
		pay.setPaid(false);
		BasePage confirm = open(1302);
		click(confirm, ResourceIds.ViewIds.virtual_pay_button);
		waitFor(() -> ErrorLogger.hasResult(2) && ErrorLogger.getResult(2) != -18004);
		assertEquals(-18003, ErrorLogger.getResult(2));

		pay.setPaid(true);
		waitFor(() -> confirm.getRequest(2) == null);
		click(confirm, ResourceIds.ViewIds.virtual_pay_button);
		waitFor(() -> ErrorLogger.getResult(2) == 0);
	}

	@Test
	public void rechargeAndPayRecordsListWhatWasDone() throws Exception {
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		pay.recharge("card", 10);
		pay.recharge("sms", 1);
		BasePage recharges = open(1112);
		waitFor(() -> items(recharges).size() == 2);
		assertEquals("sms", ((NdReChargingRecord) items(recharges).get(1)).getChannel());

		addGem();
		pay.setPaid(true);
		Result bought = new Result();
		new BuyProductRequest().execute(1, "p1", 2, null, context, bought);
		await(bought);
		BasePage payments = open(1107);
		waitFor(() -> items(payments).size() == 1);
		assertEquals(2, ((NdPayRecord) items(payments).get(0)).getQuantity());
	}
}
