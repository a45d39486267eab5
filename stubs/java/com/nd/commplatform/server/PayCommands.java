package com.nd.commplatform.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain stand-in for the 91 billing service's pay, balance and product commands (100 and up),
 * registered on a CommPlatformServer. It keeps one account: a balance, a pay password, a product
 * catalogue filled by the caller, and the records of the payments and recharges it took. Command 5
 * without an OldPassword sets the pay password (with one it goes on to the account commands' password
 * change). /web/webrecharge serves the recharge page of a session: a plain page with the balance. Billing
 * answers unpaid: an order, a virtual payment or a goods order goes through only after a test's
 * own call to setPaid(true). The buy permission (604) answers with an order serial and takes no
 * money; each order is charged once (104, 106, 622), and only from a balance that covers it. A
 * request with a ticket the server did not hand out gets 2.
 */
public class PayCommands {
	public static final int UNPAID = 7001;
	public static final int NOT_FOUND = 7002;
	public static final int WRONG_PASSWORD = 7003;
	public static final int NO_BALANCE = 7004;
	public static final int PAID_BEFORE = 7005;

	private final CommPlatformServer server;
	private boolean paid;
	private double balance;
	private String payPassword;
	private int serial;
	private final List<JSONObject> products = new ArrayList<JSONObject>();
	private final List<String> payRecords = new ArrayList<String>();
	private final List<String> recharges = new ArrayList<String>();

	private PayCommands(CommPlatformServer server) {
		this.server = server;
	}

	public static PayCommands register(CommPlatformServer server) {
		PayCommands pay = new PayCommands(server);
		CommPlatformServer.Command password = server.handler(5);
		server.command(5, (t, b, r) -> password != null && b.has("OldPassword") ? password.answer(t, b, r)
				: pay.setPassword(t, b));
		server.serve("/web/webrecharge", ex -> {
			String page;
			synchronized (pay) {
				page = "<html><body><h1>Recharge</h1><p>Balance: " + money(pay.balance) + "</p></body></html>";
			}
			CommPlatformServer.page(ex, server.isTicket(CommPlatformServer.query(ex, "SessionId")) ? page : null);
		});
		server.command(101, pay::checkPassword);
		server.command(103, pay::balance);
		server.command(104, pay::submitProfile);
		server.command(105, pay::payRecords);
		server.command(106, pay::goodsOrder);
		server.command(209, pay::rechargeRecords);
		server.command(602, pay::promotion);
		server.command(603, pay::productList);
		server.command(604, pay::buy);
		server.command(610, pay::productInfo);
		server.command(621, pay::account);
		server.command(622, pay::virtualPay);
		return pay;
	}

	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	public synchronized void setPayPassword(String password) {
		payPassword = password;
	}

	public synchronized String payPassword() {
		return payPassword;
	}

	/** Credits the account and keeps a recharge record. */
	public synchronized void recharge(String channel, double amount) {
		balance += amount;
		recharges.add(channel + "," + nextSerial() + ",1," + amount);
	}

	/**
	 * Adds a product in the service's own fields (ProductId, ProductName, CateId, OriginPrice,
	 * SalePrice, FeeType, FeeInfo); the service adds its CheckSum.
	 */
	public synchronized void addProduct(JSONObject product) throws Exception {
		products.add(product.put("CheckSum", Integer.toHexString(product.toString().hashCode())));
	}

	private int session(String ticket) {
		return server.isTicket(ticket) ? 0 : 2;
	}

