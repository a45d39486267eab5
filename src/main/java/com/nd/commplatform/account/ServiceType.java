/*
 * Every address is built by string concatenation when the class loads, so changing server
 * afterwards does not update the others. The property therefore has to be set before the class is
 * first used.
 */
package com.nd.commplatform.account;

/**
 * Addresses of the sign-in and billing service. All of them derive from one setting, the system
 * property "nd.commplatform.server" (default http://localhost:8091), so that runs and tests talk to
 * the stand-in server on this machine. The serviceToken addresses take the framed requests, the
 * others are web pages and plain downloads.
 */
public class ServiceType {
	public static String server = System.getProperty("nd.commplatform.server", "http://localhost:8091");

	public static String serviceTokenA = server + "/account";
	public static String serviceTokenB = server + "/account";
	public static String serviceTokenD = server + "/account";
	public static String serviceTokenE = server + "/account";
	public static String serviceTokenF = server + "/account";
	public static String serviceTokenG = server + "/account";
	public static String serviceTokenJ = server + "/account";
	/**
	 * Only this address ends in a slash, so a relative path can be appended to it directly.
	 */
	public static String serviceBaseUrl = server + "/content/";
	public static String updateUrl = server + "/version";

	public static String userCenterUrl = server + "/web/usercenter";
	public static String payUrl = server + "/web/pay";
	public static String payTestUrl = server + "/web/paytest";
	public static String rechargeUrl = server + "/web/recharge";
	public static String fpUrl = server + "/web/fp";
	public static String messageUrl = server + "/web/message";
	public static String webRechargeUrl = server + "/web/webrecharge";
	public static String rankUrl = server + "/web/rank";
	public static String shopUrl = server + "/web/shop";
	public static String analystUrl = server + "/web/analyst";
	public static String virtualPayUrl = server + "/web/virtualpay";
	public static String customVirtualPayUrl = server + "/web/customvirtualpay";
	public static String softwarePromotionUrl = server + "/web/promotion";
}
