/*
 * Page tests of buying with virtual currency. buyTwo logs alice in, funds her balance, offers p1
 * at a sale price of 4 and lets PaymentManager buy two on a freshly started control center. The
 * tests then wait for SdkChecker's buy info and check the page shown. Other tests drive the
 * confirm page through its pay-password dialog, walk from the menu through the shop, and read the
 * recharge and pay records pages.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.BasePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop (1110, 604 to 1302 or 1114), virtual-currency pay (1302) and the records (1112, 1107). */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest extends PageHarness {

	private void addGem() throws Exception {
		// Origin price 5, sale price 4, unit "piece" and a description, which the shop test finds
		// on the product page ("5.00", "a red gem").
		pay.addProduct(new JSONObject().put("ProductId", "p1").put("ProductName", "gem").put("CateId", "c1")
				.put("OriginPrice", 5).put("SalePrice", 4).put("FeeType", 1).put("Unit", "piece").put("GoodsDesc", "a red gem")
				.put("FeeInfo", new JSONObject().put("Money", "0").put("Limited", 0)));
	}

	/** Logs alice in with balance, offers p1 at 4 a piece and starts buying two in the control center as its shop page does. */
	private void buyTwo(double balance) throws Exception {
		// initSdk clears the session, so it runs before the login, not after.
		initSdk();
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		pay.recharge("card", balance);
		addGem();
		pay.setPaid(true);
		NdProductInfo product = new NdProductInfo();
		product.setProductId("p1");
		// Cleared so that buy info left by an earlier purchase cannot end the tests' wait at once.
		SdkChecker.clearPending();
		// Two at 4 cost 8. A balance of 10 leads to the confirm page, a balance of 5 to the
		// recharge page.
		PaymentManager.getInstance().purchaseProduct(604, product, 2, center(4, 5), new Result());
	}

	@Test
	public void enoughBalanceOpensTheConfirmPage() throws Exception {
		buyTwo(10);
		waitFor(() -> SdkChecker.getBuyInfo() != null);
		assertTrue(shown() instanceof VirtualPayView);
	}

	@Test
	public void tooLittleBalanceOpensTheRechargePage() throws Exception {
		buyTwo(5);
		waitFor(() -> SdkChecker.getBuyInfo() != null);
		assertTrue(shown() instanceof PayWebView2);
	}

	@Test
	public void virtualPayAnswersUnpaidUntilTheTestPaysThenChargesOnce() throws Exception {
		buyTwo(10);
		waitFor(() -> SdkChecker.getBuyInfo() != null);
		// The purchase is already granted; from here the server answers the pay itself as unpaid.
		pay.setPaid(false);
		BasePage confirm = shown();
		click(confirm, ResourceIds.ViewIds.virtual_pay_button);
		// The first pay asks for a pay password to be set.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(ResourceIds.ViewIds.pay_password_dialog_input)).setText("paypw12");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a result for 2 is recorded that differs from -18004, the value
		// PaymentManagerTest finds right after the pay page opens.
		waitFor(() -> ErrorLogger.hasResult(2) && ErrorLogger.getResult(2) != -18004);
		assertEquals(-18003, ErrorLogger.getResult(2));
		// The typed pay password reaches the server, while the account's login password stays as
		// it was.
		assertEquals("paypw12", pay.payPassword());
		assertEquals("secret1", service.password("alice"));

		pay.setPaid(true);
		// Waits until the confirm page no longer holds request 2 before tapping again.
		waitFor(() -> confirm.getRequest(2) == null);
		click(confirm, ResourceIds.ViewIds.virtual_pay_button);
		waitFor(() -> ErrorLogger.getResult(2) == 0);
		// charged once: one pay record, 10 - 2 * 4 left
		BasePage payments = open(1107);
		waitFor(() -> items(payments).size() == 1);
		Result balance = new Result();
		new GetBalanceRequest().requestBalance(context, balance);
		assertEquals(0, await(balance));
		// 10 - 2 * 4 = 2 left.
		assertEquals(2.0, (Double) balance.arg, 0);
	}

	@Test
	public void shopOfTheMenuSellsInTheProductsUnitAndItsRechargePageShowsTheBalance() throws Exception {
		service.addAccount("1", "alice", "secret1");
		// signIn goes through the login page up to the phone prompt; the control center is then
		// started on the menu.
		signIn("alice", "secret1");
		pay.recharge("card", 10);
		addGem();
		center(4, 5);
		BasePage menu = shown();
		click(menu, ResourceIds.ViewIds.rechargeButton);
		BasePage goods = shown();
		waitFor(() -> items(goods).size() == 1);
		// The tap on the only product row opens the product page, which shown() then returns.
		tapFirstRow(goods);
		assertTrue(words(goods).contains("a red gem"));
		BasePage product = shown();
		assertTrue(words(product).contains("a red gem|"));
		// "5.00" is the origin price of 5 in two decimals.
		assertTrue(words(product).contains("5.00"));
		assertEquals(View.VISIBLE, ((View) product.findViewById(ResourceIds.IdRes.product_name).getParent()).getVisibility());
		click(product, ResourceIds.IdRes.plus_button);
		// The plus tap is refused with a toast showing a maximum of 1 "piece".
		assertEquals(activity.getString(ResourceIds.StringRes.max_count_tip, 1, "piece"), ShadowToast.getTextOfLatestToast());

		click(menu, ResourceIds.ViewIds.withdrawButton);
		// The menu's withdraw button opens a web page whose text shows the balance of 10 in two
		// decimals.
		assertTrue(webPage(shown()).contains("Balance: 10.00"));
	}

	@Test
	public void rechargeAndPayRecordsListWhatWasDone() throws Exception {
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		pay.recharge("card", 10);
		pay.recharge("sms", 1);
		BasePage recharges = open(1112);
		waitFor(() -> items(recharges).size() == 2);
		// Records are listed in the order recharged: card first, then sms.
		assertEquals("sms", ((NdReChargingRecord) items(recharges).get(1)).getChannel());

		addGem();
		pay.setPaid(true);
		Result bought = new Result();
		// The purchase goes straight through VirtualPayRequest, with no page, before the records
		// page is opened.
		new VirtualPayRequest().execute("p1", 2, "gift", context, bought);
		await(bought);
		BasePage payments = open(1107);
		waitFor(() -> items(payments).size() == 1);
		assertEquals(2, ((NdPayRecord) items(payments).get(0)).getQuantity());
	}
}
