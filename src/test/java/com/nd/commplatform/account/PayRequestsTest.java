package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.commplatform.entry.CurrencyAmount;
import com.nd.commplatform.entry.FeatureInfo;
import com.nd.commplatform.entry.GoodsOrder;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.entry.OrderResult;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.server.PayCommands;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Pay and balance requests (commands 100 to 622) against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayRequestsTest extends StandInTest {

	private void addProduct(String id, String cate, double origin, double sale) throws Exception {
		pay.addProduct(new JSONObject().put("ProductId", id).put("ProductName", "name " + id).put("CateId", cate)
				.put("OriginPrice", origin).put("SalePrice", sale).put("FeeType", 1)
				.put("FeeInfo", new JSONObject().put("Money", "0").put("Limited", 0)));
	}

	@Test
	public void balanceAccountAndRechargeRecordsFollowRecharges() throws Exception {
		pay.recharge("card", 10);
		pay.recharge("card", 2.5);
		pay.recharge("sms", 1);
		assertEquals(13.5, (Double) call(cb -> new GetBalanceRequest().requestBalance(context, cb)).result, 0);
		CurrencyAmount amount = (CurrencyAmount) call(cb -> new QueryAccountRequest().execute(context, cb)).result;
		assertEquals(13.5, amount.getAmount(), 0);
		assertEquals("bean", amount.getCurrency().getName());

		Reply page2 = call(cb -> new RechargeRecordRequest().queryRechargeRecords(2, 2, "202601", context, cb));
		PagedResult records = (PagedResult) page2.result;
		assertEquals(0, (int) page2.code);
		assertEquals(3, records.getPosition());
		assertEquals(1, records.getItems().size());
		assertEquals("sms", ((NdReChargingRecord) records.getItems().get(0)).getChannel());
		assertEquals(0, (int) call(cb -> new DataRequest().startRequest(context, cb)).code);
	}

	@Test
	public void ordersAnswerUnpaidUntilTheTestPays() throws Exception {
		addProduct("p1", "c1", 5, 4);
		FeatureInfo buy = (FeatureInfo) call(cb -> new BuyProductRequest().execute(1, "p1", 2, null, context, cb)).result;
		assertFalse(buy.isEnabled());
		assertEquals(PayCommands.UNPAID, buy.getLevel());
		NdVirtualPayResult virtual = (NdVirtualPayResult) call(
				cb -> new VirtualPayRequest().execute("p1", 1, "gift", context, cb)).result;
		assertFalse(virtual.isSuccess());
		assertEquals(PayCommands.UNPAID, virtual.getResultCode());
		final GoodsOrder order = new GoodsOrder("p1", "name p1", 4, 5, 1, "d", "for you");
		order.addEntry("s1", "200");
		Reply submitted = call(cb -> new SubmitRequest().startRequest(order, context, cb));
		assertFalse(((OrderResult) submitted.result).getItem(0).isSuccess());

		pay.setPaid(true);
		pay.recharge("card", 10);
		buy = (FeatureInfo) call(cb -> new BuyProductRequest().execute(1, "p1", 2, null, context, cb)).result;
		assertTrue(buy.isEnabled());
		String serial = buy.getSummary();
		assertEquals(0, (int) call(cb -> new SubmitProfileRequest().submitProfile(serial, "p1", "name p1", "4", "5", "2",
				"d", context, cb)).code);
		PagedResult records = (PagedResult) call(cb -> new PayRecordLoader().startRequest(1, 1, 10, context, cb)).result;
		assertEquals(1, records.getPosition());
		NdPayRecord record = (NdPayRecord) records.getItems().get(0);
		assertEquals(serial, record.getOrderId());
		assertEquals(2, record.getQuantity());
		assertEquals(4, record.getPrice(), 0);
	}

	@Test
	public void productListPagesByCategoryAndInfoReadsOneProduct() throws Exception {
		addProduct("p1", "c1", 5, 4);
		addProduct("x", "c2", 9, 9);
		for (int i = 2; i <= 6; i++)
			addProduct("p" + i, "c1", 3, 3);
		final NdPagination pagination = new NdPagination();
		pagination.setPageIndex(2);
		pagination.setPageSize(5);
		PagedResult list = (PagedResult) call(
				cb -> new ProductListRequest().requestProductList(1, "c1", 0, 0, pagination, context, cb)).result;
		assertEquals(6, list.getPosition());
		assertEquals(1, list.getItems().size());
		assertEquals("p6", ((NdProductInfo) list.getItems().get(0)).getProductId());

		NdProductInfo info = (NdProductInfo) call(cb -> new ProductInfoRequest().requestProduct("p1", context, cb)).result;
		assertEquals("name p1", info.getCode());
		assertEquals(-PayCommands.NOT_FOUND, (int) call(cb -> new ProductInfoRequest().requestProduct("y", context, cb)).code);
		assertEquals("name p1", call(cb -> new PromotionRequest().requestPromotion(1, context, cb)).result);
	}

	@Test
	public void aFinishedRequestLetsGoOfItsListener() throws Exception {
		Map<?, ?> handlers = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(NetworkEngine.class, "client"),
				"handlers");
		int held = handlers.size();
		assertEquals(0, (int) call(cb -> new PayPasswordCheckRequest().checkPayPassword("", context, cb)).code);
		assertEquals(held, handlers.size());
	}

	@Test
	public void payPasswordIsCheckedAndUnpaidProfileSubmitKeepsTheBalance() throws Exception {
		pay.setPayPassword("pw");
		assertEquals(-PayCommands.WRONG_PASSWORD,
				(int) call(cb -> new PayPasswordCheckRequest().checkPayPassword("x", context, cb)).code);
		assertEquals(0, (int) call(cb -> new PayPasswordCheckRequest().checkPayPassword("pw", context, cb)).code);
		assertEquals("1", SessionState2.apiVersion);

		pay.recharge("card", 7);
		Reply submitted = call(cb -> new SubmitProfileRequest().submitProfile("o1", "p1", "name", "4", "5", "1", "d",
				context, cb));
		assertEquals(-PayCommands.UNPAID, (int) submitted.code);
		assertEquals(7.0, (Double) submitted.result, 0);
	}
}