	private String nextSerial() {
		return "S" + (++serial);
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private JSONObject product(String id) {
		for (JSONObject p : products)
			if (p.optString("ProductId").equals(id))
				return p;
		return null;
	}

	// Takes count * price for the order from the balance, once; the code says why it did not.
	private int pay(String orderId, String currency, int count, double price) {
		if (!paid)
			return UNPAID;
		for (String record : payRecords)
			if (record.startsWith(orderId + ","))
				return PAID_BEFORE;
		if (count * price > balance)
			return NO_BALANCE;
		balance -= count * price;
		payRecords.add(orderId + ",bean,1," + currency + "," + count + "," + price);
		return 0;
	}

	private synchronized int setPassword(String ticket, JSONObject body) {
		if (session(ticket) != 0)
			return 2;
		payPassword = body.optString("NewPassword");
		return 0;
	}

	private synchronized int checkPassword(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		reply.put("NeedCheckPayPassword", payPassword == null ? "0" : "1");
		return payPassword == null || payPassword.equals(body.optString("PayPassword")) ? 0 : WRONG_PASSWORD;
	}

	private synchronized int balance(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		reply.put("NeedCheckPayPassword", payPassword == null ? "0" : "1");
		reply.put("HasPassword", payPassword == null ? "0" : "1");
		reply.put("Balance", money(balance));
		return 0;
	}

	// The order's fields travel under the SDK's hidden names; the result code is a named field too.
	private synchronized int submitProfile(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		int result = pay(body.optString("BC9090B08D9B9A8DAC9A8D969E93"), "bean",
				Integer.parseInt(body.optString("AF8D909B8A9C8BBC908A918B", "1")),
				Double.parseDouble(body.optString("AF8D909B8A9C8BAF8D969C9A", "0")));
		reply.put("AD9A8C8A938BBC909B9A", String.valueOf(result));
		reply.put("BD9E939E919C9A", money(balance));
		return 0;
	}

	private synchronized int payRecords(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		reply.put("TotalCount", String.valueOf(payRecords.size()));
		reply.put("Data", String.join(";", SocialCommands.page(payRecords, body)));
		return 0;
	}

	private synchronized int goodsOrder(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		JSONArray items = new JSONArray();
		JSONArray entries = body.getJSONArray("Items");
		for (int i = 0; i < entries.length(); i++) {
			boolean done = pay(nextSerial(), "bean", body.getInt("Count"), body.getDouble("Price")) == 0;
			items.put(new JSONObject().put("Success", done ? 1 : 0));
		}
		reply.put("Items", items);
		return 0;
	}

	private synchronized int rechargeRecords(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		reply.put("TotalCount", String.valueOf(recharges.size()));
		reply.put("Data", String.join(";", SocialCommands.page(recharges, body)));
		return 0;
	}

	private synchronized int promotion(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		StringBuilder text = new StringBuilder();
		for (JSONObject p : products)
			if (p.getDouble("SalePrice") < p.getDouble("OriginPrice"))
				text.append(text.length() == 0 ? "" : ",").append(p.getString("ProductName"));
		reply.put("Promotion", text.toString());
		return 0;
	}

	private synchronized int productList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		int feeType = Integer.parseInt(body.optString("FeeType", "0"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : products)
			if ((!body.has("CateId") || body.getString("CateId").equals(p.optString("CateId")))
					&& (feeType == 0 || (p.getInt("FeeType") & feeType) != 0))
				found.add(p);
		reply.put("TotalCount", String.valueOf(found.size()));
		reply.put("ProductList", new JSONArray(SocialCommands.page(found, body)));
		return 0;
	}

	private synchronized int buy(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		order(body, reply, null, "BuyCount");
		return 0;
	}

	// An order of the product, as many as the body's countKey says; with a channel it is paid through it at once.
	private void order(JSONObject body, JSONObject reply, String channel, String countKey) throws Exception {
		JSONObject p = product(body.optString("ProductId"));
		String order = nextSerial();
		int result = p == null ? NOT_FOUND : !paid ? UNPAID : channel == null ? 0
				: pay(order, channel, Integer.parseInt(body.getString(countKey)), p.getDouble("SalePrice"));
		if (result == 0) {
			reply.put("CanBuy", "1");
			reply.put("OrderSerial", order);
		} else {
			reply.put("CanBuy", "0");
			reply.put("ErrCode", String.valueOf(result));
			reply.put("ErrDesc", result == NOT_FOUND ? "no such product" : result == NO_BALANCE ? "balance too low" : "unpaid");
		}
	}

	private synchronized int productInfo(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		JSONObject p = product(body.optString("ProductId"));
		if (p == null)
			return NOT_FOUND;
		for (Iterator<String> keys = p.keys(); keys.hasNext();) {
			String key = keys.next();
			reply.put(key, p.get(key).toString());
		}
		return 0;
	}

	private synchronized int account(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		reply.put("NeedCheckPayPassword", payPassword == null ? "0" : "1");
		reply.put("HasPassword", payPassword == null ? "0" : "1");
		reply.put("Name", "bean");
		reply.put("Ratio", "10");
		reply.put("Unit", "piece");
		reply.put("Money", "0");
		reply.put("Balance", money(balance));
		return 0;
	}

	private synchronized int virtualPay(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		order(body, reply, "custom", "ProductCount");
		reply.put("Balance", money(balance));
		return 0;
	}
}
