package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.activity.ControlCenterActivity;
import com.nd.commplatform.entry.LaunchParams;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.widget.BasePage;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying a product (604 to 1302 or 1114), virtual-currency pay (1302) and the records (1112, 1107). */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest extends PageHarness {

	private void addGem() throws Exception {
		pay.addProduct(new JSONObject().put("ProductId", "p1").put("ProductName", "gem").put("CateId", "c1")
				.put("OriginPrice", 5).put("SalePrice", 4).put("FeeType", 1)
				.put("FeeInfo", new JSONObject().put("Money", "0").put("Limited", 0)));
	}

	@After
	public void dropHost() {
		MessageBus.setHost(null);
	}

	/** The page the control center shows, after its delayed show ran (the stack slot's only child). */
	private static BasePage shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		BasePage slot = MessageBus.host.getCurrentView();
		return slot.getChildCount() == 0 ? slot : (BasePage) slot.getChildAt(0);
	}

	/** Logs alice in with balance, offers p1 at 4 a piece and starts buying two in the control center as its shop page does. */
	private void buyTwo(double balance) throws Exception {
		LaunchParams params = new LaunchParams();
		params.setContext(context);
		params.setRequestCode(100010);
		params.setTag("p91-test-app-key");
		assertEquals(0, CommPlatformManager.getInstance().request(0, params));
		service.addAccount("1", "alice", "secret1");
		assertEquals(0, login("alice"));
		pay.recharge("card", balance);
		addGem();
		pay.setPaid(true);
		NdProductInfo product = new NdProductInfo();
		product.setProductId("p1");
		SdkChecker.clearPending();
		Intent intent = new Intent(context, ControlCenterActivity.class).putExtra("intent_category", 4).putExtra("intent_view", 5);
		Activity center = Robolectric.buildActivity(ControlCenterActivity.class, intent).setup().get();
		PaymentManager.getInstance().purchaseProduct(604, product, 2, center, new Result());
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
		pay.setPaid(false);
		BasePage confirm = shown();
		click(confirm, ResourceIds.ViewIds.virtual_pay_button);
		// The first pay asks for a pay password to be set.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(ResourceIds.ViewIds.pay_password_dialog_input)).setText("paypw12");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ErrorLogger.hasResult(2) && ErrorLogger.getResult(2) != -18004);
		assertEquals(-18003, ErrorLogger.getResult(2));

		pay.setPaid(true);
		waitFor(() -> confirm.getRequest(2) == null);
		click(confirm, ResourceIds.ViewIds.virtual_pay_button);
		waitFor(() -> ErrorLogger.getResult(2) == 0);
		// charged once: one pay record, 10 - 2 * 4 left
		BasePage payments = open(1107);
		waitFor(() -> items(payments).size() == 1);
		Result balance = new Result();
		new GetBalanceRequest().requestBalance(context, balance);
		assertEquals(0, await(balance));
		assertEquals(2.0, (Double) balance.arg, 0);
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
		new VirtualPayRequest().execute("p1", 2, "gift", context, bought);
		await(bought);
		BasePage payments = open(1107);
		waitFor(() -> items(payments).size() == 1);
		assertEquals(2, ((NdPayRecord) items(payments).get(0)).getQuantity());
	}
}
