/*
 * Holds result-code strings and a table from codes to Chinese user-facing messages, filled once
 * when the class loads. trans and trim scan the table for the first code found anywhere in a raw
 * message: trans returns that code's text, and trim returns the code itself. When no code matches,
 * both fall back to the text after the first colon. Some table keys have no constant here, and
 * some constants such as SUCCESS have no entry, so those messages reach the fallback.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MSG {
	public final static String SUCCESS = "SUCCESS";
	
	
	public final static String USER_CANCEL_PAY = "USER_CANCEL_PAY";
    public final static String ALIPAY_FAILED = "ALIPAY_FAILED";
    
    public final static String ILLEGAL_ORDERID_EMPTY = "ILLEGAL_ORDERID_EMPTY";
    public final static String ILLEGAL_CARDMONEY_NOTENOUGH = "ILLEGAL_CARDMONEY_NOTENOUGH";
    public final static String ILLEGAL_CARDMONEY_ALLINTOBALANCE = "ILLEGAL_CARDMONEY_ALLINTOBALANCE";
    
	public final static String ILLEGAL_ORDERNAME_EMPTY = "ILLEGAL_ORDERNAME_EMPTY";
	public final static String ILLEGAL_ORDERDESC_EMPTY = "ILLEGAL_ORDERDESC_EMPTY";
	
	
	public final static String ILLEGAL_BALANCE_NOTENOUGH = "ILLEGAL_BALANCE_NOTENOUGH";
	public final static String USER_CANCEL_LOGIN = "USER_CANCEL_LOGIN";
	public final static String NETWORK_ERROR = "NETWORK_ERROR";
	public final static String SERVER_ERROR = "SERVER_ERROR";
	public final static String REQUIRE_RECREATE_ORDER = "REQUIRE_RECREATE_ORDER";
	public final static String ILLEGAL_APPKEY_EMPTY = "ILLEGAL_APPKEY_EMPTY";
	public final static String ILLEGAL_APPKEY_NOTEXIST = "ILLEGAL_APPKEY_NOTEXIST";
	public final static String ILLEGAL_APPKEY_NOTAUDIT = "ILLEGAL_APPKEY_NOTAUDIT";
	public final static String ILLEGAL_SIGN_EMPTY = "ILLEGAL_SIGNTYPE_FORMAT";
	public final static String ILLEGAL_SIGNTYPE_FORMAT = "ILLEGAL_SIGNTYPE_FORMAT";
	public final static String ILLEGAL_SIGN_NOTEQUALS = "ILLEGAL_SIGN_NOTEQUALS";
	public final static String ILLEGAL_CONTENT_EMPTY = "ILLEGAL_CONTENT_EMPTY";
	public final static String ILLEGAL_MONEY_FORMAT = "ILLEGAL_MONEY_FORMAT";
	public final static String ILLEGAL_CAPTCHA_NEED = "ILLEGAL_CAPTCHA_NEED";
	public final static String ILLEGAL_PN_PASSWORD_INVALID = "ILLEGAL_PN_PASSWORD_INVALID";
	public final static String ILLEGAL_USER_COOKIE = "ILLEGAL_USER_COOKIE";
	public final static String ILLEGAL_ORDERID_EXISTED = "ILLEGAL_ORDERID_EXISTED";
	public final static String ILLEGAL_ORDERID_NOTEXISTED = "ILLEGAL_ORDERID_NOTEXISTED";
	public final static String ILLEGAL_ORDER_PROCESSED = "ILLEGAL_ORDER_PROCESSED";
	public final static String ILLEGAL_ORDERNAME_OVERLENGTH = "ILLEGAL_ORDERNAME_OVERLENGTH";
	public final static String ILLEGAL_ORDERDESC_OVERLENGTH = "ILLEGAL_ORDERDESC_OVERLENGTH";
	
	public final static String ILLEGAL_BUYEREMAIL_EMPTY = "ILLEGAL_BUYEREMAIL_EMPTY";
	public final static String ILLEGAL_PASSWORD_ILLEGAL = "ILLEGAL_PASSWORD_ILLEGAL";
	public final static String ILLEGAL_PN_INCORRECT = "ILLEGAL_PN_INCORRECT";

	public final static String SHENZHOUPAY_PROCESSING = "SHENZHOUPAY_PROCESSING";
	public final static String SHENZHOUPAY_FAILED = "SHENZHOUPAY_FAILED";
	public final static String SHENZHOUPAY_TIMEOUT = "SHENZHOUPAY_TIMEOUT";
	public final static String AUTH_LOGIN_FAILED = "AUTH_LOGIN_FAILED";
	
	
	public final static String ALIPAY_SUCCESS = "ALIPAY_SUCCESS";
	public final static String ALIPAY_RSA_ERROR = "ALIPAY_RSA_ERROR";
	
	
	/**
	 * Public and mutable; trans and trim match its keys as substrings of the message, not as whole
	 * strings.
	 */
	public final static Map msgMap = new HashMap();
	
	static {
		msgMap.put("ILLEGAL_ORDERID_NOTEXISTED", "订单号不存在");
		msgMap.put("ILLEGAL_ORDERID_EMPTY", "订单号为空");
		msgMap.put("ILLEGAL_ORDER_PROCESSED", "该订单已经支付成功");
		msgMap.put("ILLEGAL_BUYEREMAIL_EMPTY", "账户信息为空");
		msgMap.put("ILLEGAL_CARDMONEY_NOTENOUGH", "充值卡余额不够");
		msgMap.put("SHENZHOUPAY_FAILED", "充值卡支付失败");
		msgMap.put("SHENZHOUPAY_TIMEOUT", "充值卡支付等待运营商超时");
		msgMap.put("ILLEGAL_PASSWORD_ILLEGAL", "密码错误");
		msgMap.put("ILLEGAL_PN_INCORRECT", "充值卡号错误");
		msgMap.put("ILLEGAL_CARD_OUTOFDATE", "充值卡过期");
		msgMap.put("ILLEGAL_CARD_NOTSUPPORT", "不支持该支付卡支付");
		msgMap.put("ILLEGAL_CARD_INFO", "充值卡卡号不正确");
		msgMap.put("USER_CANCEL_LOGIN", "用户放弃登录");
		msgMap.put("ALIPAY_FAILED", "支付宝支付失败");
		msgMap.put("USER_CANCEL_PAY", "用户放弃支付");
		msgMap.put("NETWORK_ERROR", "网络连接失败");
		msgMap .put("SERVER_ERROR", "服务器异常");
		msgMap.put("REQUIRE_RECREATE_ORDER", "请重新创建订单");
		msgMap.put("ILLEGAL_BALANCE_NOTENOUGH", "账户余额不足");
		msgMap.put("ILLEGAL_INCORRECT_CARDMONEY", "充值卡面额不正确");
		
		msgMap.put("ILLEGAL_CARDMONEY_ALLINTOBALANCE", "充值卡金额不足支付本订单");
		msgMap.put("ILLEGAL_CAPTCHA_NEED", "请输入图形验证码");
		msgMap.put("ILLEGAL_OUTTRADENO_OVERLENGTH", "外部订单号过长");
		msgMap.put("ALIPAY_RSA_ERROR", "支付宝签名验证失败");
		msgMap.put("ILLEGAL_APPKEY_NOTAUDIT", "APPKEY未审核，请联系示例平台");
	}
	
	/**
	 * A null message is returned as null.
	 */
	public static final String trans(String msg) {
		if(msg != null) {
			try
			{
				// HashMap iteration order is unspecified, so if a message contains two codes,
				// which one wins is not fixed.
				Iterator iter = msgMap.keySet().iterator();
				while(iter.hasNext())
				{
					String key = (String)iter.next();
					if(msg.contains(key)) {
						msg = (String)msgMap.get(key);
						return msg;
					}
				}
				// For "E:ILLEGAL_X:detail" the result is "ILLEGAL_X", the second colon-separated
				// piece. For "abc:", split drops the trailing empty piece, so index 1 throws; the
				// exception is logged and the message comes back unchanged.
				if(msg.indexOf(":") > -1) {
					msg = msg.split(":")[1];
				}
			}
			catch(Exception exception)
			{
				Log.w("MSG", exception);
			}
		}
		return msg;
	}
	
	/**
	 * Uses the same matching as trans but returns the matched code, so "error ILLEGAL_PN_INCORRECT
	 * x" gives "ILLEGAL_PN_INCORRECT", which callers can compare with the constants above.
	 */
	public static String trim(String msg){
		if(msg != null){
			try
			{
				Iterator iter = msgMap.keySet().iterator();
				while(iter.hasNext())
				{
					String key = (String)iter.next();
					if(msg.contains(key)) {
						msg = (String)key;
						return msg;
					}
				}
				if(msg.indexOf(":") > -1) {
					msg = msg.split(":")[1];
				}
			}
			catch(Exception exception)
			{
				Log.w("MSG", exception);
			}
		}
		return msg;
	}


}
