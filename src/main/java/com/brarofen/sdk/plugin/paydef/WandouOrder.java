/*
 * Describes a payment order as public fields plus a status held as bit flags, converted to and
 * from JSON. Each constant is a single bit, so one order can carry several states at once.
 */
package com.brarofen.sdk.plugin.paydef;

import org.json.JSONException;
import org.json.JSONObject;

public class WandouOrder
{
  public static final long EXCEPTION = 1;
  public static final long TRADE_PENDING = 2;
  public static final long TRADE_SUCCESS = 4;
  public static final long TRADE_CLOSED = 8;
  public static final long TRADE_CANCELED = 16;

  public String appkey = null;
  public String notify_url = null;
  /**
   * Bit set of the flag constants; the starting value 0 means no flag is set.
   */
  private long order_status = 0;
  public Long order_no = 0L;
  public String subject = null;
  public String desc = null;
  public Long money = null;
  public String buyer_email = null;
  public String sign_type = null;
  public String sign = null;
  public String message = null;
  public boolean mForMobileOperation;
  public String out_trade_no = null;
  public String mUser;
  

  public WandouOrder(
      final String subject, final String desc, final Long money)
  {
    this.subject = subject;
    this.desc = desc;
    this.money = money;
  }

  public void addStatus(final long status)
  {
    // ORs the bits in; for example, with PENDING (2) set, adding SUCCESS (4) gives 6.
    order_status |= status;
  }

  public void fromJSONString(final String order) throws JSONException
  {
    JSONObject jobj = new JSONObject(order);
    appkey = jobj.optString("appkey");
    // getLong throws JSONException when order_no or money is missing or not a number; fields
    // assigned before the throw keep their new values.
    order_no =jobj.getLong("order_no");
    subject = jobj.optString("subject");
    desc = jobj.optString("desc");
    money =jobj.getLong("money");
    buyer_email = jobj.optString("buyer_email");
    // A missing message leaves the current value in place instead of replacing it with an empty
    // string.
    message = jobj.optString("message", message);
    sign_type = jobj.optString("sign_type");
    sign = jobj.optString("sign");
    notify_url = jobj.optString("notify_url");
    order_status = jobj.optLong("order_status");
    out_trade_no = jobj.optString("out_trade_no");
    mForMobileOperation = jobj.optBoolean("mobile_operation");
  }

  public String getOut_trade_no() {
    return out_trade_no;
  }

  public void removeStatus(final long status)
  {
    // Same as order_status & ~status; for example, starting from 6 and removing 2 gives ~(~6 | 2),
    // which is 4.
    order_status = (~((~order_status) | status));
  }

  public void setOut_trade_no(String out_trade_no) {
    this.out_trade_no = out_trade_no;
  }
  
  public void setUser(String user) {
    mUser=user;
  }

  public boolean status(final long status)
  {
    // True only if every bit of the argument is set, so status(6) needs both PENDING and SUCCESS,
    // and status(0) is always true.
    return ((order_status & status) == status);
  }

  public String toJSONString()
  {
    JSONObject jobj = new JSONObject();
    try
    {
      jobj.put("appkey", appkey);
      jobj.put("order_no", order_no);
      jobj.put("subject", subject);
      jobj.put("desc", desc);
      jobj.put("money", money);
      jobj.put("buyer_email", buyer_email);
      jobj.put("message", message);
      jobj.put("sign_type", sign_type);
      jobj.put("sign", sign);
      jobj.put("notify_url", notify_url);
      jobj.put("order_status", order_status);
      jobj.put("out_trade_no", out_trade_no);
      // user is written here, but fromJSONString never reads it back; null fields are dropped
      // because put removes them.
      jobj.put("user", mUser);
      jobj.put("mobile_operation", mForMobileOperation);
    } catch (JSONException e) {
      return e.toString();
    }
    return jobj.toString();
  }

  @Override
  public String toString()
  {
    return toJSONString();
  }
}
