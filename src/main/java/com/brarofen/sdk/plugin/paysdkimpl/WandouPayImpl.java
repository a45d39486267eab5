/*
 * Implements WandouPay on top of the plugin's WandouOrder API and holds the static converters
 * between the paydef and plugin user and order types. pay turns the caller's order into a plugin
 * order, starts the payment, and converts the user and order handed back to the callback on both
 * success and failure. When the client is too old, the callback's onError instead gets a fresh
 * User and a placeholder order with empty subject and description and money -1. transApiUser and
 * transUser are also used by WandouAccountImpl.
 */
package com.brarofen.sdk.plugin.paysdkimpl;

import android.content.Context;
import android.util.Log;

import com.brarofen.sdk.plugin.paydef.PayCallBack;
import com.brarofen.sdk.plugin.paydef.User;
import com.brarofen.sdk.plugin.paydef.WandouPay;
import com.brarofen.wandoujiapaymentplugin.api.WandouObject;
import com.brarofen.wandoujiapaymentplugin.api.WandouOrder;
import com.brarofen.wandoujiapaymentplugin.api.WandouUser;
import com.brarofen.wandoujiapaymentplugin.utils.PackageUpdateManager;

public class WandouPayImpl implements WandouPay {

    final String TAG = "WandoujiaWandouPay";

    private static WandouOrder transApiOrder(com.brarofen.sdk.plugin.paydef.WandouOrder order) {
        WandouOrder o = new WandouOrder();
        o.setSubject(order.subject);
        o.setDescription(order.desc);
        // Money is sent as its string form and read back with Long.parseLong in transOrder, so it
        // must be an integer string on the way back.
        o.setMoney(order.money.toString());
        o.setOutTradeNo(order.out_trade_no);

        return o;
    }

    static WandouUser transApiUser(User user) {

        WandouUser account = new WandouUser();
        // The whole user's toString form is wrapped as the underlying object before the individual
        // fields are put on top.
        account.setObject(new WandouObject(user.toString()));
        // Appending an empty string turns each getter result into text; a null value becomes the
        // string "null" rather than being left out.
        account.put("uid", user.getUid() + "");
        account.put("nick", user.getNick() + "");
        account.put("username", user.getUsername() + "");
        account.put("token", user.getToken() + "");

        return account;
    }

    private static com.brarofen.sdk.plugin.paydef.WandouOrder transOrder(WandouOrder order) {

        com.brarofen.sdk.plugin.paydef.WandouOrder o =
                new com.brarofen.sdk.plugin.paydef.WandouOrder(order.getSubject(), order.getDescription(),
                        Long.parseLong(order.getMoney()));
        o.setOut_trade_no(order.getOutTradeNo());
        // Long.parseLong throws NumberFormatException for a null or non-integer order number, and
        // nothing in this method catches it.
        o.order_no = Long.parseLong(order.getOrderNo());
        // Boolean.parseBoolean yields false for a missing value or anything other than "true" in
        // any letter case, so the flag defaults to false.
        o.mForMobileOperation = Boolean.parseBoolean(order.get("mobile_operation"));

        return o;
    }

    static User transUser(WandouUser wuser) {

        User user = new User();
        user.setNick(wuser.getNickname());
        // -1 marks an unreadable uid: NumberFormatException is an IllegalArgumentException, so a
        // uid such as "abc" leaves uid at -1 and logs a warning.
        long uid = -1;
        try {
            uid = Long.valueOf(wuser.getUid());
        } catch (IllegalArgumentException ex) {
            Log.w("wandou_transUser", "Exception in long value transfer for getting uid.");
        }
        user.setUid(uid);
        user.setToken(wuser.getToken());
        user.setUsername(wuser.getUserName());
        return user;
    }

    @Override
    public void pay(Context context, com.brarofen.sdk.plugin.paydef.WandouOrder wandouOrder, PayCallBack callBack) {

        if (!PackageUpdateManager.hadBeenUpdate(context)) {
            Log.i(TAG, "Wandoujia phoenix has not been updated to the right version to support new paysdk.");
            callBack.onError(new User(), new com.brarofen.sdk.plugin.paydef.WandouOrder("", "", -1L));
            return;
        }

        // A final local lets the anonymous callback below refer to the caller's callback.
        final PayCallBack call = callBack;
        transApiOrder(wandouOrder).pay(new WandouOrder.WandoujiaPaymentCallback() {

            @Override
            public void onSuccess(WandouUser user, WandouOrder order) {
                Log.w(TAG, "onSuccess:" + order);
                // With a null callback the payment still runs; its result is only logged.
                if (call != null) {
                    call.onSuccess(WandouPayImpl.transUser(user), WandouPayImpl.transOrder(order));
                }
            }

            @Override
            public void onFailure(WandouUser user, WandouOrder order) {
                Log.w(TAG, "onFailure:" + order);
                if (call != null) {
                    call.onError(WandouPayImpl.transUser(user), WandouPayImpl.transOrder(order));
                }
            }

        });
    }
}
